package engine;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.geom.Rectangle2D;

/**
 * ermöglicht das rendern von PopUpGedanken / Sprechblättern
 */
public class TextBubble {

    /**
     * String.split treats this as a regular expression, so separators like "|" or "." must be
     * escaped. Trailing empty lines are dropped.
     */
    private String lineSeparator = "\n";
    private String[] text;
    private int borderSize = 10;
    private int arcSize = 15;
    private boolean viewSupply = true;
    private int supplyType = supplyType_speak;
    private int supplyWidth = 10, supplyHeight = 10;
    private Color fontColor = Color.BLACK, backColor = Color.WHITE;
    public static final int supplyType_speak = 0;
    public static final int supplyType_think = 1;

    /**
     * Erstellt ein neues PopUpBubble mit bestimmten Text
     *
     * @param text -> Text
     */
    public TextBubble(String text) {
        setText(text);
    }

    /**
     * Erstellt ein neues PopUpBubble mit bestimmten Text
     *
     * @param text            -> Text
     * @param lineSeparator   -> Zeilentrenner
     */
    public TextBubble(String text, String lineSeparator) {
        this.lineSeparator = lineSeparator;
        setText(text);
    }

    /**
     * rendert das PopUpBubble auf das Grafikobjekt
     *
     * @param g -> Grafikobjekt
     * @param x -> X-Koordinate
     * @param y -> Y-Koordinate
     */
    public void draw(Graphics g, int x, int y) {
        // All sizes come from g's current font. draw, getWidth and getHeight must therefore see
        // the same font to agree.
        FontMetrics fm = g.getFontMetrics();
        g.setColor(getBubbleColor());
        g.fillRoundRect(x, y, getWidth(g), getHeight(g), getArcSize(), getArcSize());
        // The outline and pin edges are always black, whatever fontColor and bubble colour are set
        // to.
        g.setColor(Color.BLACK);
        g.drawRoundRect(x, y, getWidth(g), getHeight(g), getArcSize(), getArcSize());
        if (isViewSupply()) {
            if (getSupplyType() == supplyType_speak) {
                g.setColor(getBubbleColor());
                // px1 equals px2, so the pin's left edge is vertical. With x=0, width 100 and
                // supplyWidth 10, the points are (45,h), (45,h+10) and (55,h).
                int px1 = x + getWidth(g) / 2 - supplyWidth / 2;
                int px2 = x + getWidth(g) / 2 - supplyWidth / 2;
                int px3 = x + getWidth(g) / 2 + supplyWidth / 2;
                int py1 = y + getHeight(g);
                int py2 = y + getHeight(g) + supplyHeight;
                int py3 = y + getHeight(g);
                g.fillPolygon(new int[]{px1, px2, px3}, new int[]{py1, py2, py3}, 3);
                g.setColor(Color.BLACK);
                // Only the two lower sides are outlined, so the pin joins the bubble without a
                // line across its top.
                g.drawLine(px1, py1, px2, py2);
                g.drawLine(px2, py2, px3, py3);
            }

            if (getSupplyType() == supplyType_think) {
                int wy = 0;
                // Three ovals at 1/1, 1/2 and 1/3 of the pin size are stacked downward with 2 px
                // gaps. With supplyHeight 10 their heights are 10, 5 and 3 at offsets 0, 12 and
                // 19. The first one starts supplyHeight/3 inside the bubble.
                for (int i = 0; i < 3; i++) {
                    int px1 = x + getWidth(g) / 2 - supplyWidth / 3;
                    int py1 = y + getHeight(g) - supplyHeight / 3;
                    g.setColor(getBubbleColor());
                    g.fillOval(px1, py1 + wy, supplyWidth / (i + 1), supplyHeight / (i + 1));
                    g.setColor(Color.BLACK);
                    g.drawOval(px1, py1 + wy, supplyWidth / (i + 1), supplyHeight / (i + 1));
                    wy = wy + (supplyHeight / (i + 1)) + 2;
                }
            }

        }
        g.setColor(getFontColor());
        // Each line's height is added before it is drawn, so dy is that line's baseline. With
        // border 10, descent 3 and line height 15, the first baseline is y+22.
        int dy = y + borderSize - fm.getDescent();
        for (int i = 0; i < text.length; i++) {
            Rectangle2D r = fm.getStringBounds(text[i], g);
            dy += (int) r.getHeight();
            // Each line is centred horizontally in the bubble.
            g.drawString(text[i], x + ((getWidth(g) / 2) - (int) (r.getWidth() / 2)), dy);
        }
    }

    /**
     * liefert die Breite des PopUpBubbles zurück
     *
     * @param g -> Grafikobjekt
     * @return Breite (in Pixel)
     */
    public int getWidth(Graphics g) {
        FontMetrics fm = g.getFontMetrics();
        int width = 0;
        for (int i = 0; i < text.length; i++) {
            Rectangle2D r = fm.getStringBounds(text[i], g);
            width = Math.max(width, (int) r.getWidth());
        }
        // The width is the widest line plus the border on both sides.
        return width + borderSize * 2;
    }

    /**
     * liefert die Höhe des PopUpBubbles zurück
     *
     * @param g -> Grafikobjekt
     * @return Höhe (in Pixel)
     */
    public int getHeight(Graphics g) {
        FontMetrics fm = g.getFontMetrics();
        int height = 0;
        for (int i = 0; i < text.length; i++) {
            Rectangle2D r = fm.getStringBounds(text[i], g);
            height += (int) r.getHeight();
        }
        // The height is the sum of all line heights plus the border at top and bottom.
        return height + borderSize * 2;
    }

    /**
     * gibt die Schriftfarbe des PopUpBubbles zurück
     *
     * @return Schriftfarbe
     */
    public Color getFontColor() {
        return fontColor;
    }

    /**
     * setzt die Schriftfarbe des PopUpBubbles
     *
     * @param fontColor -> Schriftfarbe
     */
    public void setFontColor(Color fontColor) {
        this.fontColor = fontColor;
    }

    /**
     * gibt die Farbe des PopUpBubbles zurück
     *
     * @return Farbe
     */
    public Color getBubbleColor() {
        return backColor;
    }

    /**
     * setzt die Farbe des PopUpBubbles
     *
     * @param backColor -> Farbe
     */
    public void setBubbleColor(Color backColor) {
        this.backColor = backColor;
    }

    /**
     * liefert die Rundung der Ecken des PopUpBubbles zurück
     *
     * @return Bogengröße (in Pixel)
     */
    public int getArcSize() {
        return arcSize;
    }

    /**
     * setzt die Rundung der Ecken des PopUpBubbles
     *
     * @param arcSize -> Bogengröße (in Pixel)
     */
    public void setArcSize(int arcSize) {
        this.arcSize = arcSize;
    }

    /**
     * liefert ob der "Pinn" ausgegeben wird oder nicht
     *
     * @return ansicht des "Pins" (true/false)
     */
    public boolean isViewSupply() {
        return viewSupply;
    }

    /**
     * setzt ob der "Pinn" ausgegeben wird
     *
     * @param viewSupply -> ansicht des "Pins" (true/false)
     */
    public void setViewSupply(boolean viewSupply) {
        this.viewSupply = viewSupply;
    }

    /**
     * liefert die Breite des Pinns zurück
     *
     * @return Breite (in Pixel)
     */
    public int getSupplyWidth() {
        return supplyWidth;
    }

    /**
     * setzt die Breite des Pinns
     *
     * @param supplyWidth -> Breite (in Pixel)
     */
    public void setSupplyWidth(int supplyWidth) {
        this.supplyWidth = supplyWidth;
    }

    /**
     * liefert die Höhe des Pinns zurück
     *
     * @return Höhe (in Pixel)
     */
    public int getSupplyHeight() {
        return supplyHeight;
    }

    /**
     * setzt die Höhe des Pinns
     *
     * @param supplyHeight -> Höhe (in Pixel)
     */
    public void setSupplyHeight(int supplyHeight) {
        this.supplyHeight = supplyHeight;
    }

    /**
     * liefert den Typen des Pinns zurück
     *
     * @return Typ
     */
    public int getSupplyType() {
        return supplyType;
    }

    /**
     * setzt den Typen des Pinns
     *
     * @param supplyType -> Typ
     */
    public void setSupplyType(int supplyType) {
        // Values other than supplyType_speak and supplyType_think draw no pin.
        this.supplyType = supplyType;
    }

    /**
     * setzt den Text des PopUpBubbles
     *
     * @param text -> neuer Text (getrennt mit Textseparator)
     */
    public void setText(String text) {
        this.text = text.split(lineSeparator);
    }
}
