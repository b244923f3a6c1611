/*
 * Tests of Sound playback through StubLine, which appends everything written to it to the WAV file
 * named by its OUT_PROPERTY. output() makes a fresh temporary file before each test, and tests
 * call it again midway to start a new recording. written() counts the data bytes past the 44-byte
 * header, and played() waits until no SoundThread is left before reading the data. Playback runs
 * on its own threads in real time, so the tests wait with await, which fails after 5 seconds.
 */
package soundsystem;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Random;
import java.util.function.BooleanSupplier;

import javax.sound.sampled.*;

import org.junit.Before;
import org.junit.Test;

import engine.DataManager;
import stubaudio.StubLine;
import stubaudio.StubMixer;

public class SoundTest {
	/** 20 bytes a millisecond; the stand-in line buffers 2000. */
	static final AudioFormat MONO = new AudioFormat(10000, 16, 1, true, false);
	/**
	 * The current recording file; output() replaces it.
	 */
	File out;

	@Before
	public void output() throws Exception {
		out = File.createTempFile("sound", ".wav");
		out.deleteOnExit();
		System.setProperty(StubLine.OUT_PROPERTY, out.getPath());
	}

	static byte[] wav(AudioFormat f, byte[] pcm) throws Exception {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		// The frame count is bytes over frame size, for example 200 bytes of MONO are 100 frames.
		AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(pcm), f, pcm.length / f.getFrameSize()),
				AudioFileFormat.Type.WAVE, b);
		return b.toByteArray();
	}

	static byte[] pcm(boolean bigEndian, int... samples) {
		byte[] b = new byte[samples.length * 2];
		for (int i = 0; i < samples.length; i++) {
			// 16-bit samples, low byte first unless bigEndian; 1000 (0x03E8) becomes E8 03
			// little-endian.
			b[2 * i + (bigEndian ? 1 : 0)] = (byte) samples[i];
			b[2 * i + (bigEndian ? 0 : 1)] = (byte) (samples[i] >> 8);
		}
		return b;
	}

	/** Looped, 5 ms a write. */
	static Sound looped(int... samples) throws Exception {
		Sound s = new Sound(new ByteArrayInputStream(wav(MONO, pcm(false, samples))));
		s.setLooped(true);
		s.setBufferLen(100);
		return s;
	}

	static void await(BooleanSupplier done) throws Exception {
		// Polls every 2 ms and fails once 5 seconds have passed.
		long end = System.currentTimeMillis() + 5000;
		while (!done.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(2);
		}
	}

	long written() {
		// The file is empty until the first write, so this is -44 before any sound data arrives.
		return out.length() - 44;
	}

	/** The stand-in's output once no sound plays any more. */
	byte[] played() throws Exception {
		// Waiting for every SoundThread to end makes sure all data has reached the file.
		await(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t instanceof SoundThread));
		byte[] b = Files.readAllBytes(out.toPath());
		return Arrays.copyOfRange(b, 44, b.length);
	}

	short[] samples() throws Exception {
		byte[] b = played();
		short[] s = new short[b.length / 2];
		// Little-endian 16-bit; the shifted high byte keeps its sign, so E8 03 gives 1000 and 18
		// FC gives -1000.
		for (int i = 0; i < s.length; i++) s[i] = (short) (b[2 * i] & 0xff | b[2 * i + 1] << 8);
		return s;
	}

	@Test
	public void j16PlaysAWavFromAFileAndFromTheClasspathOnceToItsEnd() throws Exception {
		AudioFormat f = new AudioFormat(8000, 16, 2, true, false);
		byte[] pcm = new byte[960];
		new Random(1).nextBytes(pcm);
		// The file goes next to the compiled test class, so a DataManager can load it both from
		// that directory and as a resource of SoundTest.
		File dir = new File(SoundTest.class.getResource("SoundTest.class").toURI()).getParentFile();
		File file = new File(dir, "j16.wav");
		file.deleteOnExit();
		Files.write(file.toPath(), wav(f, pcm));
		DataManager data = new DataManager();
		data.setPath(dir.getPath() + File.separator);
		new Sound(data.getDataStream("j16.wav")).play();
		played();
		data.setPath("");
		data.setResourceClass(SoundTest.class);
		new Sound(data.getDataStream("j16.wav")).play();
		byte[] b = played();
		// Both plays append to one file: the first 960 bytes come from the file path, the rest
		// from the classpath, and each matches the data.
		assertArrayEquals(pcm, Arrays.copyOf(b, 960));
		assertArrayEquals(pcm, Arrays.copyOfRange(b, 960, b.length));
		AudioInputStream in = AudioSystem.getAudioInputStream(out);
		assertTrue(in.getFormat().matches(f));
		// 960 bytes of 16-bit stereo, 4 bytes a frame, are 480 frames, and the header carries the
		// first writer's format.
		assertEquals(480, in.getFrameLength());
	}

	@Test
	public void amplifyRampsOverTheFramesInEachFormatAndClamps() {
		byte[] u8 = { (byte) 228, (byte) 228, (byte) 228, (byte) 228 };
		AudioFormat u8f = new AudioFormat(8000, 8, 1, false, false);
		SoundRenderer.amplify(u8, u8f, 0, 1);
		// Unsigned 8-bit centres on 128, so 228 is +100; the gain ramps from 0 toward 1 over the
		// four frames, 0, 0.25, 0.5, 0.75, giving 128, 153, 178, 203.
		assertArrayEquals(new byte[] { (byte) 128, (byte) 153, (byte) 178, (byte) 203 }, u8);
		u8 = new byte[] { (byte) 228, 28 };
		SoundRenderer.amplify(u8, u8f, 2, 2);
		// At gain 2, 228 would be 128+200 and 28 would be 128-200, clamped to 255 and 0.
		assertArrayEquals(new byte[] { (byte) 255, 0 }, u8);
		AudioFormat stereo = new AudioFormat(8000, 16, 2, true, false);
		byte[] b = pcm(false, 1000, -1000, 1000, -1000);
		SoundRenderer.amplify(b, stereo, 1, 0.5);
		// Both channels of a frame share its gain: frame 0 at 1, frame 1 at 0.75 on the way to
		// 0.5.
		assertArrayEquals(pcm(false, 1000, -1000, 750, -750), b);
		b = pcm(false, 20000, -20000);
		SoundRenderer.amplify(b, stereo, 2, 2);
		// 40000 and -40000 clamp to the 16-bit range.
		assertArrayEquals(pcm(false, 32767, -32768), b);
		b = pcm(true, 1000, -1000);
		SoundRenderer.amplify(b, new AudioFormat(8000, 16, 1, true, true), 1, 0.5);
		assertArrayEquals(pcm(true, 1000, -750), b);
	}

	@Test
	public void loopWrapsBetweenTheLoopPointsRestartGoesBackToTheStartStopEndsIt() throws Exception {
		int[] ramp = new int[400];
		for (int i = 0; i < 400; i++) ramp[i] = i;
		Sound s = looped(ramp);
		s.setLoopStart(200);
		// The loop points are byte offsets: byte 600 ends sample 299 and byte 200 starts sample
		// 100, so the output wraps from 299 to 100.
		s.setLoopEnd(600);
		s.play();
		await(() -> written() >= 3000);
		s.restartSound();
		long at = written();
		await(() -> written() >= at + 1000);
		s.stopSound();
		short[] o = samples();
		int restarts = 0, wraps = 0;
		assertEquals(0, o[0]);
		for (int i = 1; i < o.length; i++) {
			if (o[i] == 0) restarts++;
			else if (o[i - 1] == 299 && o[i] == 100) wraps++;
			else assertEquals(o[i - 1] + 1, o[i]);
		}
		assertEquals(1, restarts);
		// The first 600 bytes reach the loop end and each wrap then takes 400, so 3000 bytes hold
		// at least (3000-600)/400 = 6 wraps.
		assertTrue(wraps >= 6);

		output();
		Sound whole = looped(ramp);
		// with the loop end at the data's end, after a whole number of writes, it loops on too
		whole.play();
		await(() -> written() >= 2000);
		whole.stopSound();
		played();
	}

	@Test
	public void envelopeRampsAndStopDuringAttackOrContinueDuringReleaseKeepTheLevel() throws Exception {
		int[] flat = new int[1000];
		Arrays.fill(flat, 10000);
		Sound s = looped(flat);
		s.setLoopEnd(1000);
		s.setAttack(10);
		s.setRelease(20);
		s.play();
		s.stopSound();
		short[] o = samples();
		// The attack and release are expected to change the level by at most 10 from one sample to
		// the next.
		for (int i = 1; i < o.length; i++) assertTrue(Math.abs(o[i] - o[i - 1]) <= 10);
		assertTrue(o.length > 100 && o[o.length / 3] < 5000 && o[o.length - 1] < 10);

		output();
		s.setAttack(2);
		// the attack and the release end inside a write
		s.setBufferLen(300);
		o = stopContinueStop(s);
		for (int i = 1; i < o.length; i++) assertTrue(o[i] >= 0 && o[i] <= 10000 && Math.abs(o[i] - o[i - 1]) <= 60);
		int i = 0;
		// With attack 2 the level rises by 50 a sample.
		for (; i < 150; i++) assertEquals(50 * i, o[i]);
		while (o[i] < 10000) i++;
		while (o[i] == 10000) i++;
		int fall = i;
		while (o[i - 1] - o[i] == 5) i++;
		// The release falls by 5 a sample and is cut off by continueSound while still above 5000.
		assertTrue(i - fall > 10 && o[i - 1] > 5000);
		while (o[i] < 10000) i++;
		// After continuing, the level climbs back and holds at 10000 before the final stop fades
		// it out.
		assertTrue(o[i + 60] == 10000 && o[o.length - 1] < 10);

		output();
		s.setAttack(0);
		// With no attack the level starts at full at once, so no sample is 0.
		for (short v : stopContinueStop(s)) assertTrue(v > 0);
	}

	/** Stops during the sustain, continues during the release and stops again at full gain. */
	short[] stopContinueStop(Sound s) throws Exception {
		s.play();
		await(() -> written() >= 3000);
		s.stopSound();
		long at = written();
		await(() -> written() >= at + 400);
		s.continueSound();
		long at2 = written();
		await(() -> written() >= at2 + 1000);
		s.stopSound();
		return samples();
	}

	@Test
	public void volumePanningAndTheEnginesMixerReachTheLine() throws Exception {
		Line[] line = new Line[1];
		SoundEngine.setMixer(new StubMixer() {
			public Line getLine(Line.Info info) {
				// Keeps the line the engine takes from this mixer so its controls can be read
				// after playing.
				return line[0] = super.getLine(info);
			}
		});
		try {
			Sound s = new Sound(new ByteArrayInputStream(wav(MONO, new byte[200])));
			s.setVolume(-6);
			s.setPanning(-0.5f);
			s.play();
			played();
			// The volume and panning set on the Sound are expected on the line's MASTER_GAIN and
			// PAN controls.
			assertEquals(-6, ((FloatControl) line[0].getControl(FloatControl.Type.MASTER_GAIN)).getValue(), 0);
			assertEquals(-0.5, ((FloatControl) line[0].getControl(FloatControl.Type.PAN)).getValue(), 0);

			// a line without a pan control, as many are, plays without panning: asked for PAN, it
			// answers as for a control it lacks
			SoundEngine.setMixer(new StubMixer() {
				public Line getLine(Line.Info info) {
					Line real = super.getLine(info);
					// Calls asking for PAN are passed on with REVERB_SEND, which the line lacks;
					// every other call goes to the line unchanged.
					return (Line) Proxy.newProxyInstance(Line.class.getClassLoader(), new Class<?>[] { SourceDataLine.class },
							(proxy, m, args) -> args != null && args[0] == FloatControl.Type.PAN ? m.invoke(real, FloatControl.Type.REVERB_SEND)
									: m.invoke(real, args));
				}
			});
			output();
			s.play();
			// All 200 bytes still play.
			assertEquals(200, played().length);
		} finally {
			// Setting the mixer back to null keeps the engine from using these mixers in later
			// tests.
			SoundEngine.setMixer(null);
		}
	}
}
