package engine;

import java.awt.Color;
import java.awt.Graphics;

import mapsystem.Map;

/**
 * a fader. use it for nice screen effekts
 * 
 */
public class Fader {
	private int R=0;
	private int G=0;
	private int B=0;
	private int A=0;
	private int destA=0;
	private int Step=1;

	/**
	 * fade a rect from alpha to alpha
	 * call every alpha min is 0 and max is 255
	 * a totale unalpha if set only alpha 0, the color are irrelevant
	 * @param r red
	 * @param g green
	 * @param b blue
	 * @param startAlpha default alpha
	 * @param stopAlpha dest alpha
	 * @param step a alpha step
	 */
	public void fade(int r,int g,int b,int startAlpha,int stopAlpha,int step) {
		this.R=r;
		this.G=g;
		this.B=b;
		this.A=startAlpha;
		this.destA=stopAlpha;
		this.Step=step;
	}

	/**
	 * draw the fader on the graphics context
	 * @param g
	 * @param x
	 * @param y
	 * @param width
	 * @param height
	 */
	public void draw(Graphics g,int x,int y,int width,int height) {
		// The rect is painted only when alpha is nonzero and Map.isDownScaleRender() is true; the
		// alpha step below runs on every call.
		if (A!=0 && Map.isDownScaleRender() ) {
			// Color rejects values outside 0 to 255, so colors and both alphas must lie in that
			// range.
			g.setColor(new Color(R,G,B,A));
			g.fillRect(x, y, width, height);
		}
		// Each draw moves alpha one step toward the target without overshooting. Example: 0 to 255
		// with step 10 takes 26 draws, the last step being 5.
		if (this.A!=this.destA) {
			if (A<destA) A=Math.min(A+Step, destA);
			else A=Math.max(A-Step, destA);
		}
	}
}
