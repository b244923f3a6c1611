/*
 * Checks that InputManager maps keys and mouse buttons to action numbers and queues them as
 * events. Events are fed through a game canvas's listeners, with one mapping per input where the
 * first one set wins. Timed events can be held back or dropped. getNextEvent returns null whenever
 * no event is ready.
 */
package engine;

import static engine.InputManager.*;
import static org.junit.Assert.*;

import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

import org.junit.Test;

public class InputManagerTest {

	/**
	 * Compares the action number, the event kind and the input type of one event.
	 */
	static void assertEvent(InputEvent e, int action, int event, int type) {
		assertEquals(action, e.Action);
		assertEquals(event, e.Event);
		assertEquals(type, e.Type);
	}

	@Test
	public void canvasTurnsMappedKeysAndClicksIntoEvents() throws Exception {
		TestGame game = new TestGame(100, 100);
		try {
			InputManager im = new InputManager();
			im.setActionIndex(7, ActionType_Key, KeyEvent.VK_UP);
			im.setActionIndex(3, ActionType_Mouse, MouseEvent.BUTTON1);
			// The game passes its key and mouse listener calls to this manager; VK_DOWN has no
			// action, so it yields no event.
			game.setCurrentInputManager(im);
			long now = System.currentTimeMillis();
			game.keyPressed(new KeyEvent(game, KeyEvent.KEY_PRESSED, now, 0, KeyEvent.VK_UP, KeyEvent.CHAR_UNDEFINED));
			game.keyPressed(new KeyEvent(game, KeyEvent.KEY_PRESSED, now, 0, KeyEvent.VK_DOWN, KeyEvent.CHAR_UNDEFINED));
			game.keyReleased(new KeyEvent(game, KeyEvent.KEY_RELEASED, now, 0, KeyEvent.VK_UP, KeyEvent.CHAR_UNDEFINED));
			game.mousePressed(new MouseEvent(game, MouseEvent.MOUSE_PRESSED, now, 0, 30, 40, 1, false, MouseEvent.BUTTON1));
			// Gives the timed events more than the 5 ms they are held, so all three are ready.
			Thread.sleep(20);
			InputEvent e = im.getNextEvent();
			assertEvent(e, 7, EventType_pressed, ActionType_Key);
			assertTrue(e.TimeCode > 0);
			assertEvent(im.getNextEvent(), 7, EventType_released, ActionType_Key);
			e = im.getNextEvent();
			assertEvent(e, 3, EventType_pressed, ActionType_Mouse);
			assertEquals(30, e.x);
			assertEquals(40, e.y);
			assertNull(im.getNextEvent());
		} finally {
			game.close();
		}
	}

	@Test
	public void firstMappingStaysUntilCleared() {
		InputManager im = new InputManager();
		// An input keeps the first action it was given: 65 stays with action 1, though action 2
		// asks for it too; the same code as a mouse button is a separate mapping.
		im.setActionIndex(1, ActionType_Key, 65);
		im.setActionIndex(1, ActionType_Key, 66);
		im.setActionIndex(2, ActionType_Key, 65);
		im.setActionIndex(2, ActionType_Mouse, 65);
		assertEquals(1, im.findActionIndex(ActionType_Key, 65));
		assertEquals(2, im.findActionIndex(ActionType_Mouse, 65));
		im.clearActionIndex(1);
		// Clearing action 1 frees both its keys, so 65 can then go to action 3.
		assertEquals(-1, im.findActionIndex(ActionType_Key, 65));
		assertEquals(-1, im.findActionIndex(ActionType_Key, 66));
		assertEquals(2, im.findActionIndex(ActionType_Mouse, 65));
		im.setActionIndex(3, ActionType_Key, 65);
		assertEquals(3, im.findActionIndex(ActionType_Key, 65));
		im.clearAllActions();
		// After clearAllActions an event for an unmapped input is dropped, not queued.
		im.addEvent(ActionType_Mouse, 65, 0);
		assertNull(im.getNextEvent());
	}

	@Test
	public void timedEventsDropQueuedReleaseAndWait5ms() {
		InputManager im = new InputManager();
		im.setActionIndex(1, ActionType_Key, 65);
		im.setActionIndex(2, ActionType_Key, 66);
		long old = System.currentTimeMillis() - 100;
		// These are over 5 ms old and ready at once; action 1's press removes its queued release,
		// so only action 2's release and action 1's press come out.
		im.addEvent(ActionType_Key, 66, EventType_released, old);
		im.addEvent(ActionType_Key, 65, EventType_released, old);
		im.addEvent(ActionType_Key, 65, EventType_pressed, old);
		assertEvent(im.getNextEvent(), 2, EventType_released, ActionType_Key);
		assertEvent(im.getNextEvent(), 1, EventType_pressed, ActionType_Key);
		assertNull(im.getNextEvent());
		long t = System.currentTimeMillis();
		im.addEvent(ActionType_Key, 65, EventType_pressed, t);
		while (im.getNextEvent() == null) ;
		assertTrue(System.currentTimeMillis() - t > 5);
		// an untimed event behind a held one waits too, until cleared
		im.addEvent(ActionType_Key, 65, EventType_pressed, t + 60000);
		im.addEvent(ActionType_Key, 66, EventType_pressed);
		assertNull(im.getNextEvent());
		// clearEvents empties the queue, held event included, so a new untimed event comes out at
		// once.
		im.clearEvents();
		im.addEvent(ActionType_Key, 66, EventType_pressed);
		assertEvent(im.getNextEvent(), 2, EventType_pressed, ActionType_Key);
	}
}
