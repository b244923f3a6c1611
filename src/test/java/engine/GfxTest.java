/*
 * Checks the bitmap font GfxFont and the helpers in GfxTools on off-screen images. Glyphs are
 * drawn side by side with a dark border, and scaled drawing leaves the transform as it was. A
 * saved font must load back with the same glyphs, also as a resource under a path with a space.
 * The colour, transform and image comparison helpers must give traced values. Images are compared
 * with GfxTools.matchImage throughout.
 */
package engine;

import static java.awt.image.BufferedImage.TYPE_INT_ARGB;
import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class GfxTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * A white font made from a bold 14 point Dialog; the glyph check below expects black pixels
	 * too.
	 */
	static GfxFont font() {
		GfxFont f = new GfxFont();
		f.generate(new Font("Dialog", Font.BOLD, 14), Color.WHITE, 1);
		return f;
	}

	/**
	 * Renders a string into an image sized exactly to it, as reference for comparisons.
	 */
	static BufferedImage glyph(GfxFont f, String c) {
		BufferedImage i = new BufferedImage(f.getWidth(c), f.getHeight(), TYPE_INT_ARGB);
		f.drawText(i.getGraphics(), c, 0, 0);
		return i;
	}

	@Test
	public void fontDrawsBorderedGlyphsSideBySide() {
		GfxFont f = font();
		int a = f.getWidth("A"), h = f.getHeight();
		BufferedImage img = new BufferedImage(100, 40, TYPE_INT_ARGB);
		f.drawText(img.getGraphics(), "A~B", 5, 3);
		// The '~' adds no width: A~B is as wide as A plus B, and B follows straight after A.
		assertEquals(a + f.getWidth("B"), f.getWidth("A~B"));
		BufferedImage gA = glyph(f, "A");
		assertTrue(GfxTools.matchImage(gA, img.getSubimage(5, 3, a, h)));
		assertTrue(GfxTools.matchImage(glyph(f, "B"), img.getSubimage(5 + a, 3, f.getWidth("B"), h)));
		List<Integer> colors = new ArrayList<Integer>();
		for (int y = 0; y < h; y++) for (int x = 0; x < a; x++) colors.add(gA.getRGB(x, y));
		assertTrue(colors.contains(Color.WHITE.getRGB()) && colors.contains(Color.BLACK.getRGB()));
		List<Integer> xs = new ArrayList<Integer>();
		// The renderer receives each glyph's x instead of drawing it: 5 for A, then 5 plus A's
		// width for B.
		f.setRenderer((g, t, x, y) -> xs.add(x));
		f.drawText(img.getGraphics(), "AB", 5, 3);
		assertEquals(Arrays.asList(5, 5 + a), xs);
	}

	@Test
	public void scaledDrawLandsAtScreenXAndRestoresTransform() {
		GfxFont f = font();
		BufferedImage img = new BufferedImage(200, 100, TYPE_INT_ARGB);
		BufferedImage exp = new BufferedImage(200, 100, TYPE_INT_ARGB);
		Graphics2D g = img.createGraphics();
		// Scale 2 doubles each glyph while the text still starts at x 100, and the transform is
		// identity again afterwards.
		f.drawText(g, "AB", 100, 10, 2);
		assertTrue(g.getTransform().isIdentity());
		BufferedImage a = glyph(f, "A"), b = glyph(f, "B");
		// Each glyph stretched to twice its size, B starting twice A's width after x 100.
		exp.getGraphics().drawImage(a, 100, 10, a.getWidth() * 2, a.getHeight() * 2, null);
		exp.getGraphics().drawImage(b, 100 + a.getWidth() * 2, 10, b.getWidth() * 2, b.getHeight() * 2, null);
		assertTrue(GfxTools.matchImage(exp, img));
	}

	@Test
	public void saveThenLoadKeepsWidthsAndGlyphs() throws Exception {
		GfxFont f = font();
		File dir = tmp.getRoot();
		// save takes a path without extension; the x.font file below shows load adding .font
		// itself.
		f.save(new File(dir, "f").getPath());
		EasyImage.setDataPath(dir.getPath() + File.separator);
		try {
			GfxFont l = GfxFont.load(new File(dir, "f").getPath());
			assertEquals(f.getTypes(), l.getTypes());
			assertEquals(f.getHeight(), l.getHeight());
			for (char c : f.getTypes().toCharArray()) {
				String s = String.valueOf(c);
				assertEquals(s, f.getWidth(s), l.getWidth(s));
				assertTrue(s, GfxTools.matchImage(glyph(f, s), glyph(l, s)));
			}
		} finally {
			EasyImage.setDataPath("");
		}
		// A file that doesn't begin as a saved font makes load return null rather than throw.
		Files.write(new File(dir, "x.font").toPath(), "other\n1.0\n".getBytes());
		assertNull(GfxFont.load(new File(dir, "x").getPath()));

		// a font found as a resource of the engine under a path with a space
		Path classes = Paths.get(GfxFont.class.getProtectionDomain().getCodeSource().getLocation().toURI());
		Path spaced = tmp.newFolder("a b").toPath();
		for (Path p : (Iterable<Path>) Files.walk(classes)::iterator)
			Files.copy(p, spaced.resolve(classes.relativize(p).toString()), StandardCopyOption.REPLACE_EXISTING);
		f.save(spaced.resolve("engine/f").toString());
		ClassLoader engine = new URLClassLoader(new URL[] { spaced.toUri().toURL() }, null);
		// Classes from that loader are distinct from the test's, so EasyImage's static path is set
		// on that copy by reflection, and load must find f there.
		engine.loadClass("engine.EasyImage").getMethod("setDataPath", String.class).invoke(null, spaced + "/engine/");
		assertNotNull(engine.loadClass("engine.GfxFont").getMethod("load", String.class).invoke(null, "f"));
	}

	@Test
	public void rotateScaleAndRecolorKeepingAlpha() {
		BufferedImage img = new BufferedImage(2, 1, TYPE_INT_ARGB);
		img.setRGB(0, 0, 0xffff0000);
		img.setRGB(1, 0, 0x64ff0000);
		// Recolouring keeps each pixel's alpha, 0xff and 0x64, and replaces only the RGB with
		// blue.
		GfxTools.recolorImage(img, Color.BLUE);
		assertEquals(0xff0000ff, img.getRGB(0, 0));
		assertEquals(0x640000ff, img.getRGB(1, 0));
		Graphics2D g = img.createGraphics();
		GfxTools.rotateGraphic(g, 90, 10, 10);
		GfxTools.scaleGraphic(g, 2, 3);
		// The scale acts first: (5,1) becomes (10,3), 7 above the pivot (10,10); the 90 degree
		// turn carries it to 7 right of the pivot, (17,10).
		assertEquals(new Point2D.Double(17, 10), g.getTransform().transform(new Point2D.Double(5, 1), null));
	}

	@Test
	public void mixColorWeightsAndMatchImage() {
		// Weight 25 gives the second colour a quarter and the first three quarters, each part
		// truncated: alpha is 255*75/100 = 191 plus 55*25/100 = 13, so 204.
		assertEquals(new Color(150, 75, 25, 204),
				GfxTools.mixColor(new Color(200, 100, 0, 255), new Color(0, 0, 100, 55), 25));
		BufferedImage a = new BufferedImage(2, 2, TYPE_INT_ARGB), b = new BufferedImage(3, 3, TYPE_INT_ARGB);
		b.setRGB(2, 2, -1);
		// Only the area both images share is compared: b's pixel at (2,2) lies outside a, while
		// (1,1) inside it makes them differ.
		assertTrue(GfxTools.matchImage(a, b));
		b.setRGB(1, 1, 1);
		assertFalse(GfxTools.matchImage(a, b));
	}
}
