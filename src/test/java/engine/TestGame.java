package engine;

import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.image.BufferedImage;
import java.util.concurrent.ConcurrentLinkedQueue;

import javax.swing.SwingUtilities;

/**
 * A game for the tests: runs queued work in doGameLogic on the game's own thread, counts frames,
 * and captures what its window shows. Fields have no initializers, since the loop thread starts
 * inside GameCanvas's constructor.
 */
public class TestGame extends GameCanvas {
	private static final ConcurrentLinkedQueue<Runnable> work = new ConcurrentLinkedQueue<Runnable>();
	public volatile int inits;
	public volatile int frames;
	private volatile Throwable failure;

	public TestGame(int width, int height) {
		super(width, height, "test");
	}

	public void doInits() {
		inits++;
	}

	public void doGameLogic() {
		Runnable r;
		while ((r = work.poll()) != null) {
			try {
				r.run();
			} catch (Throwable t) {
				failure = t;
			}
		}
		frames++;
	}

	public void drawOnTop(Graphics g) {
	}

	/** runs r on the game thread and waits until two more frames are shown */
	public void inGame(Runnable r) {
		work.add(r);
		waitFrames(2);
		if (failure != null) throw new AssertionError(failure);
	}

	public void waitFrames(int n) {
		int end = frames + n;
		long timeout = System.currentTimeMillis() + 10000;
		while (frames < end && System.currentTimeMillis() < timeout) {
			try { Thread.sleep(2); } catch (InterruptedException ex) { }
		}
	}

	/** what the window shows now */
	public BufferedImage screen() throws Exception {
		waitFrames(3);
		Point p = getLocationOnScreen();
		return new Robot().createScreenCapture(new Rectangle(p.x, p.y, getWidth(), getHeight()));
	}

	public void close() throws Exception {
		stopGame();
		Thread.sleep(100);
		SwingUtilities.getWindowAncestor(this).dispose();
	}
}
