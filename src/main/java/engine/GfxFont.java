package engine;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsEnvironment;
import java.awt.HeadlessException;
import java.awt.RenderingHints;
import java.awt.Transparency;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.URI;
import java.net.URL;

import javax.imageio.ImageIO;

/**
 * ein System zum generieren und speichern von Schriftarten
 */
public class GfxFont {

    /**
     * Each character's position in this string is its index into Frame. drawText and getWidth skip
     * characters that are not in it, so they take no width.
     */
    private String types = "ABCDEFGHIJKLMNOPQRSTUVWXYZ\u00c4\u00d6\u00dc abcdefghijklmnopqrstuvwxyz\u00e4\u00f6\u00fc.;:-_+*<>!?$%&/'()=0123456789";
    /**
     * Holds one glyph image per character of types, in the same order. It is null until generate
     * or load has run.
     */
    private BufferedImage Frame[];
    private GfxFontRenderable renderer = null;

    /**
     * generiert die Schriftarten alls Grafiken
     *
     * @param font        -> Schriftart
     * @param color       -> Schriftfarbe
     * @param bordersize  -> Kantengröße
     * @param bordercolor -> Kantenfarbe
     */
    public void generate(Font font, Color color, int bordersize, Color bordercolor) {
        int FrameWidth, FrameHeight;

        // This scratch image only supplies a Graphics object for measuring, before any glyph image
        // exists.
        BufferedImage dummy = new BufferedImage(50, 50, BufferedImage.TYPE_INT_ARGB);
        Graphics g = dummy.getGraphics();
        Frame = null;

        int length = getTypes().length();
        Frame = new BufferedImage[length];
        for (int i = 0; i < length; i++) {
            FontMetrics fm = g.getFontMetrics(font);
            // Each character is measured on its own, so there is no kerning. The bounds are
            // truncated to whole pixels.
            Rectangle2D r = fm.getStringBounds(getTypes().substring(i, i + 1), g);
            FrameWidth = (int) r.getWidth();
            FrameHeight = (int) r.getHeight();
            // The border adds bordersize on every side. For example, a 10x16 glyph with bordersize
            // 2 becomes a 14x20 image.
            if (bordersize > 0) {
                FrameWidth += bordersize * 2;
                FrameHeight += bordersize * 2;
            }
            // createCompatibleImage throws without a display. The plain ARGB image below is the
            // fallback in that case.
            try {
                Frame[i] = GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice().getDefaultConfiguration().createCompatibleImage(FrameWidth, FrameHeight, Transparency.TRANSLUCENT);
            } catch (HeadlessException ex) {
            }
            if (Frame[i] == null) {
                Frame[i] = new BufferedImage(FrameWidth, FrameHeight, BufferedImage.TYPE_INT_ARGB);
            }
            Graphics gimg = Frame[i].getGraphics();
            gimg.setFont(font);
            gimg.setColor(bordercolor);
            ((Graphics2D) gimg).setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
                    RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
            // The border is made by stamping the glyph in bordercolor at every offset of a
            // (2b+1)x(2b+1) square. With bordersize 2 that is 25 draws. The fill colour has to be
            // drawn after this so it stays on top.
            for (int xl = -bordersize; xl < bordersize + 1; xl++) {
                for (int yl = -bordersize; yl < bordersize + 1; yl++) {
                    // The baseline is raised by the descent so descenders fit inside the image.
                    // The offsets only shift it within the border margin.
                    gimg.drawString(getTypes().substring(i, i + 1), xl + bordersize,
                            FrameHeight + yl - bordersize - fm.getDescent());
                }
            }
            gimg.setColor(color);
            gimg.drawString(getTypes().substring(i, i + 1), bordersize, FrameHeight - bordersize - fm.getDescent());
        }
    }

    /**
     * generiert die Schriftarten alls Grafiken
     *
     * @param font       -> Schriftart
     * @param color      -> Schriftfarbe
     * @param bordersize -> Kantengröße
     */
    public void generate(Font font, Color color, int bordersize) {
        generate(font, color, bordersize, Color.BLACK);
    }

    /**
     * gibt einen Text z.B. auf dem Bildschirm aus
     *
     * @param g    -> Zeichenobjekt
     * @param text -> Text
     * @param x    -> X-Koordinate
     * @param y    -> Y-Koordiante
     */
    public void drawText(Graphics g, String text, int x, int y) {
        Graphics2D g2 = (Graphics2D) g;
        for (int i = 0; i < text.length(); i++) {
            int imgNr = getTypes().indexOf(text.substring(i, i + 1));
            if (imgNr != -1) {
                if (renderer == null) {
                    g.drawImage(Frame[imgNr], x, y, null);
                } else {
                    renderer.renderType(g2, Frame[imgNr], x, y);
                }
                // The pen advances by the full image width, border included.
                x += Frame[imgNr].getWidth();
            }
        }
    }

    /**
     * gibt einen Text z.B. auf dem Bildschirm aus
     *
     * @param g    -> Zeichenobjekt
     * @param text -> Text
     * @param x    -> X-Koordinate
     * @param y    -> Y-Koordiante
     * @param size -> Schriftgröße
     */
    public void drawText(Graphics g, String text, int x, int y, double size) {
        Graphics2D g2 = (Graphics2D) g;
        // This scale changes the transform of g. Positions are divided by size so x and y stay in
        // screen pixels. For example, with size 2 and x=100 the glyph is drawn at 50, which lands
        // at 100 on screen. size must not be zero.
        GfxTools.scaleGraphic(g2, size, size);
        for (int i = 0; i < text.length(); i++) {
            int imgNr = getTypes().indexOf(text.substring(i, i + 1));
            if (imgNr != -1) {
                if (renderer == null) {
                    g2.drawImage(Frame[imgNr], (int) (x / size), (int) (y / size), null);
                } else {
                    renderer.renderType(g2, Frame[imgNr], (int) (x / size), (int) (y / size));
                }
                // Each advance is truncated on its own, so rounding can add up over long texts.
                x += (int) (Frame[imgNr].getWidth() * size);
            }
        }
        // Applying the inverse scale restores the transform the caller passed in.
        GfxTools.scaleGraphic(g2, 1 / size, 1 / size);
    }

    /**
     * gibt alle enthaltenen Schriftarten dieser Schrift aus
     *
     * @return Schriftarten
     */
    public String getTypes() {
        return types;
    }

    /**
     * setzt alle enthaltenen Schriftarten dieser Schrift
     *
     * @param types -> Typen/Zeichen
     */
    public void setTypes(String types) {
        // Frame is not rebuilt here. After changing the characters, call generate or load again so
        // the indices line up.
        this.types = types;
    }

    /**
     * liefert die Schrifthöhe
     *
     * @return Schrifthöhe
     */
    public int getHeight() {
        // This takes the first glyph's height as the height of all of them; load gives every glyph
        // the same height. It needs generate or load to have run first.
        return Frame[0].getHeight();
    }

    /**
     * liefert die Breite eines Strings
     *
     * @param text -> ein Text
     * @return Breite des Textes
     */
    public int getWidth(String text) {
        int width = 0;
        if (text.isEmpty()) {
            return 0;
        }
        for (int i = 0; i < text.length(); i++) {
            int imgNr = getTypes().indexOf(text.substring(i, i + 1));
            if (imgNr != -1) {
                width += Frame[imgNr].getWidth();
            }
        }
        return width;
    }

    /**
     * gibt die Fontrenderfunktion zurück
     *
     * @return Fontrenderfunktion
     */
    public GfxFontRenderable getRenderer() {
        return renderer;
    }

    /**
     * setzt die Fontrenderfunktion
     *
     * @param renderer -> neue Fontrenderfunktion
     */
    public void setRenderer(GfxFontRenderable renderer) {
        this.renderer = renderer;
    }

    /**
     * lädt eine Schriftart von Datenträger
     *
     * @param filename -> Dateiname
     * @return Schriftart
     * @throws FileNotFoundException -> Datei nicht gefunden Error
     * @throws IOException           -> Zugriffs Error
     */
    public static GfxFont load(String filename) throws FileNotFoundException, IOException {
        GfxFont font = new GfxFont();
        RandomAccessFile reader;

        System.out.println("load GfxFont: " + filename);

        try {
            // The file name gets ".font" appended. If the file cannot be opened, the same name is
            // looked up as a class resource and opened through its decoded file path; without one,
            // the file's error is thrown.
            reader = new RandomAccessFile(filename + ".font", "r");
        } catch (IOException ex) {
            URL resource = GfxFont.class.getResource(filename + ".font");
            if (resource == null) throw ex;
            reader = new RandomAccessFile(new File(URI.create(resource.toString()).getSchemeSpecificPart()), "r");
        }
        // The header order must match save: first the format marker, then a version line that is
        // read but not checked, then the character list.
        String format = reader.readLine();
        reader.readLine();
        if (!format.equals("MEOW2Dfont")) {
            reader.close();
            return null;
        }
        font.setTypes(reader.readLine());

        int length = font.getTypes().length();
        font.Frame = new BufferedImage[length];
        EasyImage image = new EasyImage(new File(filename + ".png"));
        int x = 0;
        int width = 0;
        int height = image.getImage().getHeight();
        for (int i = 0; i < length; i++) {
            // Widths are stored as 16-bit values, one per character in types order. Glyphs are cut
            // from the PNG strip left to right. With widths 8 and 10, the second glyph covers x 8
            // to 18.
            width = reader.readShort();
            try {
                font.Frame[i] = GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice().getDefaultConfiguration().createCompatibleImage(width, height, Transparency.TRANSLUCENT);
            } catch (HeadlessException ex) {
            }
            if (font.Frame[i] == null) {
                font.Frame[i] = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
            }
            font.Frame[i].getGraphics().drawImage(image.getImage(), 0, 0, width, height, x, 0, x + width, height, null);
            x += width;
        }
        reader.close();
        return font;
    }

    /**
     * speichert eiene Schriftart auf Datentr&auml;ger
     *
     * @param filename -> Dateiname
     * @throws FileNotFoundException -> Datei nicht gefunden Error
     * @throws IOException           -> Zugriffs Error
     */
    public void save(String filename) throws FileNotFoundException, IOException {
        RandomAccessFile writer = new RandomAccessFile(filename + ".font", "rw");
        // writeBytes keeps only the low byte of each char, and readLine maps each byte back to one
        // char. So types round-trips only for characters up to U+00FF and must not contain a line
        // break.
        writer.writeBytes("MEOW2Dfont\n");
        writer.writeBytes("1.0\n");
        writer.writeBytes(types + "\n");
        int length = getTypes().length();
        for (int i = 0; i < length; i++) {
            writer.writeShort(getWidth(getTypes().substring(i, i + 1)));
        }
        writer.close();

        // The strip is as wide as all glyphs together and as tall as the first glyph, which
        // matches how load slices it.
        int width = getWidth(types);
        int height = getHeight();
        int x = 0;
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        Graphics g = image.getGraphics();
        for (int i = 0; i < length; i++) {
            // The glyphs are laid out in the same order as the widths written above, so load can
            // cut them apart again.
            drawText(g, getTypes().substring(i, i + 1), x, 0);
            x += getWidth(getTypes().substring(i, i + 1));
        }
        ImageIO.write(image, "PNG", new File(filename + ".png"));
    }
}
