/*
 * Records speech into a Speex file under the app's setup directory and plays Speex bytes handed
 * in, reporting both results through native callbacks. startRecording creates one SpeexRecorder on
 * its own thread when none exists; later calls only switch recording on. stopRecording switches it
 * off, and the recorder's stop callback then passes the whole file to onUpdateRecorder and deletes
 * it. playRecord writes the given bytes to a play file, starts a SpeexPlayer, and reports the
 * caller's Id through onPlayRecordOver when the player's listener fires or the write fails.
 */
package com.snail.jointoperation;

import android.os.RecoverySystem;

import com.android.gl2jni.GL2JNIActivity;
import com.galranex.recorder.SpeexPlayer;
import com.galranex.recorder.SpeexRecorder;
import com.galranex.writer.speex.SpeexWriterStop;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class SnailRecorder {

    /**
     * Current player, set by playRecord and cleared in its progress callback; stop, pause and
     * resume do nothing while it is null.
     */
    private static SpeexPlayer splayer = null;
    private static SpeexRecorder recorderInstance = null;
	private static String recordfilename = null;
	private static String playfilename = null;

	public static void startRecording()
	{
        // The path is built once from the setup path and reused for the rest of the process.
        if(recordfilename == null){
            recordfilename = GL2JNIActivity.getSetUpPath()+
                    "record.spx";
        }
	
		// The stop callback nulls recorderInstance on the recorder's thread, so this call keeps
		// its own reference.
		SpeexRecorder recorder = recorderInstance;
		if (recorder==null) {
		    // Removes a file left from an earlier session before the new recorder writes to it.
		    deleteFile(recordfilename);
			
	    	// The stop callback clears recorderInstance so the next startRecording builds a new
	    	// recorder, reads the file using available() as its size, and deletes it even when
	    	// reading failed.
	    	recorder = recorderInstance = new SpeexRecorder(recordfilename, new SpeexWriterStop() {
	    		
				public void stop() {
					recorderInstance = null;
		        	try {
		        		FileInputStream fis = new FileInputStream(recordfilename);
		        		int len = fis.available();
		        		byte[] bytes = new byte[len];
		        		fis.read(bytes);
		        		fis.close();
		        		onUpdateRecorder(bytes, len);
					} catch (IOException e) {
						e.printStackTrace();
					}
		        	deleteFile(recordfilename);
				}
			});
	    	
	    	Thread th = new Thread(recorder);
	        th.start();
			
		}

        // Runs for both a new and an existing recorder, so a repeated start only re-arms
        // recording.
        recorder.setRecording(true);
	}
	
	public static void stopRecording()
	{
		SpeexRecorder recorder = recorderInstance;
		if (recorder!=null) {
			// Does nothing when no recorder is running.
			recorder.setRecording(false);
		}
	}
	
    public static void playRecord(byte[] bytes, int len, final String Id)
    {
        if(playfilename == null){
            playfilename = GL2JNIActivity.getSetUpPath()+
                    "play.spx";
        }
        try {
            deleteFile(playfilename);
            FileOutputStream fos = new FileOutputStream(playfilename);
            fos.write(bytes);
            fos.close();
            // Each call replaces splayer; any onProgress value deletes the play file and reports
            // the Id as finished.
            splayer = new SpeexPlayer(playfilename, new RecoverySystem.ProgressListener() {

                @Override
                public void onProgress(int i) {
                    deleteFile(playfilename);
                    splayer = null;
                    onPlayRecordOver(Id);
                }
            });
            splayer.startPlay();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            // Both failure paths still report the Id, so the native side always hears that
            // playback ended.
            onPlayRecordOver(Id);
        } catch (IOException e) {
            e.printStackTrace();
            onPlayRecordOver(Id);
        }

    }

    public static void stopPlayRecord(){
        if(splayer != null){
            splayer.stopPlay();
        }
    }

    public static void pausePlayRecord(){
        if(splayer != null){
            splayer.pausePlay();
        }
    }

    public static void resumePlayRecord(){
        if(splayer != null){
            splayer.resumePlay();
        }
    }

    public static native void onUpdateRecorder(byte[] bytes, int len);
    public static native void onPlayRecordOver(String Id);
    
    /**
     * The result of delete is ignored.
     */
    private static void deleteFile(String filename){
    	File file = new File(filename);
        if (file.exists()) {
        	file.delete();
        }
    }

}
