/*
 * Keeps an ordered list of positioned menu items with one selected index and draws them over a
 * zoomed, tiled or coloured background. Layout and colour/font helpers change only the items
 * present when they are called. Images and graphic fonts are stored here and handed to each item
 * on every draw. Arrow navigation finds neighbours by probing item rectangles through
 * getMenuBounds and getItemAt. draw shifts everything by the origin, so callers must subtract it
 * from mouse coordinates.
 */
package menusystem;

import engine.GfxFont;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.util.ArrayList;

public class Menu
{
   private String name = "[unnamed]";
   private ArrayList<MenuItem> items = new ArrayList<MenuItem>();
   private Color bgColor = null;
   private Color highlightColor = Color.WHITE;
   private int highlightPower = 30;
   private BufferedImage bgImage = null;
   private BufferedImage menuImage = null;
   private BufferedImage menuImageSelected = null;
   private GfxFont normal = null;
   private GfxFont selected = null;
   private boolean bgImageZoom = false;
   /**
    * Size the zoomed background was last scaled to, not the menu's own size.
    */
   private int width = 0;
   private int height = 0;
   /**
    * navigate methods and getSelectionName read the item at this index, so it must point at an
    * existing item.
    */
   private int selection = 0;
   private int originX = 0;
   private int originY = 0;

   public Menu(String name)
   {
      this.name = name;
   }

   public String getName()
   {
      return name;
   }

   public Color getBgColor()
   {
      return bgColor;
   }

   public void setBgColor(Color bgColor)
   {
      this.bgColor = bgColor;
   }

   public BufferedImage getBgImage()
   {
      return bgImage;
   }

   public void setBgImage(BufferedImage bgImage)
   {
      this.bgImage = bgImage;
      // A zoomed draw scales a new image even when the size is unchanged.
      this.width = 0;
   }

   public boolean isBgImageZoom()
   {
      return bgImageZoom;
   }

   public void setBgImageZoom(boolean bgImageZoom)
   {
      this.bgImageZoom = bgImageZoom;
   }

      //Item Management
   public void addItem(MenuItem item)
   {
      items.add(item);
   }

   public MenuItem getItem(int index)
   {
      return items.get(index);
   }

   public void delItem(int index)
   {
      items.remove(index);
      // Deleting the last item while it is selected selects the one before it.
      selection = Math.max(0, Math.min(selection, items.size() - 1));
   }

   public int countItems()
   {
      return items.size();
   }

      //Bearbeiten/Anzeigen
   public void draw(Graphics g, int width, int height)
   {
      Graphics2D g2 = (Graphics2D) g;
      // Items are drawn in menu-local coordinates; the opposite translate at the end restores the
      // caller's Graphics for later drawing.
      g2.translate(originX, originY);

      if (bgImage != null)
      {
         if (isBgImageZoom()) 
         {
            // The scaled copy replaces bgImage and is redone only when the size changes or a new
            // image is set. Later rescaling starts from that copy, not from the image passed to
            // setBgImage.
            if (this.width != width || this.height != height)
            {
                  this.width = width;
                  this.height = height;
                  BufferedImage backup = bgImage;
                  bgImage = new BufferedImage(width, height, BufferedImage.TYPE_4BYTE_ABGR);
                  Graphics bild= bgImage.getGraphics();
                  bild.drawImage(backup.getScaledInstance(width, height, BufferedImage.SCALE_SMOOTH), 0, 0, null);
                  bild.dispose();
            }
            g2.drawImage(bgImage, 0, 0, null);
         } 
         else
         {
            // Draws (timesX + 1) by (timesY + 1) copies. Width 640 with a 200-pixel image gives
            // timesX 4, so five columns reach 1000, past the edge.
            int timesX = (width / bgImage.getWidth(null)) + 1;
            int timesY = (height / bgImage.getHeight(null)) + 1;
            for (int ty = 0; ty <= timesY; ty++)
            {
               for (int tx = 0; tx <= timesX; tx++) {
                  g2.drawImage(bgImage, bgImage.getWidth(null) * tx, bgImage.getHeight(null) * ty, null);
               }
            }
         }
      }
      else if (bgColor != null)
      {
         // The colour fill happens only when no background image is set.
         g2.setColor(bgColor);
         g2.fillRect(0, 0, width, height);
      }

      for (int i = 0; i < items.size(); i++)
      {
         if (i != this.getSelection())
         {
            // Image and font are set only when configured, so an item keeps what it was last
            // given. Without a selected image, the selected item keeps the normal one from an
            // earlier draw.
            if (menuImage != null) (items.get(i)).setMenuImage(menuImage);
            if (normal != null) (items.get(i)).setGfxFont(normal);
            items.get(i).draw(g2);
         } 
         else
         {
            if (menuImageSelected != null) (items.get(i)).setMenuImage(menuImageSelected);
            if (selected != null) (items.get(i)).setGfxFont(selected);
            items.get(i).draw(g2, highlightColor, highlightPower);
         }
      }

      g2.translate(-originX, -originY);
   }

   public void setHighlightColor(Color highlightColor)
   {
      this.highlightColor = highlightColor;
   }

   public void setHighlightPower(int highlightPower)
   {
      this.highlightPower = highlightPower;
   }

   public int getSelection()
   {
      return selection;
   }

   public String getSelectionName() 
   {
       return getItem(getSelection()).getName();
   }
   
   public void setSelection(int selection)
   {
      if (selection < 0)
      {
         // Negative indices wrap from the end: with 5 items, -1 becomes 4, and -5 becomes 5, which
         // 5 % 5 turns into 0. An empty list makes the modulo throw ArithmeticException.
         selection = items.size() - (Math.abs(selection) % items.size());
      }
      this.selection = selection % items.size();
   }

   public void setSelection(MenuItem item)
   {
      if (item != null)
      {
         // Matches by reference; null or an item not in this menu leaves the selection unchanged.
         int index = getIndex(item);
         if (index != -1) 
            setSelection(index);
      }
   }

   public void navigateLeft()
   {
      MenuItem item = getItem(selection);
      Rectangle bounds = getMenuBounds();
      MenuItem found = null;
      int mx = item.getX() + item.getWidth() / 2;
      int my = item.getY() + item.getHeight() / 2;

      // Probes points 10 pixels apart along the horizontal centre line, from the current item to
      // the menu edge. The first item hit wins, so an item must cover a probe point to be found.
      for (int x = item.getX() - 10; x > bounds.x; x -= 10)
      {
         found = getItemAt(x, my);
         if (found != null)
         {
            selection = getIndex(found);
            return;
         }
      }
      // If nothing lies to the left, this wraps by probing from the right edge back toward the
      // current centre. It may hit the current item itself, which leaves the selection unchanged.
      for (int x = bounds.x + bounds.width; x > mx; x -= 10)
      {
         found = getItemAt(x, my);
         if (found != null)
         {
            selection = getIndex(found);
            return;
         }
      }
   }

   public void navigateRight()
   {
      MenuItem item = getItem(selection);
      Rectangle bounds = getMenuBounds();
      MenuItem found = null;
      int mx = item.getX() + item.getWidth() / 2;
      int my = item.getY() + item.getHeight() / 2;

      // Mirrors navigateLeft: probes rightward from the item's right edge, then wraps from the
      // left edge.
      for (int x = item.getX() + item.getWidth() + 10; x < bounds.x + bounds.width; x += 10)
      {
         found = getItemAt(x, my);
         if (found != null)
         {
            selection = getIndex(found);
            return;
         }
      }
      for (int x = bounds.x; x < mx; x += 10)
      {
         found = getItemAt(x, my);
         if (found != null)
         {
            selection = getIndex(found);
            return;
         }
      }
   }

   public void navigateUp()
   {
      MenuItem item = getItem(selection);
      Rectangle bounds = getMenuBounds();
      MenuItem found = null;
      int mx = item.getX() + item.getWidth() / 2;
      int my = item.getY() + item.getHeight() / 2;

      // Same probing as navigateLeft, but along the vertical centre line: upward first, then
      // wrapping from the bottom.
      for (int y = item.getY() - 10; y > bounds.y; y -= 10)
      {
         found = getItemAt(mx, y);
         if (found != null)
         {
            selection = getIndex(found);
            return;
         }
      }
      for (int y = bounds.y + bounds.height; y > my; y -= 10)
      {
         found = getItemAt(mx, y);
         if (found != null)
         {
            selection = getIndex(found);
            return;
         }
      }
   }

   public void navigateDown()
   {
      MenuItem item = getItem(selection);
      Rectangle bounds = getMenuBounds();
      MenuItem found = null;
      int mx = item.getX() + item.getWidth() / 2;
      int my = item.getY() + item.getHeight() / 2;

      // Probes downward from the item's bottom edge, then wraps from the top toward the current
      // centre.
      for (int y = item.getY() + item.getHeight() + 10; y < bounds.y + bounds.height; y += 10)
      {
         found = getItemAt(mx, y);
         if (found != null)
         {
            selection = getIndex(found);
            return;
         }
      }
      for (int y = bounds.y; y < my; y += 10)
      {
         found = getItemAt(mx, y);
         if (found != null)
         {
            selection = getIndex(found);
            return;
         }
      }
   }

   public Rectangle getMenuBounds()
   {
      // Builds the union of all item rectangles: items at (10,20) and (10,60), each 100 by 30,
      // give (10, 20, 100, 70). With no items the starting values stay and the size is negative.
      int x1 = 100000, y1 = 100000, x2 = 0, y2 = 0;
      MenuItem item;

      for (int i = 0; i < countItems(); i++)
      {
         item = getItem(i);
         if (item.getX() < x1) x1 = item.getX();
         if (item.getY() < y1) y1 = item.getY();
         if (item.getX() + item.getWidth() > x2) x2 = item.getX() + item.getWidth();
         if (item.getY() + item.getHeight() > y2) y2 = item.getY() + item.getHeight();
      }
      return new Rectangle(x1, y1, x2 - x1, y2 - y1);
   }

   public MenuItem getItemAt(int x, int y)
   {
      MenuItem item, ergitem = null;

      for (int i = 0; i < items.size(); i++)
      {
         item = items.get(i);
         // Right and bottom edges are exclusive, and overlapping items resolve to the first in
         // list order.
         if (x >= item.getX() && y >= item.getY() && x < item.getX() + item.getWidth() && y < item.getY() + item.getHeight())
         {
            ergitem = item;
            break;
         }
      }

      return ergitem;
   }

   public int getIndex(MenuItem item)
   {
      for (int i = 0; i < countItems(); i++)
      {
         if (getItem(i) == item) return i;
      }
      return -1;
   }

   //funktionen zum formatieren/positionieren der items
   public void arrangeItems(int startX, int startY, int displayWidth, int displayHeight, int itemDistance)
   {
      for (int i = 0; i < items.size(); i++)
      {
         MenuItem item = getItem(i);

         // startX -1 centres each item on its own width; any other value left-aligns all items at
         // startX.
         if (startX != -1)
            item.setX(startX);
         else
            item.setX(displayWidth / 2 - item.getWidth() / 2);

         // startY -1 centres the column using the first item's height for every row. Display
         // height 480 with 3 items of height 40 and distance 20 gives 240 - 60 * 3 / 2 = 150, so
         // the rows sit at 150, 210 and 270.
         if (startY == -1)
            startY = (displayHeight / 2) - ((itemDistance + item.getHeight()) * items.size()) / 2;

         item.setY(startY);

         startY = startY + itemDistance + item.getHeight();
      }
   }

   public void colorItems(Color color)
   {
      for (int i = 0; i < items.size(); i++)
      {
         getItem(i).setColor(color);
      }
   }

   public void styleItems(Color color, int colDiff, int colDiffWrite, Font font)
   {
      // Applies only to items present now; items added later keep their own style.
      for (int i = 0; i < items.size(); i++)
      {
         MenuItem item = getItem(i);
         item.setColor(color);
         item.setColDiff(colDiff);
         item.setColDiffWrite(colDiffWrite);
         item.setFont(font);
      }
   }

   public void styleItems(Color color, Font font)
   {
      for (int i = 0; i < items.size(); i++)
      {
         MenuItem item = getItem(i);
         item.setColor(color);
         item.setFont(font);
      }
   }

   /**
    * Unlike the colour and font variants, image and graphic-font styles are stored and applied
    * during every draw, so they also reach items added later.
    */
   public void styleItems(BufferedImage menuImage)
   {
         this.menuImage = menuImage;
   }
   
   public void styleItems(BufferedImage menuImage, BufferedImage menuImageSelected)
   {
         this.menuImage = menuImage;
         this.menuImageSelected = menuImageSelected;
   }

   public void styleItems(GfxFont normal, GfxFont selected)
   {
         this.normal = normal;
         this.selected = selected;
   }

   public void styleItems(int borderWidth)
   {
        for (int i = 0; i < items.size(); i++)
        {
            getItem(i).setBorderWidth(borderWidth);
        }
   }
   
   public int getOriginX() {
        return originX;
   }

   public void setOriginX(int originX) {
        this.originX = originX;
   }

   public int getOriginY() {
        return originY;
   }

   public void setOriginY(int originY) {
        this.originY = originY;
   }
   
}
