package com.snail.jointoperation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;

import com.android.gl2jni.GL2JNIActivity;

import gamehost.Engine;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;

@RunWith(RobolectricTestRunner.class)
public class SnailRecorderTest {

	@After
	public void tearDown() {
		ShadowAudioRecord.clearSource();
	}

	@Test
	public void engineGetsTheRecordingAndTheEndOfItsPlayback() throws Exception {
		Engine.clear();
		Context app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Robolectric.buildActivity(GL2JNIActivity.class, launch).setup();
		// the microphone: a steady tone
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			int n;

			@Override
			public int readInByteArray(byte[] audioData, int offsetInBytes, int sizeInBytes, boolean isBlocking) {
				// Writes 16-bit little-endian samples and stops before an odd trailing byte. n
				// carries over between reads, so the 440 Hz tone at 8000 samples a second stays
				// continuous across buffers.
				for (int i = 0; i + 1 < sizeInBytes; i += 2, n++) {
					short s = (short) (8000 * Math.sin(2 * Math.PI * 440 * n / 8000));
					audioData[offsetInBytes + i] = (byte) s;
					audioData[offsetInBytes + i + 1] = (byte) (s >> 8);
				}
				// Only whole samples are reported: a request for 1025 bytes fills and returns
				// 1024.
				return sizeInBytes & ~1;
			}
		});

		SnailRecorder.startRecording();
		Thread.sleep(500);
		SnailRecorder.stopRecording();
		String update = Engine.await("onUpdateRecorder(", 20000);
		assertNotNull(update);
		// Takes N from the trailing ", N)" of "onUpdateRecorder(byte[N], N)".
		int len = Integer.parseInt(update.replaceAll(".*, (\\d+)\\)$", "$1"));
		assertTrue("recorded " + len + " bytes", len > 200);
		assertEquals("onUpdateRecorder(byte[" + len + "], " + len + ")", update);

		// The 13 bytes are not speex data. Playback must still end with onPlayRecordOver carrying
		// the given id.
		SnailRecorder.playRecord("no speex here".getBytes("US-ASCII"), 13, "voice-7");
		assertEquals("onPlayRecordOver(voice-7)", Engine.await("onPlayRecordOver(", 20000));
	}
}
