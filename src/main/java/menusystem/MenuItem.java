package menusystem;

import engine.GfxFont;
import engine.GfxTools;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

/**
 * One entry of a Menu: a caption in a bordered box or on a menu image, plus an action string
 * ("go:NAME", "goback", "cycle" or empty) that MenuManager carries out.
 */
public class MenuItem
{
   private String name;
   private String itemAction;
   private String[] states;
   private int state = 0;
   private int x = 0;
   private int y = 0;
   private int width;
   private int height;
   private Color color = Color.GRAY;
   private int colDiff = 40;
   private int colDiffWrite = 100;
   private int borderWidth = 2;
   private Font font = new Font(Font.SANS_SERIF, Font.PLAIN, 12);
   private GfxFont gfxFont = null;
   private BufferedImage menuImage = null;

   public MenuItem(String name, String itemAction, int width, int height)
   {
      this(name, itemAction, width, height, null);
   }

   /**
    * A "cycle" item takes its state captions here; the current one is shown after the name.
    */
   public MenuItem(String name, String itemAction, int width, int height, String[] states)
   {
      this.name = name;
      // No action is kept as "", since MenuManager compares the action without a null check.
      this.itemAction = (itemAction == null) ? "" : itemAction;
      this.width = width;
      this.height = height;
      this.states = states;
   }

   public String getName()
   {
      return name;
   }

   public String getItemAction()
   {
      return itemAction;
   }

   public int getX()
   {
      return x;
   }

   public void setX(int x)
   {
      this.x = x;
   }

   public int getY()
   {
      return y;
   }

   public void setY(int y)
   {
      this.y = y;
   }

   public int getWidth()
   {
      return width;
   }

   public int getHeight()
   {
      return height;
   }

   public void setColor(Color color)
   {
      this.color = color;
   }

   /** the border is this much brighter per channel (darker when negative) than the box */
   public void setColDiff(int colDiff)
   {
      this.colDiff = colDiff;
   }

   /** the caption is this much brighter per channel (darker when negative) than the box */
   public void setColDiffWrite(int colDiffWrite)
   {
      this.colDiffWrite = colDiffWrite;
   }

   public void setFont(Font font)
   {
      this.font = font;
   }

   public void setBorderWidth(int borderWidth)
   {
      this.borderWidth = borderWidth;
   }

   public void setMenuImage(BufferedImage menuImage)
   {
      this.menuImage = menuImage;
   }

   public void setGfxFont(GfxFont gfxFont)
   {
      this.gfxFont = gfxFont;
   }

   public int getState()
   {
      return state;
   }

   /**
    * Wraps around the state list both ways: with 3 states, -1 becomes 2 and 3 becomes 0. Only an
    * item made with states can take a state.
    */
   public void setState(int state)
   {
      this.state = ((state % states.length) + states.length) % states.length;
   }

   public void draw(Graphics2D g)
   {
      draw(g, color);
   }

   /** draws the item in its colour mixed with highlight by power percent */
   public void draw(Graphics2D g, Color highlight, int power)
   {
      draw(g, GfxTools.mixColor(color, highlight, power));
   }

   private void draw(Graphics2D g, Color col)
   {
      if (menuImage != null)
      {
         g.drawImage(menuImage, x, y, width, height, null);
      }
      else
      {
         // The border colour fills the whole box, then the inner part is filled over it.
         g.setColor(shift(col, colDiff));
         g.fillRect(x, y, width, height);
         g.setColor(col);
         g.fillRect(x + borderWidth, y + borderWidth, width - 2 * borderWidth, height - 2 * borderWidth);
      }

      String caption = name;
      if (states != null) caption = name + ": " + states[state];

      if (gfxFont != null)
      {
         // GfxFont draws from the top left corner of the text.
         gfxFont.drawText(g, caption, x + (width - gfxFont.getWidth(caption)) / 2, y + (height - gfxFont.getHeight()) / 2);
      }
      else
      {
         FontMetrics fm = g.getFontMetrics(font);
         g.setFont(font);
         g.setColor(shift(col, colDiffWrite));
         g.drawString(caption, x + (width - fm.stringWidth(caption)) / 2, y + (height - fm.getHeight()) / 2 + fm.getAscent());
      }
   }

   /** adds diff to each colour channel, kept within 0 to 255 */
   private static Color shift(Color col, int diff)
   {
      return new Color(Math.max(0, Math.min(255, col.getRed() + diff)),
            Math.max(0, Math.min(255, col.getGreen() + diff)),
            Math.max(0, Math.min(255, col.getBlue() + diff)), col.getAlpha());
   }
}
