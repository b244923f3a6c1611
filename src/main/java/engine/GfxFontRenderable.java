package engine;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

/**
 * kann benutzt werden um die Schrifttypen im Spiel (z.B. Kollisionsmaske) direkt zu verändern
 */
public interface GfxFontRenderable {

    /**
     * rendert ein einzelnes Schriftzeichen
     *
     * @param g       -> Grafikobjekt
     * @param typeImg -> Grafik des Zeichens
     * @param x       -> X-Koordinate
     * @param y       -> Y-Koordinate
     */
    public void renderType(Graphics2D g, BufferedImage typeImg, int x, int y);
}
