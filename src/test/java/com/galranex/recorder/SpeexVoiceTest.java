package com.galranex.recorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.galranex.writer.speex.SpeexWriterStop;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Records a generated tone to an .spx file, plays it back, and checks what reaches the speaker;
 * Robolectric's audio shadows stand in for the microphone and speaker.
 */
@RunWith(RobolectricTestRunner.class)
public class SpeexVoiceTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private final ByteArrayOutputStream played = new ByteArrayOutputStream();
	/**
	 * The player writes on its own thread while the test reads, so every access to played holds
	 * its lock.
	 */
	private final ShadowAudioTrack.OnAudioDataWrittenListener playedListener =
			(track, audioData, format) -> {
				synchronized (played) {
					played.write(audioData, 0, audioData.length);
				}
			};

	@After
	public void tearDown() {
		// Both shadow hooks are static, so leaving them set would feed this tone or this collector
		// into later tests.
		ShadowAudioRecord.clearSource();
		ShadowAudioTrack.removeAudioDataListener(playedListener);
	}

	@Test
	public void recordsToSpxThatPlaysBackAndReportsTheEnd() throws Exception {
		final int frames = 50;
		final File spx = new File(tmp.getRoot(), "record.spx");
		final CountDownLatch closed = new CountDownLatch(1);
		final SpeexRecorder recorder = new SpeexRecorder(spx.getPath(), new SpeexWriterStop() {
			public void stop() {
				closed.countDown();
			}
		});
		// The microphone: a 440 Hz tone; it ends the recording after a fixed number of samples.
		final AtomicInteger samples = new AtomicInteger();
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInByteArray(byte[] audioData, int offsetInBytes, int sizeInBytes, boolean isBlocking) {
				// Only whole 16-bit little-endian samples are filled, and the count returned is
				// rounded down to even; 321 bytes requested gives 320.
				for (int i = 0; i + 1 < sizeInBytes; i += 2) {
					int n = samples.getAndIncrement();
					// An amplitude of 8000 stays well inside the short range, so the cast never
					// wraps.
					short s = (short) (8000 * Math.sin(2 * Math.PI * 440 * n / SpeexRecorder.SAMPLE_RATE));
					audioData[offsetInBytes + i] = (byte) s;
					audioData[offsetInBytes + i + 1] = (byte) (s >> 8);
					// 50 frames of 160 samples makes 8000 samples, or 16000 bytes at 320 bytes a
					// frame.
					if (n + 1 == frames * 160) {
						// This runs on the recorder's thread in the middle of a read; the buffer
						// is still filled and returned in full.
						recorder.setRecording(false);
					}
				}
				return sizeInBytes & ~1;
			}
		});
		new Thread(recorder).start();
		recorder.setRecording(true);
		// The latch opens only when the writer's stop callback runs, so this wait shows the file
		// was closed.
		assertTrue("writer stopped", closed.await(20, TimeUnit.SECONDS));

		byte[] file = Files.readAllBytes(spx.toPath());
		assertTrue(file.length > 200);
		// Every Ogg page begins with the capture pattern "OggS".
		assertEquals("OggS", new String(file, 0, 4, "US-ASCII"));

		// Added only after recording, so the collector holds nothing but the player's output.
		ShadowAudioTrack.addAudioDataListener(playedListener);
		final AtomicInteger progress = new AtomicInteger(-1);
		final CountDownLatch over = new CountDownLatch(1);
		new SpeexPlayer(spx.getPath(), i -> {
			progress.set(i);
			over.countDown();
		}).startPlay();
		assertTrue("listener called", over.await(20, TimeUnit.SECONDS));
		// The last progress value reported is 100.
		assertEquals(100, progress.get());

		byte[] pcm;
		synchronized (played) {
			pcm = played.toByteArray();
		}
		// Up to two frames may be lost: 48 × 320 = 15360 to 50 × 320 = 16000 bytes.
		assertTrue("decoded about the recorded length: " + pcm.length,
				pcm.length >= (frames - 2) * 320 && pcm.length <= frames * 320);
		// the tone survives the codec: the decoded signal is far from silence
		long energy = 0;
		for (int i = 0; i + 1 < pcm.length; i += 2) {
			// The low byte is masked so its sign does not spread into the high byte.
			short s = (short) ((pcm[i] & 0xff) | pcm[i + 1] << 8);
			energy += Math.abs(s);
		}
		// energy × 2 / length is the mean absolute sample; a clean sine of 8000 averages about
		// 5093, so 1000 leaves room for codec loss.
		assertTrue("mean amplitude " + energy * 2 / pcm.length, energy * 2 / pcm.length > 1000);
	}

	@Test
	public void playerReportsTheEndOfAFileItCannotDecode() throws Exception {
		File bad = tmp.newFile("play.spx");
		FileOutputStream out = new FileOutputStream(bad);
		out.write("not a speex file at all, just text".getBytes("US-ASCII"));
		out.close();
		ShadowAudioTrack.addAudioDataListener(playedListener);
		final CountDownLatch over = new CountDownLatch(1);
		new SpeexPlayer(bad.getPath(), i -> over.countDown()).startPlay();
		assertTrue("listener called", over.await(20, TimeUnit.SECONDS));
		// A file it cannot decode still ends with the listener call, and nothing is written to the
		// speaker.
		assertEquals(0, played.size());
	}
}
