package engine;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.awt.image.WritableRaster;

/**
 * Klasse mit Grafikwerkzeugen
 */
public class GfxTools {

    /**
     * This flag is shared by all callers and affects every later rotateGraphic and scaleGraphic
     * call.
     */
    private static boolean qualityRendering = false;

    /**
     * mischt zwei Farben annhand eines Mischungsverhältnisses zu einer neuen Farbe
     *
     * @param col1    -> Farbe 1
     * @param col2    -> Farbe 2
     * @param percent -> Mischungsverhältnis
     * @return Mischfarbe (Farbe1 * (1-Mischungsverhältnis) + Farbe2 * Mischungsverhältnis)
     */
    public static Color mixColor(Color col1, Color col2, int percent) {
        // percent is expected to be 0..100, and each term is truncated. For example, 255 and 0
        // mixed at 50 give 127. Only the upper bound is clamped, so a percent above 100 gives
        // negative parts and Color rejects them.
        int newRed = Math.min((col1.getRed() * (100 - percent) / 100) + (col2.getRed() * percent / 100), 255);
        int newGreen = Math.min((col1.getGreen() * (100 - percent) / 100) + (col2.getGreen() * percent / 100), 255);
        int newBlue = Math.min((col1.getBlue() * (100 - percent) / 100) + (col2.getBlue() * percent / 100), 255);
        int newAlpha = Math.min((col1.getAlpha() * (100 - percent) / 100) + (col2.getAlpha() * percent / 100), 255);
        return (new Color(newRed, newGreen, newBlue, newAlpha));
    }

    /**
     * dreht ein eine Grafik an einem PUnkte
     *
     * @param g      -> Grafikobjekt
     * @param degree -> Grad
     * @param x      -> X-Koordinate
     * @param y      -> Y-Koordinate
     */
    public static void rotateGraphic(Graphics2D g, double degree, int x, int y) {
        // The hints stay set on g after this call.
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

        if (qualityRendering) {
            g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
            g.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
        }
        // The rotation is added to the current transform and stays in place. Undo it by rotating
        // by -degree around the same point.
        g.rotate(Math.toRadians(degree), x, y);
    }

    /**
     * skaliert eine Grafik
     *
     * @param g       -> Grafikobjekt
     * @param scaleX  -> Skalierung auf der X-Achse
     * @param scaleY  -> Skalierung auf der Y-Achse
     */
    public static void scaleGraphic(Graphics2D g, double scaleX, double scaleY) {
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        if (qualityRendering) {
            g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
            g.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
        }
        // The scale multiplies onto the current transform. Undo it with 1/scaleX and 1/scaleY, as
        // GfxFont.drawText does.
        g.scale(scaleX, scaleY);
    }

    /**
     * macht das Qualitätsrendern an oder aus
     * Achtung: dies hat Auswirkungen auf die Geschwindigkeit!
     *
     * @param quality -> an/aus (true/false)
     */
    public static void setQualityRendering(boolean quality) {
        qualityRendering = quality;
    }

    /**
     * Vergleicht 2 Bilder und prüft diese auf Übereinstimmung
     *
     * @param image1 -> Bild 1
     * @param image2 -> Bild 2
     * @return Bilder stimmen überein (true/false)
     */
    public static boolean matchImage(BufferedImage image1, BufferedImage image2) {
        // The loop runs over image1's size, so image2 must be at least that large or getRGB
        // throws. Any extra area of image2 is not compared.
        for (int y = 0; y < image1.getHeight(null); y++) {
            for (int x = 0; x < image1.getWidth(null); x++) {
                int rGB = image1.getRGB(x, y);
                int rGB2 = image2.getRGB(x, y);
                if (rGB != rGB2) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * färbt ein Bild ein
     *
     * @param image -> Quellbild
     * @param color -> Einfärbefarbe
     */
    public static void recolorImage(BufferedImage image, Color color) {
        // getAlphaRaster returns null for images without an alpha channel, so image must have one.
        WritableRaster ar = image.getAlphaRaster();
        int dstA = color.getAlpha();
        int dstR = color.getRed();
        int dstG = color.getGreen();
        int dstB = color.getBlue();
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                Color srcCol = new Color(image.getRGB(x, y));
                int[] srcA = new int[1];
                ar.getPixel(x, y, srcA);
                int srcR, srcG, srcB;
                srcR = srcCol.getRed();
                srcG = srcCol.getGreen();
                srcB = srcCol.getBlue();
                int newR, newG, newB;
                // The source is blended toward the target colour, weighted by the target's alpha.
                // dstA 255 gives the target colour and dstA 0 keeps the source.
                newR = Math.min((srcR * (255 - dstA) / 255) + (dstR * dstA / 255), 255);
                newG = Math.min((srcG * (255 - dstA) / 255) + (dstG * dstA / 255), 255);
                newB = Math.min((srcB * (255 - dstA) / 255) + (dstB * dstA / 255), 255);
                float[] srcHSB = Color.RGBtoHSB(srcR, srcG, srcB, null);
                float[] newHSB = Color.RGBtoHSB(newR, newG, newB, null);
                // Farbton der Mischfarbe, Sättigung und Helligkeit des Originals
                int newRGB = Color.HSBtoRGB(newHSB[0], srcHSB[1], srcHSB[2]);
                Color ncol = new Color(newRGB);
                // The pixel's original alpha is kept, so transparent areas stay transparent.
                Color newCol = new Color(ncol.getRed(), ncol.getGreen(), ncol.getBlue(), srcA[0]);
                image.setRGB(x, y, newCol.getRGB());
            }
        }
    }
}
