package com.galranex.recorder;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Log;

import com.galranex.writer.speex.SpeexWriterStop;

import org.xiph.speex.OggSpeexWriter;
import org.xiph.speex.SpeexEncoder;

import java.io.IOException;

/**
 * Records the microphone and writes it as Ogg Speex (narrowband, 8 kHz mono) into a .spx file.
 * Run it on its own thread; it waits for setRecording(true), records until setRecording(false),
 * closes the file and then calls SpeexWriterStop.stop().
 */
public class SpeexRecorder implements Runnable {

	private static final String TAG = "SpeexRecorder";
	public static final int SAMPLE_RATE = 8000;
	private static final int MODE_NB = 0;
	private static final int QUALITY = 8;

	private final Object mutex = new Object();
	private volatile boolean isRecording;
	private final String fileName;
	private final SpeexWriterStop writerStop;

	public SpeexRecorder(String fileName, SpeexWriterStop writerStop) {
		this.fileName = fileName;
		this.writerStop = writerStop;
	}

	public void run() {
		// Waits for setRecording(true). An interrupt before that ends the thread without a file
		// and without calling writerStop.
		synchronized (mutex) {
			while (!isRecording) {
				try {
					mutex.wait();
				} catch (InterruptedException e) {
					return;
				}
			}
		}
		AudioRecord record = null;
		OggSpeexWriter writer = null;
		try {
			SpeexEncoder encoder = new SpeexEncoder();
			encoder.init(MODE_NB, QUALITY, SAMPLE_RATE, 1);
			// Encoder frames are 16-bit samples: a narrowband frame of 160 samples is 320 bytes.
			int frameBytes = encoder.getFrameSize() * 2;
			int bufferSize = Math.max(AudioRecord.getMinBufferSize(SAMPLE_RATE,
					AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT), frameBytes);
			record = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
					AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
			if (record.getState() != AudioRecord.STATE_INITIALIZED) {
				Log.e(TAG, "AudioRecord not initialized");
				return;
			}
			writer = new OggSpeexWriter(MODE_NB, SAMPLE_RATE, 1, 1, false);
			writer.open(fileName);
			writer.writeHeader("Encoded with: " + SpeexEncoder.VERSION);
			record.startRecording();

			byte[] frame = new byte[frameBytes];
			byte[] packet = new byte[frameBytes];
			int filled = 0;
			while (isRecording) {
				// read may return fewer bytes, so a frame is filled over several reads and encoded
				// only when full. A partial frame at stop is dropped.
				int read = record.read(frame, filled, frameBytes - filled);
				if (read < 0) {
					Log.e(TAG, "AudioRecord read error " + read);
					break;
				}
				filled += read;
				if (filled < frameBytes) {
					continue;
				}
				filled = 0;
				encoder.processData(frame, 0, frameBytes);
				int len = encoder.getProcessedData(packet, 0);
				if (len > 0) {
					writer.writePacket(packet, 0, len);
				}
			}
		} catch (IOException e) {
			Log.e(TAG, "write " + fileName, e);
		} finally {
			if (record != null) {
				if (record.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
					record.stop();
				}
				record.release();
			}
			if (writer != null) {
				try {
					writer.close();
				} catch (IOException e) {
					Log.e(TAG, "close " + fileName, e);
				}
			}
			// Reached on every exit once recording began, also when AudioRecord failed to
			// initialize, so writerStop always learns of the end.
			isRecording = false;
			writerStop.stop();
		}
	}

	public void setRecording(boolean isRecording) {
		synchronized (mutex) {
			this.isRecording = isRecording;
			// Only true needs waking run(). False reaches the recording loop through the volatile
			// field.
			if (this.isRecording) {
				mutex.notify();
			}
		}
	}
}
