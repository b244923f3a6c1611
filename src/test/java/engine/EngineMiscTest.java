/*
 * Covers smaller engine pieces, one test each: the Fader's alpha steps, a TextBubble's size and
 * pins, and the game's std texts. It also checks how EasyImage and DataManager find files from a
 * data path or a resource class, including under a folder with a space and inside a jar. The
 * timers and the Java version and acceleration switches are covered too. Tests that change
 * EasyImage's static settings or a system property restore them in a finally block, so later tests
 * see the defaults.
 */
package engine;

import static java.awt.image.BufferedImage.TYPE_INT_ARGB;
import static org.junit.Assert.*;

import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class EngineMiscTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Draws the fader once onto a fresh transparent pixel and returns the alpha left there; each
	 * call also advances the fade a step, which the sequences below rely on.
	 */
	static int alphaAfterDraw(Fader f) {
		BufferedImage i = new BufferedImage(1, 1, TYPE_INT_ARGB);
		f.draw(i.getGraphics(), 0, 0, 1, 1);
		return i.getRGB(0, 0) >>> 24;
	}

	@Test
	public void faderStepsWithoutOvershoot() {
		Fader f = new Fader();
		f.fade(255, 0, 0, 0, 255, 100);
		// Alphas 0, 100, 200, then 255 twice: steps of 100 that stop at 255 instead of reaching
		// 300.
		for (int a : new int[] { 0, 100, 200, 255, 255 }) assertEquals(a, alphaAfterDraw(f));
		f.fade(0, 0, 255, 255, 0, 200);
		// Here steps of 200 from 255: 55, then held at 0 rather than going below it.
		for (int a : new int[] { 255, 55, 0, 0 }) assertEquals(a, alphaAfterDraw(f));
	}

	@Test
	public void textBubbleSizedByItsLinesWithPin() {
		BufferedImage img = new BufferedImage(200, 150, TYPE_INT_ARGB);
		Graphics g = img.getGraphics();
		TextBubble b = new TextBubble("Hi\nWorld wide");
		int w = b.getWidth(g), h = b.getHeight(g);
		// Width is the longest line plus 20, height both lines plus 20.
		assertEquals((int) g.getFontMetrics().getStringBounds("World wide", g).getWidth() + 20, w);
		assertEquals(2 * (int) g.getFontMetrics().getStringBounds("Hi", g).getHeight() + 20, h);
		// A '|' split, given as the regex \\|, must give the same height as a newline split.
		assertEquals(h, new TextBubble("Hi|World wide", "\\|").getHeight(g));
		b.draw(g, 10, 10);
		// At half height the edge column is black and two pixels inside it the bubble is white.
		assertEquals(0xffffffff, img.getRGB(12, 10 + h / 2));
		assertEquals(0xff000000, img.getRGB(10, 10 + h / 2));
		// Just below the bubble near its middle, the speak pin is white.
		assertEquals(0xffffffff, img.getRGB(10 + w / 2 - 3, 10 + h + 3));
		// the think pin's third bubble lies below where the speak pin ends
		assertEquals(0, img.getRGB(10 + w / 2 - 2, 10 + h + 17));
		b.setSupplyType(TextBubble.supplyType_think);
		b.draw(g, 10, 10);
		assertNotEquals(0, img.getRGB(10 + w / 2 - 2, 10 + h + 17));
	}

	@Test
	public void imagesAndDataFromPathAndResourceClass() throws Exception {
		File dir = tmp.getRoot();
		Files.write(new File(dir, "d.txt").toPath(), "hi".getBytes());
		BufferedImage src = new BufferedImage(3, 2, TYPE_INT_ARGB);
		src.setRGB(2, 1, 0xff00ff00);
		ImageIO.write(src, "png", new File(dir, "i.png"));
		// The data path ends in a separator so names append to it directly; only the file name
		// counts, so the elsewhere folder is never looked in.
		EasyImage.setDataPath(dir.getPath() + File.separator);
		try {
			assertTrue(GfxTools.matchImage(src, new EasyImage(new File("elsewhere/i.png")).getImage()));
		} finally {
			EasyImage.setDataPath("");
		}
		DataManager dm = new DataManager();
		dm.setPath(dir.getPath() + File.separator);
		assertEquals('h', dm.getDataStream(new File("elsewhere/d.txt")).read());
		assertEquals(new File(dir, "d.txt"), dm.getDataFile("d.txt"));
		// A path given as a file URI makes getDataURL return the file's URI; with an empty path
		// and no resource class it gives null.
		dm.setPath(dir.toURI().toString());
		assertEquals(new File(dir, "d.txt").toURI().toString(), dm.getDataURL("d.txt").toString());
		dm.setPath("");
		assertNull(dm.getDataURL("d.txt"));
		// With a resource class set, names resolve next to that class, so its own class file can
		// be read, located and opened as a File.
		dm.setResourceClass(EngineMiscTest.class);
		String me = "EngineMiscTest.class";
		assertEquals(0xca, dm.getDataStream(me).read());
		assertEquals(EngineMiscTest.class.getResource(me), dm.getDataURL(me));
		assertTrue(dm.getDataFile(me).isFile());
		// an image that is missing leaves an empty one, which draws nothing
		new EasyImage(new File("missing.png")).draw(src.getGraphics(), 0, 0);
	}

	/** the engine's InputAction loaded from root alone, so that its resources are looked up there */
	static Class<?> classFrom(File root) throws Exception {
		// The null parent keeps the loader from delegating to the test's class path, so
		// InputAction and its resources come from root alone.
		return new URLClassLoader(new URL[] { root.toURI().toURL() }, null).loadClass("engine.InputAction");
	}

	@Test
	public void resourcesUnderAPathWithASpaceOrInAJar() throws Exception {
		// The folder name holds a space, which its URL encodes as %20; getDataFile must still
		// return an existing File.
		File dir = new File(tmp.newFolder("a b"), "engine");
		dir.mkdir();
		// The compiled InputAction is copied so a second loader can define it from the new folder.
		byte[] cls = Files.readAllBytes(new File(InputAction.class.getResource("InputAction.class").toURI()).toPath());
		Files.write(new File(dir, "InputAction.class").toPath(), cls);
		BufferedImage src = new BufferedImage(3, 2, TYPE_INT_ARGB);
		src.setRGB(2, 1, 0xff00ff00);
		ImageIO.write(src, "png", new File(dir, "i.png"));
		DataManager dm = new DataManager();
		dm.setResourceClass(classFrom(dir.getParentFile()));
		assertTrue(dm.getDataFile("i.png").isFile());
		// The jar holds the same class and image under engine/, so the class loaded from it finds
		// i.png inside the jar.
		File jar = new File(dir.getParentFile(), "r.jar");
		try (JarOutputStream out = new JarOutputStream(new FileOutputStream(jar))) {
			out.putNextEntry(new JarEntry("engine/InputAction.class"));
			out.write(cls);
			out.putNextEntry(new JarEntry("engine/i.png"));
			ImageIO.write(src, "png", out);
		}
		EasyImage.setResourceClass(dm.getResourceClass());
		try {
			// EasyImage first shares the folder-backed class with dm, then switches to the
			// jar-backed one, whose image must still load intact.
			assertTrue(EasyImage.getDataFile("i.png").isFile());
			EasyImage.setResourceClass(classFrom(jar));
			assertTrue(GfxTools.matchImage(src, new EasyImage(new File("i.png")).getImage()));
		} finally {
			EasyImage.setResourceClass(null);
		}
	}

	@Test
	public void stdTextsWithBaseAndPastTheEnd() throws Exception {
		File f = tmp.newFile();
		Files.write(f.toPath(), Arrays.asList("menu", "Start", "help", "Help text"));
		TestGame game = new TestGame(50, 50);
		try {
			game.loadStdTexts(f);
			assertEquals("Start", game.getStdText(1));
			// Base "help" sits at index 2 of the file, so index 1 from it is the line after help.
			assertEquals(2, game.setStdTextBase("help"));
			// An unknown name returns -1 and leaves the base at help, as the next check shows.
			assertEquals(-1, game.setStdTextBase("none"));
			assertEquals("Help text", game.getStdText(1));
			assertEquals("No text defined at line 2", game.getStdText(2));
			game.setStdTextBase(0);
			assertEquals("menu", game.getStdText(0));
		} finally {
			game.close();
		}
	}

	@Test
	public void timersEndAndStopWatchAverages() throws Exception {
		EasyTimer t = new EasyTimer(1, true);
		EasyTimer never = new EasyTimer(0, true);
		Thread.sleep(20);
		assertTrue(t.finished());
		// After 20 ms the elapsed time reads 1, the timer's own length, not the time really
		// passed.
		assertEquals(1, t.getElapsedTime());
		// A length of 0 never finishes.
		assertFalse(never.finished());
		// With 60000 ms set, the same timer is unfinished again.
		t.setTime(60000);
		assertFalse(t.finished());
		DebugStopWatch w = new DebugStopWatch("w");
		// With aliasing 2, getMillisecs stays 0 until two measurements are in, then gives their
		// average, about 60.
		w.setAliasing(2);
		w.start();
		Thread.sleep(60);
		w.stop();
		assertEquals(0, w.getMillisecs());
		w.start();
		Thread.sleep(60);
		w.stop();
		long ms = w.getMillisecs();
		assertTrue("avg " + ms, ms >= 55 && ms < 110);
	}

	@Test
	public void javaVersionPassesAndAccelerationIsSet() {
		// Passes as long as the check returns without throwing on the running JVM.
		mainEngine.checkJavaVersion();
		// sun.java2d.opengl is process wide, so its old value is restored afterwards, or cleared
		// if it was unset.
		String old = System.getProperty("sun.java2d.opengl");
		try {
			mainEngine.useHardwareAcceleration();
			assertEquals("true", System.getProperty("sun.java2d.opengl"));
			mainEngine.disableHardwareAcceleration();
			assertEquals("false", System.getProperty("sun.java2d.opengl"));
		} finally {
			if (old == null) System.clearProperty("sun.java2d.opengl");
			else System.setProperty("sun.java2d.opengl", old);
		}
	}
}
