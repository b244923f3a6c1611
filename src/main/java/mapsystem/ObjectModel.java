/*
 * Describes one kind of map object: its sprite sheet cut into square frames, its named animations,
 * the hot spot that anchors a frame to the object's position, a collision rectangle, a handle mode
 * and the name of its controller class. Frames come either from setFrameImage, which slices an
 * image, or from initFrames followed by setFrameImageManually. The hot spot compensation methods
 * give the offset from the hot spot to the frame's top-left corner, which ObjectController
 * subtracts when placing check points.
 */
package mapsystem;

import java.awt.Graphics;
import java.awt.GraphicsEnvironment;
import java.awt.HeadlessException;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.util.ArrayList;

public class ObjectModel {
    
    /**
     * A row-major 3x3 grid, where index = row*3 + column. The default hot spot is HotSpot_DownMid.
     */
    public static final int HotSpot_UpLeft=0;
    public static final int HotSpot_UpMid=1;
    public static final int HotSpot_UpRight=2;
    public static final int HotSpot_MidLeft=3;
    public static final int HotSpot_MidMid=4;
    public static final int HotSpot_MidRight=5;
    public static final int HotSpot_DownLeft=6;
    public static final int HotSpot_DownMid=7;
    public static final int HotSpot_DownRight=8;
    
    /**
     * Values kept by setHandleMode and returned by getHandleMode; this class does not act on them.
     */
    public static final int Handle_always=0;
    public static final int Handle_whileShowing=1;
    public static final int Handle_reset=2;
    public static final int Handle_killWhenNotShowing=3;
    
    private String name="";
    private String FrameFile="";
    private int FrameSize=16;
    private int HotSpot=HotSpot_DownMid;
    private int handleMode=Handle_always;
    private ArrayList<ObjectAnimation> Animation=new ArrayList<ObjectAnimation>();
    private BufferedImage Frame[];
    private String ControllerClass="";
    /**
     * Null until setFrameSize or setFrameImage runs; both reset it to a full-frame rectangle at
     * (0,0), so a custom area must be set after them.
     */
    private Rectangle collisionArea;

    public ObjectModel(String name) {
        this.name=name;
    }
    
    public String getName() {
        return name;
    }
    
    public void setName(String name) {
        // An empty name is ignored and the old one kept.
        if (!name.isEmpty()) this.name=name;
    }
    
    public String getFrameFile() {
        return FrameFile;
    }
    
    public void setFrameFile(String frameFile) {
        FrameFile=frameFile;
    }
    
    public boolean addAnimation(ObjectAnimation anim) {
        return Animation.add(anim);
    }
    
    public void delAnimation(int nr) {
        Animation.remove(nr);
    }
    
    public ObjectAnimation getAnimation(int nr) {
        return Animation.get(nr);
    }
    
    public ObjectAnimation getAnimation(String name) {
        ObjectAnimation erg=null;
        
        for(int i=0;i<Animation.size();i++) {
            ObjectAnimation tmp=Animation.get(i);
            // The match ignores case and the first one wins; null when none matches.
            if (tmp.getName().equalsIgnoreCase(name)) {
                erg=tmp;
                break;
            }
        }
        
        return erg;
    }
    
    public int getAnimationNrByName(String name) {
        // Index of the first case-insensitive match, or -1 when none matches.
        int erg=-1;
        
        for(int i=0;i<Animation.size();i++) {
            ObjectAnimation tmp=Animation.get(i);
            if (tmp.getName().equalsIgnoreCase(name)) {
                erg=i;
                break;
            }
        }
        
        return erg;
    }
    
    public String[] listAnimationNames() {
        String erg[]=null;
        
        // With no animations the result is null, not an empty array.
        if (Animation.size() > 0) {
            erg=new String[Animation.size()];
            
            for(int i=0;i<Animation.size();i++) {
                erg[i]=Animation.get(i).getName();
            }
        }
        
        return erg;
    }
    
    public int countAnimations() {
        return Animation.size();
    }
    
    public int getFrameSize() {
        return FrameSize;
    }
    
    public void setFrameSize(int FrameSize) {
        this.FrameSize=FrameSize;
        collisionArea=new Rectangle(getFrameSize(),getFrameSize());
    }
    
    /**
     * Cuts the image into square frames, row by row, left to right. A 64x32 image with FrameSize
     * 16 yields 8 frames, and frame 5 comes from (16,16). A positive maxframes sets the array
     * length instead, and tiles beyond it are skipped. Part tiles at the right and bottom edges
     * are left out.
     */
    public void setFrameImage(Image img,int maxframes) {
        collisionArea=new Rectangle(getFrameSize(),getFrameSize());
        Frame=null;
        int nr=0;
        // Counts whole tiles only: a 70x40 image with FrameSize 16 gives 4*2 = 8.
        int l=((img.getWidth(null) / FrameSize) * (img.getHeight(null) / FrameSize));
        // A maxframes above the tile count leaves the trailing slots null.
        if (maxframes > 0) l=maxframes;
        
        Frame=new BufferedImage[l];
        for(int y=0;y+FrameSize<=img.getHeight(null);y+=FrameSize) {
            for(int x=0;x+FrameSize<=img.getWidth(null);x+=FrameSize) {
                if (nr < l) {
                    if (Frame[nr] == null) {
                        try {
                            // Prefers an image compatible with the default screen; in a headless
                            // environment the exception is swallowed and a plain ARGB image is
                            // made instead.
                            Frame[nr]=GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice().getDefaultConfiguration().createCompatibleImage(FrameSize,FrameSize,BufferedImage.TRANSLUCENT);
                        } catch (HeadlessException e) {};
                        if (Frame[nr] == null) Frame[nr]=new BufferedImage(FrameSize,FrameSize,BufferedImage.TYPE_INT_ARGB);
                    }
                    Graphics tmp=Frame[nr].createGraphics();
                    // Copies the source square at (x,y) unscaled into the whole frame.
                    tmp.drawImage(img,0,0,FrameSize,FrameSize,x,y,x+FrameSize,y+FrameSize,null);
                    tmp.dispose();
                }
                // nr counts every tile, skipped ones included, so frame numbers match positions on
                // the sheet.
                nr++;
            }
        }
    }
    
    public void setFrameImage(Image img) {
        setFrameImage(img,0);
    }
    
    public void initFrames(int framecount) {
        Frame=new BufferedImage[framecount];
    }
    
    public void setFrameImageManually(BufferedImage image,int framenr) {
        // Fills one slot of the array made by initFrames; framenr must be below the count given
        // there.
        Frame[framenr]=image;
    }
    
    public int countFrames() {
        return Frame.length;
    }

    public Image getFrame(int nr) {
        return Frame[nr];
    }
    
    public int getHotSpot() {
        return HotSpot;
    }
    
    public void setHotSpot(int HotSpot) {
        // Values outside 0..8 are ignored.
        if ((HotSpot >= 0) && (HotSpot < 9)) {
            this.HotSpot=HotSpot;
        }
    }
    
    /**
     * Left-column hot spots fall through to 0, middle ones give half the frame, right ones the
     * full size; with an odd FrameSize 15 the half is 7.
     */
    public int getHotSpotCompensationX() {
        int p=0;
        switch (HotSpot) {
            case HotSpot_UpMid: p=FrameSize/2; break;
            case HotSpot_UpRight: p=FrameSize; break;
            case HotSpot_MidMid: p=FrameSize/2; break;
            case HotSpot_MidRight: p=FrameSize; break;
            case HotSpot_DownMid: p=FrameSize/2; break;
            case HotSpot_DownRight: p=FrameSize; break;
        }
        
        return p;
    }
    
    /**
     * Top-row hot spots give 0, the middle row half the frame size and the bottom row the full
     * size.
     */
    public int getHotSpotCompensationY() {
        int p=0;
        switch (HotSpot) {
            case HotSpot_MidLeft: p=FrameSize/2; break;
            case HotSpot_MidMid: p=FrameSize/2; break;
            case HotSpot_MidRight: p=FrameSize/2; break;
            case HotSpot_DownLeft: p=FrameSize; break;
            case HotSpot_DownMid: p=FrameSize; break;
            case HotSpot_DownRight: p=FrameSize; break;
        }
        
        return p;
    }

    public int getHandleMode() {
        return handleMode;
    }

    public void setHandleMode(int handleMode) {
        this.handleMode=handleMode;
    }

    public String getControllerClass() {
        return ControllerClass;
    }

    public void setControllerClass(String ControllerClass) {
        this.ControllerClass=ControllerClass;
    }

    public Rectangle getCollisionArea() {
        return collisionArea;
    }

    public void setCollisionArea(Rectangle collisionArea) {
        this.collisionArea=collisionArea;
    }
    
    public void setCollisionArea(int x,int y,int width,int height) {
        this.collisionArea=new Rectangle(x,y,width,height);
    }
}
