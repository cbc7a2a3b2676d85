package com.galranex.recorder;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.RecoverySystem;
import android.util.Log;

import org.xiph.speex.SpeexDecoder;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes an Ogg Speex (.spx) file and plays it through an AudioTrack on its own thread. The
 * listener's onProgress(100) is called once when playback ends: finished, stopped or failed.
 */
public class SpeexPlayer {

	private static final String TAG = "SpeexPlayer";

	private final String fileName;
	private final RecoverySystem.ProgressListener listener;
	private final Object lock = new Object();
	private boolean paused;
	private boolean stopped;

	private SpeexDecoder decoder;
	private int framesPerPacket;
	private byte[] pcm;
	private AudioTrack track;

	public SpeexPlayer(String fileName, RecoverySystem.ProgressListener listener) {
		this.fileName = fileName;
		this.listener = listener;
	}

	public void startPlay() {
		new Thread(new Runnable() {
			public void run() {
				try {
					decodeAndPlay();
				} catch (IOException e) {
					Log.e(TAG, "play " + fileName, e);
				} finally {
					// This runs on every exit, also when decoding throws before or after the track
					// exists, so the track is always released when it was created.
					if (track != null) {
						track.stop();
						track.release();
						track = null;
					}
					if (listener != null) {
						listener.onProgress(100);
					}
				}
			}
		}).start();
	}

	public void stopPlay() {
		synchronized (lock) {
			stopped = true;
			lock.notifyAll();
		}
	}

	public void pausePlay() {
		synchronized (lock) {
			paused = true;
		}
	}

	public void resumePlay() {
		synchronized (lock) {
			paused = false;
			lock.notifyAll();
		}
	}

	/** Reads the Ogg pages and hands each complete packet on. */
	private void decodeAndPlay() throws IOException {
		InputStream in = new BufferedInputStream(new FileInputStream(fileName));
		try {
			// An Ogg page header is 27 bytes. Its last byte counts the lacing values, at most 255
			// of at most 255 bytes each, which gives the 255 * 255 body buffer.
			byte[] pageHeader = new byte[27];
			byte[] lacing = new byte[255];
			byte[] body = new byte[255 * 255];
			ByteArrayOutputStream packet = new ByteArrayOutputStream();
			int packetNo = 0;
			// readFully returns false only at end of file on a page boundary, which ends playback
			// normally.
			while (!isStopped() && readFully(in, pageHeader, 27)) {
				if (pageHeader[0] != 'O' || pageHeader[1] != 'g' || pageHeader[2] != 'g' || pageHeader[3] != 'S') {
					throw new IOException("not an Ogg page");
				}
				int segments = pageHeader[26] & 0xff;
				int bodyLength = 0;
				if (!readFully(in, lacing, segments)) {
					throw new IOException("truncated Ogg page");
				}
				for (int i = 0; i < segments; i++) {
					bodyLength += lacing[i] & 0xff;
				}
				if (!readFully(in, body, bodyLength)) {
					throw new IOException("truncated Ogg page");
				}
				int offset = 0;
				for (int i = 0; i < segments && !isStopped(); i++) {
					int size = lacing[i] & 0xff;
					packet.write(body, offset, size);
					offset += size;
					// A lacing value of 255 means the packet goes on in the next segment, maybe on
					// the next page, so packet is kept across pages. A value below 255 ends the
					// packet.
					if (size < 255) {
						onPacket(packet.toByteArray(), packetNo++);
						packet.reset();
					}
				}
			}
		} finally {
			in.close();
		}
	}

	/** Packet 0 is the Speex header, packet 1 the comment, the rest are audio. */
	private void onPacket(byte[] data, int packetNo) throws IOException {
		if (packetNo == 0) {
			// Speex header: an 8-byte "Speex   " signature. Rate, mode, channels and frames per
			// packet are little-endian ints at 36, 40, 48 and 64.
			if (data.length < 80 || !new String(data, 0, 8, "US-ASCII").equals("Speex   ")) {
				throw new IOException("not a Speex stream");
			}
			int sampleRate = readInt(data, 36);
			int mode = readInt(data, 40);
			int channels = readInt(data, 48);
			// At least 1, so the buffer and the decoding loop get one frame even when the header
			// says 0.
			framesPerPacket = Math.max(1, readInt(data, 64));
			decoder = new SpeexDecoder();
			if (!decoder.init(mode, sampleRate, channels, true)) {
				throw new IOException("unsupported Speex mode " + mode);
			}
			// 640 samples is the largest (ultra-wideband) frame
			pcm = new byte[640 * 2 * channels * framesPerPacket];
			int channelConfig = channels == 2 ? AudioFormat.CHANNEL_OUT_STEREO : AudioFormat.CHANNEL_OUT_MONO;
			int bufferSize = AudioTrack.getMinBufferSize(sampleRate, channelConfig, AudioFormat.ENCODING_PCM_16BIT);
			// The track buffer holds at least one decoded packet, for example 640 samples * 2
			// bytes * 2 channels * 2 frames = 5120 bytes.
			track = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate, channelConfig,
					AudioFormat.ENCODING_PCM_16BIT, Math.max(bufferSize, pcm.length), AudioTrack.MODE_STREAM);
			track.play();
			return;
		}
		if (packetNo == 1) {
			return;
		}
		decoder.processData(data, 0, data.length);
		// The packet's first frame is decoded above and the rest with processData(false).
		// getProcessedData then returns all of them at once.
		for (int i = 1; i < framesPerPacket; i++) {
			decoder.processData(false);
		}
		int len = decoder.getProcessedData(pcm, 0);
		// A pause blocks here between packets, so resume goes on with the packet already decoded.
		waitWhilePaused();
		if (len > 0 && !isStopped()) {
			track.write(pcm, 0, len);
		}
	}

	private void waitWhilePaused() {
		synchronized (lock) {
			if (!paused) {
				return;
			}
			// An interrupt while paused counts as a stop. The track is played again after the wait
			// even then, and the finally in startPlay stops it.
			track.pause();
			while (paused && !stopped) {
				try {
					lock.wait();
				} catch (InterruptedException e) {
					stopped = true;
				}
			}
		}
		track.play();
	}

	private boolean isStopped() {
		synchronized (lock) {
			return stopped;
		}
	}

	/**
	 * A len of 0 returns true at once. An end of file after some bytes were read throws instead of
	 * returning false.
	 */
	private static boolean readFully(InputStream in, byte[] buf, int len) throws IOException {
		int off = 0;
		while (off < len) {
			int n = in.read(buf, off, len - off);
			if (n < 0) {
				if (off == 0) {
					return false;
				}
				throw new IOException("unexpected end of file");
			}
			off += n;
		}
		return true;
	}

	/**
	 * Little-endian, as the Speex header stores its fields.
	 */
	private static int readInt(byte[] data, int offset) {
		return (data[offset] & 0xff) | (data[offset + 1] & 0xff) << 8
				| (data[offset + 2] & 0xff) << 16 | (data[offset + 3] & 0xff) << 24;
	}
}
