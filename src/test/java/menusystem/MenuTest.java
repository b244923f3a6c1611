/*
 * Tests of Menu and MenuManager. The first test runs menus on a TestGame canvas, with keys mapped
 * to InputManager actions 10..15 and the mouse button to action 20. The manager's menu actions
 * 0..5 are up, down, left, right, escape and enter, tied to those actions by defineMenuAction.
 * key() presses through the canvas and hands the queued event to menus.handle in a second inGame
 * call. The other tests call Menu and MenuManager directly with hand-built InputEvents and check
 * selection, the current menu, cycle states, MenuEvents and drawn pixels.
 */
package menusystem;

import static org.junit.Assert.*;

import engine.GfxFont;
import engine.InputEvent;
import engine.InputManager;
import engine.TestGame;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;

import org.junit.Test;

public class MenuTest {
	/**
	 * The order matches the menu actions 0..5, which defineMenuAction ties to input actions
	 * 10..15.
	 */
	private static final int[] KEYS = { KeyEvent.VK_UP, KeyEvent.VK_DOWN, KeyEvent.VK_LEFT, KeyEvent.VK_RIGHT,
			KeyEvent.VK_ESCAPE, KeyEvent.VK_ENTER };
	private TestGame game;
	private InputManager input;
	private MenuManager menus;

	private static Menu menu(String name, MenuItem... items) {
		Menu m = new Menu(name);
		for (MenuItem i : items) m.addItem(i);
		return m;
	}

	/** a key press through the canvas, then handed on the way a game's doGameLogic does */
	private void key(int code) {
		// Both steps run inside inGame, so the key is queued and handled between frames, as in the
		// game loop.
		game.inGame(() -> game.keyPressed(new KeyEvent(game, KeyEvent.KEY_PRESSED, 0, 0, code, KeyEvent.CHAR_UNDEFINED)));
		// on Linux the event is timed and held 5 ms; inGame has waited a frame since
		game.inGame(() -> menus.handle(input.getNextEvent()));
	}

	@Test
	public void menusRunOnTheCanvasFromKeysAndMouse() throws Exception {
		game = new TestGame(200, 150);
		try {
			input = new InputManager();
			menus = new MenuManager("test");
			for (int i = 0; i < 6; i++) {
				input.setActionIndex(i + 10, InputManager.ActionType_Key, KEYS[i]);
				menus.defineMenuAction(i, i + 10);
			}
			input.setActionIndex(20, InputManager.ActionType_Mouse, MouseEvent.BUTTON1);
			// In these tests "go:" plus a name enters that menu, "goback" returns to the menu
			// before, and "cycle" steps through the given state strings.
			MenuItem go = new MenuItem("Options", "go:options", 100, 30);
			MenuItem sound = new MenuItem("Sound", "cycle", 100, 30, new String[] { "on", "off", "low" });
			MenuItem back = new MenuItem("Back", "goback", 100, 30);
			Menu main = menu("main", go, new MenuItem("Quit", "", 100, 30));
			Menu options = menu("options", sound, back);
			// items at x 50..150, y 35..65 and 75..105
			main.arrangeItems(-1, -1, 200, 150, 10);
			options.arrangeItems(-1, -1, 200, 150, 10);
			main.setBgColor(Color.BLUE);
			main.colorItems(new Color(100, 0, 0));
			main.setHighlightPower(40);
			menus.addMenu(main);
			menus.addMenu(options);
			game.inGame(() -> {
				game.setCurrentInputManager(input);
				menus.setMyCanvas(game);
			});
			BufferedImage shot = game.screen();
			assertEquals(Color.BLUE.getRGB(), shot.getRGB(5, 5));
			// Item 0 is selected from the start and is expected drawn in a lighter shade than the
			// unselected item below it.
			assertEquals(new Color(162, 102, 102).getRGB(), shot.getRGB(55, 40));
			assertEquals(new Color(100, 0, 0).getRGB(), shot.getRGB(55, 80));

			key(KeyEvent.VK_DOWN);
			assertEquals(1, main.getSelection());
			key(KeyEvent.VK_UP);
			// Up returns to item 0, Options, so enter opens the options menu and reports the
			// Options item as the event.
			key(KeyEvent.VK_ENTER);
			assertSame(options, game.getCurrentMenu());
			assertSame(go, menus.getEvent().item);
			key(KeyEvent.VK_RIGHT);
			assertEquals(1, sound.getState());
			key(KeyEvent.VK_LEFT);
			assertEquals(0, sound.getState());
			key(KeyEvent.VK_DOWN);
			// Down selects Back, item 1, whose enter returns to main; the event names the menu and
			// item it came from.
			key(KeyEvent.VK_ENTER);
			assertSame(main, game.getCurrentMenu());
			assertTrue(menus.isEventHappened());
			MenuEvent e = menus.getEvent();
			assertSame(options, e.menu);
			assertSame(back, e.item);
			assertEquals(1, e.itemNr);

			key(KeyEvent.VK_DOWN);
			game.inGame(() -> {
				// (100,50) lies in the first item, y 35..65, so the click both selects item 0 and
				// activates it, opening options.
				game.mousePressed(new MouseEvent(game, MouseEvent.MOUSE_PRESSED, 0, 0, 100, 50, 1, false, MouseEvent.BUTTON1));
				menus.handle(input.getNextEvent());
			});
			assertSame(options, game.getCurrentMenu());
			assertEquals(0, main.getSelection());
			assertSame(main, menus.getEvent().menu);
			assertEquals(0, menus.getEvent().itemNr);
			key(KeyEvent.VK_ESCAPE);
			assertSame(main, game.getCurrentMenu());

			game.inGame(() -> menus.setActive(false));
			// An inactive manager takes its menu off the canvas and ignores keys, so the selection
			// stays at 0.
			assertNull(game.getCurrentMenu());
			key(KeyEvent.VK_DOWN);
			assertEquals(0, main.getSelection());
			game.inGame(() -> menus.setActive(true));
			assertSame(main, game.getCurrentMenu());
		} finally {
			game.close();
		}
	}

	@Test
	public void navigationFollowsScreenPositionAndWraps() {
		MenuItem[] it = new MenuItem[4];
		for (int i = 0; i < 4; i++) {
			it[i] = new MenuItem("i" + i, "", 40, 20);
			// list order: top left, bottom left, top right, bottom right
			it[i].setX(i / 2 * 60);
			it[i].setY(i % 2 * 40);
		}
		Menu m = menu("m", it);
		// Items: i0 at (0,0), i1 at (0,40), i2 at (60,0), i3 at (60,40); from 0, right gives 2,
		// right again wraps to 0, up wraps to 1, down wraps to 0, left wraps to 2, down 3, left 1,
		// up 0.
		int[] expected = { 2, 0, 1, 0, 2, 3, 1, 0 };
		for (int i = 0; i < expected.length; i++) {
			switch ("RRUDLDLU".charAt(i)) {
			case 'R': m.navigateRight(); break;
			case 'L': m.navigateLeft(); break;
			case 'U': m.navigateUp(); break;
			default: m.navigateDown();
			}
			assertEquals("step " + i, expected[i], m.getSelection());
		}
		m.setSelection(5);
		// Selections wrap by the item count: 5 of 4 gives 1, -1 gives 3, -4 gives 0.
		assertEquals(1, m.getSelection());
		m.setSelection(-1);
		assertEquals(3, m.getSelection());
		m.setSelection(-4);
		assertEquals(0, m.getSelection());
		m.setSelection(3);
		m.delItem(3);
		// Deleting the selected last item moves the selection onto the new last item.
		assertEquals("i2", m.getSelectionName());
	}

	private static void press(MenuManager menus, int action) {
		// Only Action is set; the action numbers are the input actions 10..15, so 12 is left, 13
		// right, 14 escape and 15 enter.
		InputEvent e = new InputEvent();
		e.Action = action;
		menus.handle(e);
	}

	@Test
	public void historyKeepsItsRootAndCycleWrapsBothWays() {
		MenuItem sound = new MenuItem("Sound", "cycle", 10, 10, new String[] { "on", "off", "low" });
		Menu main = menu("main", new MenuItem("Options", "go:options", 10, 10), new MenuItem("Back", "goback", 10, 10),
				new MenuItem("Lost", "go:nowhere", 10, 10));
		Menu options = menu("options", sound);
		MenuManager menus = new MenuManager("m");
		for (int i = 0; i < 6; i++) menus.defineMenuAction(i, i + 10);
		menus.addMenu(main);
		menus.addMenu(options);
		// Escape in the first menu leaves it current, and so does Back below.
		press(menus, 14);
		main.setSelection(1);
		press(menus, 15);
		assertSame(main, menus.getCurrentMenu());
		// a menu that was never added is not entered
		main.setSelection(2);
		press(menus, 15);
		assertSame(main, menus.getCurrentMenu());
		// a click lands on the item where it is drawn, shifted by the menu's origin
		main.setOriginX(100);
		InputEvent click = new InputEvent();
		click.Type = InputManager.ActionType_Mouse;
		click.x = 105;
		click.y = 5;
		// The items were never arranged, so Options sits at 0,0 and is 10x10; with the origin at x
		// 100, the click at (105,5) hits it.
		menus.handle(click);
		assertSame(options, menus.getCurrentMenu());
		press(menus, 12);
		// Left from state 0 wraps to 2, "low"; right from 2 wraps to 0; enter advances the cycle
		// to 1.
		assertEquals(2, sound.getState());
		press(menus, 13);
		assertEquals(0, sound.getState());
		press(menus, 15);
		assertEquals(1, sound.getState());
		press(menus, 14);
		press(menus, 14);
		assertSame(main, menus.getCurrentMenu());
	}

	private static BufferedImage filled(Color c, int w, int h) {
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
		Graphics g = img.getGraphics();
		g.setColor(c);
		g.fillRect(0, 0, w, h);
		return img;
	}

	@Test
	public void zoomedBackgroundItemImagesAndGfxFontDrawAtTheOrigin() {
		MenuItem sel = new MenuItem("W", "", 40, 20);
		Menu m = menu("m", sel, new MenuItem("W", "", 40, 20));
		m.arrangeItems(20, 20, 0, 0, 20);
		m.setBgImage(filled(Color.RED, 10, 10));
		m.setBgImageZoom(true);
		m.setOriginX(100);
		m.setOriginY(50);
		// The second image is expected on the selected item: magenta on item 0 at (120,70), blue
		// on item 1 down to (159,129).
		m.styleItems(filled(Color.BLUE, 4, 4), filled(Color.MAGENTA, 4, 4));
		GfxFont gfx = new GfxFont();
		gfx.generate(new Font(Font.SANS_SERIF, Font.BOLD, 16), Color.GREEN, 0);
		// Giving null for the image leaves the item images as they were, as the pixels checked
		// below show, and sets only the font.
		m.styleItems(null, gfx);
		BufferedImage out = new BufferedImage(400, 300, BufferedImage.TYPE_INT_ARGB);
		m.draw(out.getGraphics(), 200, 100);
		// Zoomed, the 10x10 red image fills the whole 200x100 area at the origin, pixels 100..299
		// by 50..149, and nothing outside it.
		assertEquals(Color.RED.getRGB(), out.getRGB(100, 50));
		assertEquals(Color.RED.getRGB(), out.getRGB(299, 149));
		assertEquals(0, out.getRGB(99, 49));
		assertEquals(0, out.getRGB(300, 150));
		// items at 120,70 and 120,110 on screen, 40 by 20
		assertEquals(Color.MAGENTA.getRGB(), out.getRGB(120, 70));
		assertEquals(Color.BLUE.getRGB(), out.getRGB(159, 129));
		int green = 0;
		for (int x = 100; x < 300; x++)
			for (int y = 50; y < 150; y++)
				if (out.getRGB(x, y) == Color.GREEN.getRGB()) {
					// The gfx-font text may fall only inside the first item's box, 120..159 by
					// 70..89.
					assertTrue(x > 120 && x < 160 && y > 70 && y < 90);
					green++;
				}
		assertTrue(green > 0);
		// a new image at the same size is zoomed too
		m.setBgImage(filled(Color.CYAN, 10, 10));
		m.draw(out.getGraphics(), 200, 100);
		assertEquals(Color.CYAN.getRGB(), out.getRGB(299, 149));
	}
}
