/*
 * Runs a small demo on GameCanvas: a main and options menu, and a walled map where a red player
 * figure walks and jumps. doInits binds keys and the left mouse button to action numbers, builds
 * both menus and makes the click tone, so it must run before doGameLogic, which reads those
 * fields. doGameLogic drains the input queue each step: with no current map, events drive the
 * menus; otherwise Escape leaves the map and other events go to the map's controllers. startMap
 * paints the tiles and player frames in code and makes the map current.
 */
import engine.GameCanvas;
import engine.InputEvent;
import engine.InputManager;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.swing.SwingUtilities;

import mapsystem.ActionObject;
import mapsystem.Map;
import mapsystem.ObjectAnimation;
import mapsystem.ObjectController;
import mapsystem.ObjectModel;
import menusystem.Menu;
import menusystem.MenuItem;
import menusystem.MenuManager;
import soundsystem.Sound;

/**
 * The example game: a menu (Start, Options, Quit) and a small map with a player who walks with
 * the arrow keys and jumps with up. Escape goes back to the menu. Art and sound are made in code.
 */
public class ExampleGame extends GameCanvas {
	/**
	 * Action numbers 0 to 5 follow the order of the keys array in doInits, whose loop binds index
	 * i to keys[i]; reordering either breaks the binding.
	 */
	static final int LEFT = 0, RIGHT = 1, UP = 2, DOWN = 3, ENTER = 4, ESCAPE = 5, CLICK = 6;
	static final int TILE = 32;

	private InputManager input;
	private MenuManager menus;
	private Map map;
	private Sound tone;
	private MenuItem sound;

	public static void main(String[] args) {
		new ExampleGame();
	}

	public ExampleGame() {
		super(640, 480, "Example game");
	}

	/** The player: walks while an arrow key is held, jumps on up, falls until it stands. */
	public static class Player extends ObjectController {
		public void handle() {
			// Standing with a speed that isn't upward (>= 0) resets the jump, so a jump whose
			// negative speed was just set isn't reset on its own first step.
			if (!isStandingOnFloor()) accelerateY(6, 0.5);
			else if (getSpeedY() >= 0) resetJump();
			// ActionObject.setAnimation ignores the number already shown, so setting it each step
			// doesn't restart the animation.
			getObject().setAnimation(getSpeedX() == 0 ? "stand" : "walk");
		}

		public void sendInputEvent(InputEvent ev) {
			if (ev.Action == LEFT || ev.Action == RIGHT) {
				// Pressing sets -3 or 3 pixels per step, and releasing either arrow stops
				// horizontal motion.
				setSpeedX(ev.Event == InputManager.EventType_released ? 0 : (ev.Action == LEFT ? -3 : 3));
			}
			// Only a press jumps, and only when doJump allows it; a negative speed moves up on
			// screen.
			if (ev.Action == UP && ev.Event == InputManager.EventType_pressed && doJump(6, 96)) setSpeedY(-6);
		}

		public void kill() {
		}

		public void sendCollision(int modelNr, int animNr, int pixelmask, int lastGroup, int group) {
		}

		public void sendCollision(ActionObject other, int pixelmask) {
		}
	}

	public void doInits() {
		input = new InputManager();
		int[] keys = {KeyEvent.VK_LEFT, KeyEvent.VK_RIGHT, KeyEvent.VK_UP, KeyEvent.VK_DOWN, KeyEvent.VK_ENTER, KeyEvent.VK_ESCAPE};
		for (int i = 0; i < keys.length; i++) input.setActionIndex(i, InputManager.ActionType_Key, keys[i]);
		input.setActionIndex(CLICK, InputManager.ActionType_Mouse, MouseEvent.BUTTON1);
		setCurrentInputManager(input);

		Menu main = new Menu("main");
		main.addItem(new MenuItem("Start", "", 200, 40));
		main.addItem(new MenuItem("Options", "go:options", 200, 40));
		main.addItem(new MenuItem("Quit", "", 200, 40));
		Menu options = new Menu("options");
		// State 0 is "on"; doGameLogic plays the tone only in that state.
		sound = new MenuItem("Sound", "cycle", 200, 40, new String[] {"on", "off"});
		options.addItem(sound);
		options.addItem(new MenuItem("Back", "goback", 200, 40));
		menus = new MenuManager("example");
		for (Menu menu : new Menu[] {main, options}) {
			menu.setBgColor(new Color(20, 20, 60));
			menu.arrangeItems(-1, -1, getWidth(), getHeight(), 20);
			menu.styleItems(new Color(60, 90, 160), 40, 120, new Font(Font.SANS_SERIF, Font.BOLD, 18));
			menus.addMenu(menu);
		}
		menus.defineMenuAction(MenuManager.MenuAction_up, UP);
		menus.defineMenuAction(MenuManager.MenuAction_down, DOWN);
		menus.defineMenuAction(MenuManager.MenuAction_left, LEFT);
		menus.defineMenuAction(MenuManager.MenuAction_right, RIGHT);
		menus.defineMenuAction(MenuManager.MenuAction_back, ESCAPE);
		menus.defineMenuAction(MenuManager.MenuAction_enter, ENTER);
		menus.setMyCanvas(this);

		tone = makeTone();
		setDrawFps(true);
	}

	public void doGameLogic() {
		for (InputEvent ev = input.getNextEvent(); ev != null; ev = input.getNextEvent()) {
			// A null current map means the menus are showing.
			if (getCurrentMap() == null) {
				menus.handle(ev);
				if (menus.isEventHappened()) {
					if (sound.getState() == 0) tone.play();
					String item = menus.getEvent().item.getName();
					if (item.equals("Start")) startMap();
					if (item.equals("Quit")) stopGame();
				}
			} else if (ev.Action == ESCAPE) {
				// Clearing the map sends the next events to the menus; Start builds a fresh map.
				setCurrentMap(null);
				menus.setActive(true);
			} else {
				map.sendInputEvent(ev);
			}
		}
	}

	public void drawOnTop(Graphics g) {
	}

	/** a fresh map: walls left and right, a floor, a platform and an animated tile */
	private void startMap() {
		// One row of five tiles, so icon numbers 0 to 4 match the colour indices: sky, wall,
		// floor, yellow, orange.
		BufferedImage icons = new BufferedImage(5 * TILE, TILE, BufferedImage.TYPE_INT_ARGB);
		Graphics g = icons.getGraphics();
		Color[] colors = {new Color(120, 170, 230), Color.DARK_GRAY, new Color(120, 80, 40), Color.YELLOW, Color.ORANGE};
		for (int i = 0; i < colors.length; i++) {
			g.setColor(colors[i]);
			g.fillRect(i * TILE, 0, TILE, TILE);
		}
		map = new Map(20, 15, 1, TILE);
		map.addIconSet(icons);
		for (int x = 0; x < 20; x++) {
			for (int y = 0; y < 15; y++) {
				// Solid tiles are columns 0 and 19, floor row 14 and a platform in row 10 for x 7
				// to 11; group 1 makes mapCollision report them, group 0 stays passable.
				boolean solid = x == 0 || x == 19 || y == 14 || (y == 10 && x > 6 && x < 12);
				map.getTile(x, y, 0).setIconNr(solid ? (y == 14 ? 2 : 1) : 0);
				map.getTile(x, y, 0).setCollisionGroup(solid ? 1 : 0);
			}
		}
		// The tile above the platform steps from icon 3 to icon 4 (first icon plus one frame),
		// each shown for 15 calls.
		map.getTile(9, 9, 0).setIconNr(3);
		map.getTile(9, 9, 0).setFrames(1);
		map.getTile(9, 9, 0).setFrameTime(15);

		BufferedImage frames = new BufferedImage(2 * TILE, TILE, BufferedImage.TYPE_INT_ARGB);
		g = frames.getGraphics();
		for (int i = 0; i < 2; i++) {
			g.setColor(Color.RED);
			// Frame 1 is 2 pixels shorter but still ends at y 32 (6 + 26), so the walk bobs
			// without lifting the feet.
			g.fillRect(i * TILE + 6, 4 + i * 2, 20, 28 - i * 2);
			g.setColor(Color.WHITE);
			g.fillRect(i * TILE + 16, 8 + i * 2, 6, 6);
		}
		ObjectModel model = new ObjectModel("player");
		model.setFrameSize(TILE);
		model.setFrameImage(frames);
		model.addAnimation(new ObjectAnimation("stand", 0, 0, 100));
		model.addAnimation(new ObjectAnimation("walk", 0, 1, 8));
		// ActionObject builds the controller by reflection from this name, so Player must stay a
		// public static class with a no-argument constructor.
		model.setControllerClass(Player.class.getName());
		// Player starts at pixel (96, 160) on layer 0.
		map.addActionObject(new ActionObject(model, 3 * TILE, 5 * TILE, 0));

		menus.setActive(false);
		setCurrentMap(map);
	}

	/** the game loop, then the window closes once the loop has ended */
	public void run() {
		super.run();
		SwingUtilities.getWindowAncestor(this).dispose();
	}

	/** a 440 Hz tone of a tenth of a second, as a WAV file in memory */
	private static Sound makeTone() {
		try {
			AudioFormat format = new AudioFormat(22050, 16, 1, true, false);
			// 2205 samples are a tenth of a second at 22050 Hz, two bytes per 16-bit sample.
			byte[] pcm = new byte[2205 * 2];
			for (int i = 0; i < pcm.length / 2; i++) {
				short s = (short) (Math.sin(2 * Math.PI * 440 * i / 22050.0) * 8000);
				// Low byte first, as the format is little-endian.
				pcm[2 * i] = (byte) s;
				pcm[2 * i + 1] = (byte) (s >> 8);
			}
			ByteArrayOutputStream wav = new ByteArrayOutputStream();
			// The stream length is given in sample frames: 4410 bytes / 2 = 2205.
			AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(pcm), format, pcm.length / 2), AudioFileFormat.Type.WAVE, wav);
			return new Sound(new ByteArrayInputStream(wav.toByteArray()));
		} catch (Exception ex) {
			throw new IllegalStateException(ex);
		}
	}
}
