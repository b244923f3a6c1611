/*
 * Holds one map tile's icon, animation settings, collision group and optional collision rectangle.
 * Each handle call advances the animation. Pathfinder treats the tile as blocked when its
 * collision group is in its notWalkable list.
 */
package mapsystem;

import java.awt.Rectangle;

public class Tile
{
    private int icon = 0;
    private int frames = 0;
    private int iconSet = 0;
    private int frameTime = 100;
    private String info = "";
    private int CollisionGroup = 0;
    /**
     * Null until one of the setCollisionArea methods is called.
     */
    private Rectangle collisionArea;
    private int maskIcon = -1;
    private int maskIconSet = 0;
    
    /**
     * Runs from icon to icon + frames, not from 0; reset puts it back on icon.
     */
    private int currentFrame = 0;
    private int frameCounter = 0;
    
    public Tile()
    {
        
    }
    
    public Tile(String info)
    {
        this.info = info;
    }
    
    public int getIconNr()
    {
        return icon;
    }

    public void setIconNr(int icon)
    {
        this.icon = icon;
        // Restarting the animation keeps currentFrame inside the new icon's range.
        reset();
    }

    public int getCurrentFrame()
    {
        return currentFrame;
    }
    
    public int getFrames()
    {
        return frames;
    }

    public void setFrames(int frames)
    {
        this.frames = frames;
    }

    public int getIconSetNr()
    {
        return iconSet;
    }

    public void setIconSetNr(int iconSet)
    {
        this.iconSet = iconSet;
    }

    public int getFrameTime()
    {
        return frameTime;
    }

    public void setFrameTime(int frameTime)
    {
        this.frameTime = frameTime;
    }

    public String getInfo()
    {
        return info;
    }

    public void setInfo(String info)
    {
        this.info = info;
    }

    public int getCollisionGroup()
    {
        return CollisionGroup;
    }

    public void setCollisionGroup(int CollisionGroup)
    {
        this.CollisionGroup = CollisionGroup;
    }

    public int getMaskIconNr()
    {
        return maskIcon;
    }

    public void setMaskIconNr(int maskIcon)
    {
        this.maskIcon = maskIcon;
    }

    public int getMaskIconSetNr()
    {
        return maskIconSet;
    }

    public void setMaskIconSetNr(int maskIconSet)
    {
        this.maskIconSet = maskIconSet;
    }
    
    public void handle()
    {
        if (frames > 0)
        {
            // The counter is tested before it is raised, so with frameTime 100 the frame advances
            // every 101 calls once running. With icon 5 and frames 2 it shows 5, 6, 7 and then 5
            // again, which is frames + 1 images.
            if (frameCounter > frameTime) {
                frameCounter = 0;
                currentFrame++;
                if (currentFrame > icon + frames) {
                    currentFrame = icon;
                }
            }
            frameCounter++;
        }
    }
    
    public void reset()
    {
        currentFrame = icon;
        frameCounter = 0;
    }

    public Rectangle getCollisionArea() {
        return collisionArea;
    }

    public void setCollisionArea(Rectangle collisionArea) {
        this.collisionArea = collisionArea;
    }
    
    public void setCollisionArea(int x, int y, int width, int height) {
        collisionArea = new Rectangle(x, y, width, height);
    }
    
    
}
