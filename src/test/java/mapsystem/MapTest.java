/*
 * Tests of the map system on small hand-built maps. map() builds a 10x6 two-layer map with a floor
 * and a wall, and model() and place() put objects with the Player controller on it. step()
 * advances the map by drawing frames into an offscreen image. Some tests run a TestGame and feed
 * key events through an InputManager into the map, reading positions inside inGame so they are
 * seen between frames. The others call drawMap directly and check positions, speeds and the
 * messages each Player recorded in told. Map.setDownScale is static state, so the last test puts
 * it back to 1 in a finally.
 */
package mapsystem;

import static org.junit.Assert.*;

import engine.InputEvent;
import engine.InputManager;
import engine.TestGame;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.junit.Test;

public class MapTest {
	/**
	 * Icon numbers index this array through strip: 0 is transparent, 1 blue for the floor and
	 * wall, 2 green and 3 yellow for the animated tile, 4 red for the mask icon.
	 */
	static final Color[] ICONS = {new Color(0, 0, 0, 0), Color.BLUE, Color.GREEN, Color.YELLOW, Color.RED};

	/** A controller of the game's own: with gravity it falls, the arrow keys move it and up jumps; it records what it is told. */
	public static class Player extends ObjectController {
		public final List<String> told = new ArrayList<String>();
		public boolean gravity;

		/**
		 * With gravity off nothing is done, so objects the tests move by setSpeedX keep their
		 * speed. Off the floor it keeps accelerating downward; on the floor and not rising, it
		 * resets the jump so that up can jump again.
		 */
		public void handle() {
			if (gravity) {
				if (!isStandingOnFloor()) accelerateY(4, 1);
				else if (getSpeedY() >= 0) resetJump();
			}
		}

		public void kill() {
			told.add("kill");
		}

		public void sendCollision(int nr, int anim, int mask, int last, int group) {
			// Kept as "map mask last>group": the wall tests expect "map 2 0>1" when moving right
			// from empty space into a group 1 tile.
			told.add("map " + mask + " " + last + ">" + group);
		}

		/**
		 * In the tests a contact on the receiving object's right side arrives as mask 2 and on its
		 * left as 8; for example, the player moving left into the box hears "box 8" and the box
		 * hears "player 2".
		 */
		public void sendCollision(ActionObject other, int mask) {
			told.add(other.getModel().getName() + " " + mask);
		}

		public void sendInputEvent(InputEvent ev) {
			if (!gravity) return;
			// Actions 0 and 1 are left and right: on Event 0, 0*4-2 gives -2 and 1*4-2 gives +2;
			// any other Event stops the object.
			if (ev.Action < 2) setSpeedX(ev.Event == 0 ? ev.Action * 4 - 2 : 0);
			// Action 2 is up: only on Event 0 and only when doJump allows it does the speed turn
			// upward.
			if (ev.Action == 2 && ev.Event == 0 && doJump(4, 40)) setSpeedY(-4);
		}
	}

	/**
	 * One 16x16 square per colour, left to right, so square i of the image has colour i, whether
	 * it is used as an icon set or as object frames.
	 */
	static BufferedImage strip(Color... colors) {
		BufferedImage img = new BufferedImage(16 * colors.length, 16, BufferedImage.TYPE_INT_ARGB);
		Graphics g = img.getGraphics();
		for (int i = 0; i < colors.length; i++) {
			g.setColor(colors[i]);
			g.fillRect(16 * i, 0, 16, 16);
		}
		return img;
	}

	/** 10x6 tiles of 16 on two layers: a floor in row 5 and a wall in column 9, both group 1 */
	static Map map() {
		// 10 by 6 tiles of 16 pixels gives 160x96 pixels, the size both step and the TestGame
		// draw.
		Map map = new Map(10, 6, 2, 16);
		map.addIconSet(strip(ICONS));
		for (int i = 0; i < 10; i++) {
			// For i 0..5 this is the wall tile (9, i); for 6..9 it is (i, 5) in the floor row,
			// which the next lines set anyway.
			Tile tile = map.getTile(i < 6 ? 9 : i, i < 6 ? i : 5, 0);
			map.getTile(i, 5, 0).setCollisionGroup(1);
			map.getTile(i, 5, 0).setIconNr(1);
			tile.setCollisionGroup(1);
			tile.setIconNr(1);
		}
		return map;
	}

	/**
	 * The two-square frame image yields frames 0 white and 1 gray; the handle-mode test expects
	 * "walk" to be animation 1 and to reach frame 1.
	 */
	static ObjectModel model(String name, int handleMode) {
		ObjectModel model = new ObjectModel(name);
		model.setControllerClass(Player.class.getName());
		model.setFrameImage(strip(Color.WHITE, Color.GRAY));
		model.addAnimation(new ObjectAnimation("stand", 0, 0, 100));
		model.addAnimation(new ObjectAnimation("walk", 0, 1, 0));
		model.setHandleMode(handleMode);
		return model;
	}

	/**
	 * The model names Player as its controller class, so the controller the object makes can be
	 * cast back to Player.
	 */
	static Player place(Map map, String name, int x, int y, int handleMode) {
		ActionObject obj = new ActionObject(model(name, handleMode), x, y, 0);
		map.addActionObject(obj);
		return (Player) obj.getController();
	}

	/**
	 * Each drawMap call counts as one frame; the tests rely on it also moving the objects, as one
	 * step(map, 1) is enough to see a move.
	 */
	static BufferedImage step(Map map, int frames) {
		BufferedImage img = new BufferedImage(160, 96, BufferedImage.TYPE_INT_ARGB);
		for (int i = 0; i < frames; i++) map.drawMap(img.getGraphics(), 0, 0, 160, 96);
		return img;
	}

	@Test
	public void gameShowsAScrolledMapWithAnimatedTilesAndMaskIcons() throws Exception {
		final Map map = map();
		Tile animated = map.getTile(1, 1, 0);
		animated.setIconNr(2);
		animated.setFrames(1);
		animated.setFrameTime(0);
		map.getTile(3, 1, 1).setMaskIconNr(4);
		map.addActionObject(new ActionObject(model("under mask", 0), 56, 32, 1));
		final TestGame game = new TestGame(160, 96);
		try {
			game.inGame(() -> {
				game.setCurrentMap(map);
				game.setMapX(16);
				game.setMapY(16);
			});
			// Scrolled by 16, screen (130,10) is map (146,26), wall tile (9,1); (10,70) is map
			// (26,86), floor tile (1,5); (40,8) is map (56,24), tile (3,1), whose layer 1 mask
			// icon 4 is expected red over the object there.
			BufferedImage shot = game.screen();
			assertEquals(Color.BLUE.getRGB(), shot.getRGB(130, 10));
			assertEquals(Color.BLUE.getRGB(), shot.getRGB(10, 70));
			assertEquals(Color.RED.getRGB(), shot.getRGB(40, 8));
			boolean green = false, yellow = false;
			// Screen (8,8) is map (24,24), the animated tile (1,1); up to 20 screenshots are taken
			// until both of its colours have been seen.
			for (int i = 0; i < 20 && !(green && yellow); i++, shot = game.screen()) {
				green |= shot.getRGB(8, 8) == Color.GREEN.getRGB();
				yellow |= shot.getRGB(8, 8) == Color.YELLOW.getRGB();
			}
			assertTrue(green && yellow);
		} finally {
			game.close();
		}
	}

	@Test
	public void gameMovesItsObjectsByKeysIntoFloorWallsAndEachOther() throws Exception {
		final Map map = map();
		final Player player = place(map, "player", 56, 40, 0);
		player.gravity = true;
		Player box = place(map, "box", 24, 80, 0);
		final InputManager input = new InputManager();
		input.setActionIndex(0, 0, KeyEvent.VK_LEFT);
		input.setActionIndex(1, 0, KeyEvent.VK_RIGHT);
		input.setActionIndex(2, 0, KeyEvent.VK_UP);
		final TestGame game = new TestGame(160, 96);
		try {
			game.inGame(() -> {
				game.setCurrentInputManager(input);
				game.setCurrentMap(map);
			});
			game.waitFrames(30);
			// After 30 frames the player has fallen from y 40 onto the floor row and is expected
			// to rest at y 80, the box's height.
			assertEquals(80, player.getObject().getY());
			assertTrue(player.isStandingOnFloor());
			key(game, input, map, KeyEvent.VK_LEFT);
			assertTrue(player.told.contains("box 8"));
			assertTrue(box.told.contains("player 2"));
			// read between frames: within one, a blocked move steps in and back
			game.inGame(() -> assertEquals(40, player.getObject().getX()));
			key(game, input, map, KeyEvent.VK_RIGHT);
			assertTrue(player.told.contains("map 2 0>1"));
			// From 40 to 136 is 96 pixels, 48 frames at speed 2, within the 60 that key waits.
			game.inGame(() -> assertEquals(136, player.getObject().getX()));
			key(game, input, map, KeyEvent.VK_UP);
			assertTrue(player.told.toString(), player.getObject().getY() < 80);
			game.waitFrames(60);
			assertEquals(80, player.getObject().getY());
		} finally {
			game.close();
		}
	}

	/**
	 * No release is sent, so each direction key leaves its speed in place until the next key
	 * changes it.
	 */
	static void key(TestGame game, InputManager input, final Map map, int code) throws Exception {
		game.keyPressed(new KeyEvent(game, KeyEvent.KEY_PRESSED, 0, 0, code, KeyEvent.CHAR_UNDEFINED));
		// Gives the key time to reach the InputManager before its queue is drained.
		Thread.sleep(10);
		game.inGame(() -> {
			// Every queued event goes to the map, which passes it on to its objects' controllers.
			for (InputEvent ev = input.getNextEvent(); ev != null; ev = input.getNextEvent()) map.sendInputEvent(ev);
		});
		// After up only 4 frames pass, so the jump is still in the air when y is checked;
		// otherwise 60 frames let a move run into its obstacle.
		game.waitFrames(code == KeyEvent.VK_UP ? 4 : 60);
	}

	@Test
	public void pathsLeadAroundWallsBetweenTilesAndObjects() {
		Map map = map();
		// Column 4 is now blocked in rows 0..3 and row 5 is floor, so the only way from column 2
		// to 6 is through tile (4,4).
		for (int y = 0; y < 4; y++) map.getTile(4, y, 0).setCollisionGroup(1);
		Pathfinder finder = new Pathfinder(map, new int[] {1}, 10);
		LinkedList path = finder.findPath_BreadthFirst(2, 1, 6, 1, 0);
		Node last = new Node(2, 1);
		boolean under = false;
		for (Object o : path) {
			Node node = (Node) o;
			assertEquals(0, map.getTile(node.x, node.y, 0).getCollisionGroup());
			// Each step changes x and y by at most one, so diagonal steps are allowed.
			assertTrue(Math.abs(node.x - last.x) <= 1 && Math.abs(node.y - last.y) <= 1);
			under |= node.x == 4 && node.y == 4;
			last = node;
		}
		assertTrue(under);
		assertEquals(6, last.x);
		assertEquals(1, last.y);
		// The goal (4,0) is itself a blocked tile, so no path is expected.
		assertNull(finder.findPath_BreadthFirst(2, 1, 4, 0, 0));
		ActionObject from = new ActionObject(model("from", 0), 24, 32, 0);
		ActionObject to = new ActionObject(model("to", 0), 120, 48, 0);
		Node goal = (Node) finder.findPath_BreadthFirst(from, to).getLast();
		// The object at x 120 lies in column 7 (120/16 = 7.5); its expected row is 2 for y 48.
		assertEquals(7, goal.x);
		assertEquals(2, goal.y);
		// a path handed out earlier outlives later searches
		assertSame(last, path.getLast());
	}

	@Test
	public void speedsDivideOnceAndAimingAtTheOwnSpotStops() {
		Player p = new Player();
		p.setSpeedX(10);
		p.setSpeedY(10);
		p.accelerateX(2, 1);
		p.accelerateY(2, 1);
		p.divideSpeedX(2);
		p.divideSpeedY(2);
		p.calculateSpeeds();
		assertEquals(4.5, p.getSpeedX(), 0);
		assertEquals(4.5, p.getSpeedY(), 0);
		p.setX(5);
		p.setY(5);
		// Aiming at the point the object is already on is expected to leave both speeds at 0.
		p.moveIntoDirection(5, 5, 3);
		assertEquals(0, p.getSpeedX(), 0);
		assertEquals(0, p.getSpeedY(), 0);
	}

	@Test
	public void framesAreCutFromWholeSquaresOnly() {
		BufferedImage img = new BufferedImage(40, 32, BufferedImage.TYPE_INT_ARGB);
		img.getGraphics().drawImage(strip(Color.RED, Color.GREEN), 0, 16, null);
		ObjectModel model = new ObjectModel("m");
		model.setFrameImage(img);
		// Only whole 16-pixel squares count: 40 wide gives 2 columns, with 8 pixels dropped, and
		// 32 high gives 2 rows, so 4 frames.
		assertEquals(4, model.countFrames());
		// The strip was drawn at y 16, so its red and green squares are frames 2 and 3 of the
		// second row.
		assertEquals(Color.RED.getRGB(), ((BufferedImage) model.getFrame(2)).getRGB(0, 0));
		assertEquals(Color.GREEN.getRGB(), ((BufferedImage) model.getFrame(3)).getRGB(0, 0));
	}

	@Test
	public void collisionAreasGroupsHotSpotAndFloors() {
		Map map = map();
		Tile half = map.getTile(2, 2, 0);
		half.setCollisionGroup(3);
		// Tile (2,2) covers pixels 32..47 both ways; the area 0,8,16,8 leaves only rows 40..47
		// solid, so y 36 misses and y 44 hits group 3.
		half.setCollisionArea(0, 8, 16, 8);
		assertEquals(0, map.mapCollision(40, 36, 0));
		assertEquals(3, map.mapCollision(40, 44, 0));
		assertEquals(1, map.mapCollision(0, 80, 0));
		// Points outside the map, left of x 0 or at y 96 and below, are expected to hit nothing.
		assertEquals(0, map.mapCollision(-1, 80, 0));
		assertEquals(0, map.mapCollision(40, 96, 0));
		ObjectModel centred = model("centred", 0);
		centred.setHotSpot(ObjectModel.HotSpot_MidMid);
		// Centred at 40,40, the 16x16 frame spans 32..47 and the 8x8 area 36..43, so x 35 misses
		// and (36,43) hits object 0, the first one added, but only on layer 0.
		centred.setCollisionArea(4, 4, 8, 8);
		map.addActionObject(new ActionObject(centred, 40, 40, 0));
		assertEquals(-1, map.ObjectCollision(35, 40, 0));
		assertEquals(0, map.ObjectCollision(36, 43, 0));
		assertEquals(-1, map.ObjectCollision(36, 43, 1));

		Player floor = place(map, "floor", 120, 80, 0);
		// One pixel above the floor at y 80, so it is not standing.
		Player air = place(map, "air", 24, 79, 0);
		Player platform = place(map, "platform", 80, 60, 0);
		// 16 pixels, one object height, above the platform, so it stands on it until the platform
		// stops being solid.
		Player onPlatform = place(map, "on", 88, 44, 0);
		assertTrue(floor.isStandingOnFloor());
		assertFalse(air.isStandingOnFloor());
		assertSame(platform.getObject(), onPlatform.getObjectStandingOn());
		assertTrue(onPlatform.isStandingOnFloor());
		platform.setSolid(false);
		assertFalse(onPlatform.isStandingOnFloor());
	}

	@Test
	public void wallsBounceTellTheSideAndFreeOrKillStuckObjects() {
		Map map = map();
		Player bouncing = place(map, "bouncing", 136, 80, 0);
		bouncing.setSpeedX(4);
		bouncing.setBounce(0.5);
		Player freed = place(map, "freed", 40, 88, 0);
		Player dying = place(map, "dying", 72, 88, 0);
		dying.setWallStuckHandling(ObjectController.WallStuckHandling_death);
		Player staying = place(map, "staying", 104, 88, 0);
		staying.setWallStuckHandling(ObjectController.WallStuckHandling_nothing);
		step(map, 1);
		assertEquals(136, bouncing.getObject().getX());
		// Hitting the wall at speed 4 with bounce 0.5 leaves it at 136 with speed -4*0.5 = -2.
		assertEquals(-2, bouncing.getSpeedX(), 0);
		assertEquals("[map 2 0>1]", bouncing.told.toString());
		// Placed at y 88, inside the floor row 80..95, the default handling is expected to push it
		// up to 80.
		assertEquals(80, freed.getObject().getY());
		assertTrue(dying.told.contains("kill"));
		// The killed object is also gone from the map, so nothing is found at its place.
		assertEquals(-1, map.ObjectCollision(72, 80, 0));
		assertEquals(88, staying.getObject().getY());
	}

	@Test
	public void objectsTellEachOtherAndOnlySolidOnesBlock() {
		Map map = map();
		Player a = place(map, "a", 40, 40, 0);
		a.setSpeedX(4);
		a.setFilterObjectCollisions(true);
		// 17 apart and heading at each other at speed 4, so in one frame both would overlap, and
		// both are expected back at their start.
		Player b = place(map, "b", 57, 40, 0);
		b.setSpeedX(-4);
		Player walker = place(map, "walker", 84, 20, 0);
		walker.setSpeedX(4);
		Player coin = place(map, "coin", 100, 20, 0);
		coin.setSolid(false);
		step(map, 1);
		assertEquals("[b 2]", a.told.toString());
		// a filters its object collisions and hears of b once; b, not filtering, hears of a twice.
		assertEquals("[a 8, a 8]", b.told.toString());
		assertEquals(40, a.getObject().getX());
		assertEquals(57, b.getObject().getX());
		assertEquals("[walker 8]", coin.told.toString());
		assertEquals("[coin 2]", walker.told.toString());
		// The coin is not solid, so the walker passes it, moving from 84 to 88, and both are still
		// told.
		assertEquals(88, walker.getObject().getX());
	}

	@Test
	public void handleModesTransportersAndDownscaledDrawing() {
		Map map = map();
		// Objects at x 300 lie right of the 160-pixel screen.
		Player always = place(map, "always", 300, 40, ObjectModel.Handle_always);
		Player showing = place(map, "showing", 300, 10, ObjectModel.Handle_whileShowing);
		Player reset = place(map, "reset", 150, 40, ObjectModel.Handle_reset);
		Player killed = place(map, "killed", 300, 60, ObjectModel.Handle_killWhenNotShowing);
		for (Player p : new Player[] {always, showing, reset}) p.setSpeedX(-4);
		// Moving 20 takes reset from 150 to 170, off screen, and the next step is expected to put
		// it back at its start, 150.
		reset.setSpeedX(20);
		Player transporter = place(map, "transporter", 40, 60, 0);
		transporter.setTransporter(true);
		transporter.setSpeedX(2);
		Player rider = place(map, "rider", 40, 44, 0);
		rider.getObject().setAnimation("walk");
		// An unknown animation name is expected to leave "walk" in place.
		rider.getObject().setAnimation("fly");
		assertEquals(1, rider.getObject().getAnimationNr());
		step(map, 1);
		assertEquals(296, always.getObject().getX());
		assertEquals(300, showing.getObject().getX());
		assertEquals(170, reset.getObject().getX());
		assertEquals("[kill]", killed.told.toString());
		assertEquals(-1, map.ObjectCollision(300, 50, 0));
		// The transporter at speed 2 is expected to carry the rider standing 16 pixels above it:
		// 40, 42, 44.
		assertEquals(42, rider.getObject().getX());
		step(map, 1);
		assertEquals(150, reset.getObject().getX());
		assertEquals(44, rider.getObject().getX());
		assertEquals(1, rider.getObject().getCurrentFrame());

		Map.setDownScale(2);
		try {
			int painted = 0;
			for (int i = 0; i < 4; i++, Map.nextDownScaleFrame()) {
				// The pixel at (0,80) is floor and is painted only in the frames that downscaling
				// draws: 2 of 4 with a scale of 2.
				if (step(map, 1).getRGB(0, 80) != 0) painted++;
			}
			assertEquals(2, painted);
			// The rider moved 2 in each of the 4 frames, 44 to 52, so objects are expected to move
			// even in frames that are not drawn.
			assertEquals(52, rider.getObject().getX());
		} finally {
			Map.setDownScale(1);
		}
	}
}
