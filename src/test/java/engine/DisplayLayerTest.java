/*
 * Checks through real screen captures how a TestGame composes its display layers. A map and menu
 * set on the game appear as layers, and hidden and half transparent layers are drawn as set.
 * Layers are found by index and by name, and clearing them leaves the system screen. Each change
 * runs through inGame, so it happens on the game's thread at least two frames before the capture.
 * Each test closes its game in a finally block so no window outlives it.
 */
package engine;

import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;

import mapsystem.Map;
import menusystem.Menu;

import org.junit.Test;

public class DisplayLayerTest {

	/**
	 * Makes a square of one colour; each layer is recognised by the colour of a pixel inside it.
	 */
	static EasyImage filled(Color color, int size) {
		EasyImage image = new EasyImage(size, size);
		Graphics g = image.getGraphics();
		g.setColor(color);
		g.fillRect(0, 0, size, size);
		return image;
	}

	static DisplayLayer layer(String name, Object view, int x, int y) {
		DisplayLayer layer = new DisplayLayer(name);
		layer.setViewObject(view);
		layer.setPosX(x);
		layer.setPosY(y);
		return layer;
	}

	@Test
	public void layersDrawInOrderAndTheSystemScreenShowsWithoutThem() throws Exception {
		// Fails at once if the engine logo can't be had, before any window opens.
		assertNotNull(mainEngine.getEngineLogo());
		final TestGame game = new TestGame(200, 100);
		try {
			final Map map = new Map(2, 2, 1, 16);
			// The map's only icon set is a blue square, so any map pixel the capture hits reads
			// blue.
			map.addIconSet(filled(Color.BLUE, 16).getImage());
			final Menu menu = new Menu("menu");
			menu.setBgColor(Color.GREEN);
			menu.setOriginX(150);
			final DisplayLayer image = layer("image", filled(Color.RED, 20), 60, 30);
			final DisplayLayer hidden = layer("hidden", filled(Color.YELLOW, 20), 90, 30);
			hidden.setViewable(false);
			// Placed over the menu, which begins at x 150, so its half transparent red mixes with
			// green.
			final DisplayLayer half = layer("half", filled(Color.RED, 20), 170, 30);
			half.setTransparency(0.5f);
			game.inGame(() -> {
				game.setCurrentMap(map);
				game.setMapX(-10);
				game.setCurrentMenu(menu);
				game.addDisplayLayer(image);
				// Inserting at index 0 puts hidden ahead of the map and menu layers, which
				// getDisplayLayer(0) confirms below.
				game.insDisplayLayer(hidden, 0);
				game.addDisplayLayer(half);
			});
			BufferedImage shot = game.screen();
			// (12,5) lies inside the map shifted 10 pixels left by setMapX(-10); (160,5) lies
			// right of the menu's origin at 150.
			assertEquals(Color.BLUE.getRGB(), shot.getRGB(12, 5));
			assertEquals(Color.GREEN.getRGB(), shot.getRGB(160, 5));
			assertEquals(Color.RED.getRGB(), shot.getRGB(70, 40));
			// (100,40) is inside the hidden layer's square, which must not be drawn.
			assertNotEquals(Color.YELLOW.getRGB(), shot.getRGB(100, 40));
			Color blend = new Color(shot.getRGB(180, 40));
			// Red at transparency 0.5 over green leaves both channels near the middle, around 127,
			// so each must exceed 100.
			assertTrue(blend.getRed() > 100 && blend.getGreen() > 100);
			assertSame(hidden, game.getDisplayLayer(0));
			assertSame(half, game.getDisplayLayer("half"));
			// Names are matched by case: the map's layer is StandartMap, so the lowercase name
			// finds nothing.
			assertNull(game.getDisplayLayer("standartmap"));

			game.inGame(() -> {
				game.delDisplayLayer(0);
				// A new view object on a layer already added shows in the next frames without
				// adding the layer again.
				image.setViewObject(filled(Color.CYAN, 20));
			});
			assertEquals("StandartMap", game.getDisplayLayer(0).getName());
			assertEquals(Color.CYAN.getRGB(), game.screen().getRGB(70, 40));

			game.inGame(() -> game.clearDisplayLayers());
			shot = game.screen();
			// With no layers the background is black, and the system screen's red text crosses row
			// 16 within the first 100 columns.
			assertEquals(Color.BLACK.getRGB(), shot.getRGB(70, 40));
			boolean red = false;
			for (int x = 0; x < 100; x++) red |= shot.getRGB(x, 16) == Color.RED.getRGB();
			assertTrue(red);
		} finally {
			game.close();
		}
	}

	@Test
	public void anInvisibleLayerLeavesTheNextOneVisible() throws Exception {
		final TestGame game = new TestGame(100, 100);
		try {
			final DisplayLayer invisible = layer("invisible", filled(Color.GREEN, 20), 10, 10);
			// Transparency 0 draws nothing, and must not stop the red layer added after it from
			// drawing.
			invisible.setTransparency(0f);
			game.inGame(() -> {
				game.clearDisplayLayers();
				game.addDisplayLayer(invisible);
				game.addDisplayLayer(layer("visible", filled(Color.RED, 20), 10, 10));
			});
			assertEquals(Color.RED.getRGB(), game.screen().getRGB(15, 15));
		} finally {
			game.close();
		}
	}
}
