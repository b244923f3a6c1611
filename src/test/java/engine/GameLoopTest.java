/*
 * Runs real TestGame windows to check the game loop. Frames follow the set frame rate, and with no
 * layers the system screen is drawn beneath drawOnTop. The fps counter, system message and sleep
 * time are checked, as are the pause without focus and the cursor. Automatic speed control must
 * raise the map's downscale. Timing checks allow wide bounds, and each test closes its game in a
 * finally block.
 */
package engine;

import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.KeyboardFocusManager;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.image.BufferedImage;

import mapsystem.Map;

import org.junit.Test;

public class GameLoopTest {

	/** pixels of colour c in the rows y0 to y1 */
	static int count(BufferedImage s, Color c, int y0, int y1) {
		// Counts exact colour matches, so blended edges of text are not counted.
		int n = 0;
		for (int y = y0; y <= y1; y++)
			for (int x = 0; x < s.getWidth(); x++) if (s.getRGB(x, y) == c.getRGB()) n++;
		return n;
	}

	@Test
	public void loopIsPacedShowsSystemScreenAndStops() throws Exception {
		TestGame game = new TestGame(200, 100) {
			public void drawOnTop(Graphics g) {
				g.setColor(Color.GREEN);
				g.fillRect(180, 80, 10, 10);
			}
		};
		try {
			game.inGame(() -> { game.clearDisplayLayers(); game.setGameFps(20); });
			assertEquals(new Dimension(200, 100), game.getSize());
			int f = game.frames;
			Thread.sleep(600);
			f = game.frames - f;
			// At 20 fps, 600 ms gives about 12 frames; 3 to 14 leaves room for a slow start and
			// timer jitter.
			assertTrue("frames " + f, f >= 3 && f <= 14);
			// doInits ran exactly once while the game started.
			assertEquals(1, game.inits);
			// Expected screen: black, the engine name and version in red at (2,20) in the system
			// font, and drawOnTop's green square.
			BufferedImage exp = new BufferedImage(200, 100, BufferedImage.TYPE_INT_RGB);
			Graphics g = exp.getGraphics();
			g.setColor(Color.RED);
			g.setFont(game.getSystemFont());
			g.drawString(mainEngine.getEngineName() + " " + mainEngine.getEngineVersion(), 2, 20);
			g.setColor(Color.GREEN);
			g.fillRect(180, 80, 10, 10);
			assertTrue(GfxTools.matchImage(exp, game.screen()));
			game.stopGame();
			// 150 ms lets a frame already running end, so no further frame may be counted in the
			// next 200 ms.
			Thread.sleep(150);
			f = game.frames;
			Thread.sleep(200);
			assertEquals(f, game.frames);
		} finally {
			game.close();
		}
	}

	@Test
	public void fpsCounterSysMsgAndSleepTime() throws Exception {
		TestGame game = new TestGame(200, 100);
		try {
			EasyImage blue = new EasyImage(200, 100);
			Graphics g = blue.getGraphics();
			g.setColor(Color.BLUE);
			g.fillRect(0, 0, 200, 100);
			DisplayLayer layer = new DisplayLayer("bg");
			layer.setViewObject(blue);
			game.inGame(() -> {
				game.addDisplayLayer(layer);
				game.setGameFps(10);
				game.setAutoSleepTime(true);
			});
			int s = game.getSleepTime();
			// At 10 fps a frame has 100 ms; the automatic sleep time must lie above 10 and at most
			// 95.
			assertTrue("sleep " + s, s > 10 && s <= 95);
			assertEquals(0, count(game.screen(), Color.RED, 0, 99));
			// Without drawFps no red shows over the blue layer, and getRealFps reports 0.
			assertEquals(0, game.getRealFps());
			game.inGame(() -> {
				game.setGameFps(30);
				game.setFPSmeasureSteps(2);
				game.setDrawFps(true);
				game.setSysMsg("MSG");
			});
			BufferedImage shot = game.screen();
			assertTrue(count(shot, Color.RED, 0, 10) > 0);
			// The fps counter and the message both draw red, one in the top rows and one in rows
			// 13 to 20; rows 24 onward stay clear.
			assertTrue(count(shot, Color.RED, 13, 20) > 0);
			assertEquals(0, count(shot, Color.RED, 24, 99));
			// two samples a round: published within the 5 frames waited, where 10 would take 11
			assertTrue(game.getRealFps() > 0);
		} finally {
			game.close();
		}
	}

	@Test
	public void pausesWithoutFocus() throws Exception {
		TestGame game = new TestGame(200, 100);
		try {
			// Set before focus is taken away; losing focus must freeze the frame count and show
			// white text on black.
			game.setPauseWithoutFocus(true);
			game.waitFrames(3);
			assertTrue(game.isFocusOwner());
			KeyboardFocusManager.getCurrentKeyboardFocusManager().clearGlobalFocusOwner();
			Thread.sleep(200);
			int f = game.frames;
			Thread.sleep(200);
			assertEquals(f, game.frames);
			Point p = game.getLocationOnScreen();
			// Captured directly rather than through screen(), which would wait for frames that
			// never come while paused.
			BufferedImage shot = new Robot().createScreenCapture(new Rectangle(p.x, p.y, 200, 100));
			assertEquals(Color.BLACK.getRGB(), shot.getRGB(0, 0));
			assertTrue(count(shot, Color.WHITE, 30, 50) > 0);
			game.requestFocus();
			game.waitFrames(3);
			// Getting focus back resumes counting.
			assertTrue(game.frames >= f + 3);
		} finally {
			game.close();
		}
	}

	@Test
	public void cursorHidesAndShows() throws Exception {
		TestGame game = new TestGame(100, 100);
		try {
			game.hideMouse();
			// Hiding sets a custom cursor; showing gives back the default one.
			assertEquals(Cursor.CUSTOM_CURSOR, game.getCursor().getType());
			game.showMouse();
			assertEquals(Cursor.getDefaultCursor(), game.getCursor());
		} finally {
			game.close();
		}
	}

	@Test
	public void speedControlRaisesTheMapsDownscaleAfterFiveSlowSeconds() throws Exception {
		TestGame game = new TestGame(100, 100);
		long start = System.currentTimeMillis();
		try {
			game.inGame(() -> {
				// Integer.MAX_VALUE fps is never reached, so the loop always runs slower than
				// asked and speed control must step in.
				game.setGameFps(Integer.MAX_VALUE);
				game.setDrawFps(true);
				game.setAutoSpeedControlMaxDownscale(2);
				game.enableAutomaticSpeedControl(true);
			});
			while (Map.getDownScale() < 2 && System.currentTimeMillis() < start + 9000) Thread.sleep(20);
			assertEquals(2, Map.getDownScale());
			assertTrue(System.currentTimeMillis() - start >= 5000);
		} finally {
			game.close();
			// The downscale is static on Map, so it is reset to 1 for other tests.
			Map.setDownScale(1);
		}
	}
}
