/*
 * Moves one ActionObject on a Map frame by frame and answers collision and tile questions for it.
 * doMovement is the per-frame step: it applies any running jump, runs the timed events, steps the
 * speeds toward their targets, then adds the speed to a position kept in hundredths of a pixel and
 * writes the truncated whole pixels back to the object. Subclasses supply handle, kill and the
 * collision and input callbacks. setMap and setObjectSolid pass getObject() to the map's physics
 * list, so the object is expected to be set first.
 */
package mapsystem;

import engine.InputEvent;

import java.awt.Point;
import java.util.ArrayList;
import java.util.LinkedList;

public abstract class ObjectController {
    public static final int WallStuckHandling_nothing=0;
    public static final int WallStuckHandling_freeVertical=1;
    public static final int WallStuckHandling_death=2;
    
    ///////Basis - Variablen ///////
    private ActionObject myObj;
    private Map myMap;
    /**
     * Collision probe offsets relative to the frame's top-left corner, addressed by index in the
     * order they were added.
     */
    private ArrayList<Point> checkPoint=new ArrayList<Point>();
    private ArrayList<TimedEvent> TimedEvents=new ArrayList<TimedEvent>();
    
    /**
     * Position in hundredths of a pixel, so sub-pixel speeds add up across frames: setX(12.345)
     * stores 1234 and getX returns 12.34, because the cast truncates.
     */
    private long objX=0;
    private long objY=0;
    
    private double weight=1;
    private double mass=1;
    private boolean objSolid=true;
    private boolean mapSolid=true;
    private boolean checkCollisions=true;
    private int wallColPrecision=1;
    private int colPrecision=1;
    private int colStuckHandling=WallStuckHandling_freeVertical;
    private double bounce=0;
    private double friction=0;
    
    private boolean Transporter=false;
    private boolean filterObjectCollisions=false;
    /**
     * Objects already passed to sendCollision in the current frame while filtering is on;
     * doMovement clears it at the end of each step.
     */
    private LinkedList<ActionObject> filterObj=new LinkedList<ActionObject>();
    
    ///////Bewegungsvektoren///////
    private double sX=0;
    /**
     * sX and sY are the current speeds in pixels per frame; the sDest values are the targets that
     * calculateSpeeds approaches by the sUp values each frame.
     */
    private double sY=0;
    private double sDestX=0;
    private double sUpX=0;
    private double sDestY=0;
    private double sUpY=0;
    
    
    private long remObjX=0;
    private long remObjY=0;
    
    /**
     * Starts true, so doJump is refused until resetJump clears it; jumpHeight is the remaining
     * lift in pixels and jumpPix the upward speed per frame.
     */
    private boolean jump=true;
    private double jumpHeight=0;
    private int jumpPix=0;
    
    /**
     * Per-frame speed divisors set by the divide and multiply methods; doMovement resets them to 1
     * after each move, so each setting lasts one frame.
     */
    private double divX=1;
    private double divY=1;
    
    /**
     * Whether accelerateX or accelerateY was already called this frame; calculateSpeeds clears
     * both.
     */
    private boolean sum4roundX=false;
    private boolean sum4roundY=false;
    
    ///////Abstrakte Methoden_Sockel////////
    public abstract void handle();
    public abstract void kill();
    public abstract void sendCollision(int modelNr,int animNr, int pixelmask, int lastcollisiongroup,int currentcollisiongroup);
    public abstract void sendCollision(ActionObject other,int pixelmask);
    public abstract void sendInputEvent(InputEvent ev);
    
    
    
    public ObjectController() {
        
    }
    
    public void setObject(ActionObject obj) {
        this.myObj=obj;
        copyObjectPosToInternPos();
    }
    
    public ActionObject getObject() {
        return myObj;
    }
    
    public Map getMap() {
        return myMap;
    }
    
    public void setMap(Map myMap) {
        this.myMap=myMap;
        synchronizeWithMap();
    }
    
    
    //////Bewegung///////////
    
    public double getSpeedX() {
        return sX;
    }
    
    public double getSpeedY() {
        return sY;
    }
    
    /**
     * Shifts the stored position by x pixels, truncated to whole hundredths; the object itself
     * only follows at the next doMovement or copyInternPosToObjectPos.
     */
    public void addX(double x) {
        this.objX+=(int)(x*100);
    }
    
    public void addY(double y) {
        this.objY+=(int)(y*100);
    }
    
    public double getX() {
        return this.objX/100.0;
    }
    
    public double getY() {
        return this.objY/100.0;
    }
    
    public void setX(double x) {
        this.objX=(int)(x*100);
    }
    
    public void setY(double y) {
        this.objY=(int)(y*100);
    }
    
    
    
    public double getWeight() {
        return weight;
    }
    
    public void setWeight(double weight) {
        this.weight=weight;
    }
    
    public boolean isObjectSolid() {
        return objSolid;
    }
    
    public void setObjectSolid(boolean solid) {
        this.objSolid=solid;
        synchronizeWithMap();
    }
    
    public void setSolid(boolean solid) {
        this.setObjectSolid(solid);
        this.setMapSolid(solid);
    }
    
    
    public void doMovement() {
        // While jumpHeight is positive, each frame forces an upward (negative) Y speed of jumpPix
        // and uses up that much height: doJump(4,10) lifts for three frames, at heights 10, 6 and
        // 2.
        if (jump) {
            if (jumpHeight > 0) {
                setSpeedY(-jumpPix);
                jumpHeight-=jumpPix;
            }
        }
        
        doTimedEvents();
        
        // Speeds are settled after the timed events, so events that change speed or acceleration
        // take effect in this same frame.
        calculateSpeeds();

        // Saved just before moving, so restoreLastObjectPosition undoes exactly this step.
        rememberPosition();
        objX+=(int)(sX*100);
        objY+=(int)(sY*100);
        myObj.setX((int)getX());
        myObj.setY((int)getY());
        
        divideSpeedX(1);
        divideSpeedY(1);
        
        if (filterObjectCollisions) filterObj.clear();
    }
    
    public void rememberPosition() {
        remObjX=objX;
        remObjY=objY;
    }
    
    /**
     * The first call in a frame sets target and acceleration; later calls average with the running
     * value, so targets 4, 8 and 0 end at ((4+8)/2+0)/2 = 3, weighting later calls more.
     */
    public void accelerateX(double speedDest,double speedUp) {
        if (sum4roundX) {
            sDestX=(sDestX+speedDest)/2.0;
            sUpX=(sUpX+speedUp)/2.0;
        } else {
            sDestX=speedDest;
            sUpX=speedUp;
            sum4roundX=true;
        }
    }
    
    public void accelerateY(double speedDest,double speedUp) {
        if (sum4roundY) {
            sDestY=(sDestY+speedDest)/2.0;
            sUpY=(sUpY+speedUp)/2.0;
        } else {
            this.sDestY=speedDest;
            this.sUpY=speedUp;
            sum4roundY=true;
        }
    }
    
    /**
     * Also sets the target, so calculateSpeeds keeps this speed instead of easing back toward an
     * older target.
     */
    public void setSpeedX(double x) {
        this.sX=x;
        this.sDestX=x;
    }
    
    public void setSpeedY(double y) {
        this.sY=y;
        this.sDestY=y;
    }
    
    public void divideSpeedX(double x) {
        if (x==0) x=1;
        divX=x;
    }
    
    public void divideSpeedY(double y) {
        if (y==0) y=1;
        divY=y;
    }
    
    /**
     * Stores the reciprocal as the divisor, so dividing by it multiplies: x=3 gives divX 1/3 and
     * triples sX.
     */
    public void multiplySpeedX(int x) {
        if (x==0) x=1;
        divX=1.0/x;
    }
    
    public void multiplySpeedY(int y) {
        if (y==0) y=1;
        divY=1.0/y;
    }
    
    public void calculateSpeeds() {
        sum4roundX=false;
        sum4roundY=false;
        
        // Steps each speed toward its target without overshooting: sX=0, sDestX=5, sUpX=2 gives 2,
        // then 4, then 5.
        if (sX<sDestX) sX=Math.min(sX+sUpX,sDestX);
        if (sX>sDestX) sX=Math.max(sX-sUpX,sDestX);
        if (sY<sDestY) sY=Math.min(sY+sUpY,sDestY);
        if (sY>sDestY) sY=Math.max(sY-sUpY,sDestY);
        
        // The divisor changes the stored speed itself, so later frames start from the divided
        // value.
        sX/=divX;
        sY/=divY;
        
        // Friction acts only on X and scales with weight, and also with sUpX when that is
        // positive: friction 0.1, weight 1, sUpX 0 turns sX 5 into 4.5.
        if ((getFriction()) > 0) {
            if (getWeight() > 0) {
                double fric=(getFriction())*(getWeight());
                
                
                if (sUpX > 0) {
                    sX -= sX * fric * sUpX;
                } else {
                    sX -= sX * fric;
                }
                
            }
        }
    }
    
    
    public void addTimedEvent(TimedEvent TE) {
        TimedEvents.add(TE);
    }
    
    public void delTimedEvent(int nr) {
        TimedEvents.remove(nr);
    }
    
    public TimedEvent getTimedEvent(int nr) {
        return TimedEvents.get(nr);
    }
    
    public int countTimedEvents() {
        return TimedEvents.size();
    }
    
    public void doTimedEvents() {
        for(int i=0;i<countTimedEvents();i++) {
            TimedEvent ev=getTimedEvent(i);
            ev.handle();
            ev.setRemainFrames(ev.getRemainFrames()-1);
            // An event is removed when its counter reaches 0 after the decrement, so one with 3
            // remaining frames runs three times; i-- keeps the following event from being skipped.
            if (ev.getRemainFrames()==0) {
                delTimedEvent(i);
                i--;
            }
        }
    }
    
    public void copyObjectPosToInternPos() {
        setX(myObj.getX());
        setY(myObj.getY());
    }
    
    public void copyInternPosToObjectPos() {
        myObj.setX((int)getX());
        myObj.setY((int)getY());
    }
    
    /**
     * Returns to the position saved before the last move; speeds are left unchanged.
     */
    public void restoreLastObjectPosition() {
        objX=remObjX;
        objY=remObjY;
        myObj.setX((int)getX());
        myObj.setY((int)getY());
    }
    
    
    /**
     * With filtering on, each other object reaches sendCollision at most once until doMovement
     * clears the list.
     */
    public void filter_sendCollision(ActionObject other,int pixelmask) {
        if (this.filterObjectCollisions) {
            if (!filterObj.contains(other)) {
                filterObj.add(other);
                this.sendCollision(other,pixelmask);
            }
        } else {
            this.sendCollision(other,pixelmask);
        }
    }
    

    
    public boolean doJump(int jumpPower,int jumpHeight) {
        if (!jump) {
            jump=true;
            this.jumpHeight=jumpHeight;
            jumpPix=jumpPower;
            return true;
        } else {
            return false;
        }
    }
    
    public void resetJump() {
        jump=false;
    }
    
    public void breakJump() {
        jumpHeight=0;
    }
    
    public void breakJump(boolean immediatly) {
        jumpHeight=0;
        if (immediatly) setSpeedY(0);
    }
    
    public boolean isJumping() {
        return jump;
    }
    
    public boolean isFalling() {
        // Falling means a positive (downward) Y speed while the map reports no floor under the
        // object.
        if ((getSpeedY() > 0) && (!getMap().isObjectStandingOnFloor(getObject()))) {
            return true;
        }
        
        return false;
    }
    
    public boolean isCheckCollisions() {
        return checkCollisions;
    }
    
    public void setCheckCollisions(boolean checkCollisions) {
        this.checkCollisions=checkCollisions;
    }
    
    public int getWallColPrecision() {
        return wallColPrecision;
    }
    
    public void setWallColPrecision(int wallColPrecision) {
        this.wallColPrecision=wallColPrecision;
    }
    
    public int getColPrecision() {
        return colPrecision;
    }
    
    public void setColPrecision(int colPrecision) {
        this.colPrecision=colPrecision;
    }
    
    public double getMass() {
        return mass;
    }
    
    public void setMass(double mass) {
        this.mass=mass;
    }
    
    public void addCheckPoint(Point p) {
        checkPoint.add(p);
    }
    
    public Point getCheckPoint(int nr) {
        return checkPoint.get(nr);
    }
    
    public void delCheckPoint(int nr) {
        checkPoint.remove(nr);
    }
    
    /**
     * Adds the four corners clockwise from the top-left, at the next four indices.
     */
    public void addCheckRectangle(int width,int height) {
        addCheckPoint(new Point(0,0));
        addCheckPoint(new Point(width,0));
        addCheckPoint(new Point(width,height));
        addCheckPoint(new Point(0,height));
    }
    
    public void addCheckRectangle(int x,int y,int width,int height) {
        addCheckPoint(new Point(x,y));
        addCheckPoint(new Point(x+width,y));
        addCheckPoint(new Point(x+width,y+height));
        addCheckPoint(new Point(x,y+height));
    }
    
    /**
     * Check points are offsets from the frame's top-left while the object's position is its hot
     * spot, so the compensation is subtracted: FrameSize 16 with HotSpot_DownMid gives (8,16), and
     * an object at (100,200) samples point (16,16) at (108,200).
     */
    public boolean checkPointCollision(int pointnr,int colgroup,int zlayer) {
        boolean erg=false;
        int hsX=getObject().getModel().getHotSpotCompensationX();
        int hsY=getObject().getModel().getHotSpotCompensationY();
        
        Point cp=checkPoint.get(pointnr);
        if (getMap().mapCollision(getObject().getX()+cp.x-hsX,getObject().getY()+cp.y-hsY,zlayer) == colgroup) {
            erg=true;
        }
        
        
        return erg;
    }
    
    /**
     * Counts the listed check point indices that lie on colgroup, placed as in
     * checkPointCollision.
     */
    public int checkPointsCollision(int points[],int colgroup,int zlayer) {
        int erg=0;
        int hsX=getObject().getModel().getHotSpotCompensationX();
        int hsY=getObject().getModel().getHotSpotCompensationY();

        for(int i=0;i<points.length;i++) {
            Point cp=checkPoint.get(points[i]);
            if (getMap().mapCollision(getObject().getX()+cp.x-hsX,getObject().getY()+cp.y-hsY,zlayer) == colgroup) {
                erg++;
            }
        }
        
        return erg;
    }
    
    public int checkPointsCollisionWithObject(int points[],String modelName,int zlayer) {
        int erg=0;
        int hsX=getObject().getModel().getHotSpotCompensationX();
        int hsY=getObject().getModel().getHotSpotCompensationY();
        
        for(int i=0;i<points.length;i++) {
            Point cp=checkPoint.get(points[i]);
            // -1 means no object at that pixel; otherwise the number indexes the map's action
            // objects, and a point counts only when the model name matches exactly, case included.
            int modelnr=getMap().ObjectCollision(getObject().getX()+cp.x-hsX,getObject().getY()+cp.y-hsY,zlayer);
            if (modelnr != -1) {
                if (getMap().getActionObject(modelnr).getModel().getName().equals(modelName)) {
                    erg++;
                }
            }
        }
        
        return erg;
    }
    
    public boolean isMapSolid() {
        return mapSolid;
    }
    
    /**
     * Unlike setObjectSolid, this does not update the map's physics list.
     */
    public void setMapSolid(boolean mapSolid) {
        this.mapSolid=mapSolid;
    }
    
    public int getWallStuckHandling() {
        return colStuckHandling;
    }
    
    public void setWallStuckHandling(int s) {
        this.colStuckHandling=s;
    }
    
    /**
     * Adds this controller's current X speed to the other object's stored position, so it moves
     * along by the same amount.
     */
    public void glueObjectX(ActionObject other) {
        other.getController().addX(this.getSpeedX());
    }
    
    public void glueObjectY(ActionObject other) {
        other.getController().addY(this.getSpeedY());
    }
    
    public double getBounce() {
        return this.bounce;
    }
    
    public void setBounce(double bounce) {
        this.bounce=bounce;
    }
    
    public double getFriction() {
        return this.friction;
    }
    
    public void setFriction(double friction) {
        this.friction=friction;
    }
    
    /**
     * The longer axis gets the full power and the other is scaled to keep the direction. From
     * (0,0) to (30,10) with power 3, the speeds are 3 and 1. Signs are set afterwards. At the
     * target itself both speeds are 0.
     */
    public void moveIntoDirection(int dx,int dy,double power) {
        double distanceX=Point.distance(getX(),0,dx,0);
        double distanceY=Point.distance(0,getY(),0,dy);
        
        // In the else branch distanceY exceeds distanceX, so it is positive and the division below
        // cannot be by zero.
        if (distanceX >= distanceY) {
            this.setSpeedX(distanceX > 0 ? power : 0);
            this.setSpeedY(distanceX > 0 ? distanceY/(distanceX/power) : 0);
        } else {
            this.setSpeedY(power);
            this.setSpeedX(distanceX/(distanceY/power));
        }
        
        if (getX() > dx) {
            this.setSpeedX(-1*getSpeedX());
        }
        
        if (getY() > dy) {
            this.setSpeedY(-1*getSpeedY());
        }
    }
    
    public int countCheckPoints() {
        return checkPoint.size();
    }
    
    public Tile getTileFromMyPos(int MapX,int MapY,int MapZ) {
        Tile tile=null;
        Map map=getMap();
        
        if (map != null) {
            // Integer division turns pixels into tile coordinates before the offset is added: tile
            // size 16, object at (40,70), offset (1,0) gives tile (3,4). Off the map or without a
            // map the result is null.
            int x=(getObject().getX() / map.getTileSize()) + MapX;
            int y=(getObject().getY() / map.getTileSize()) + MapY;
            
            if ((x >= 0) && (x < map.getWidth())) {
                if ((y >= 0) && (y < map.getHeight())) {
                    tile=map.getTile(x,y,MapZ);
                }
            }
        }
        
        return tile;
    }
    
    public int getColGroupFromMyPos(int MapX,int MapY,int zLayer) {
        Tile tile=getTileFromMyPos(MapX,MapY,zLayer);
        if (tile != null) { 
            return tile.getCollisionGroup();
        } else {
            // No tile, as off the map, counts as collision group 0.
            return 0;
        }
    }
    
    public int getColGroupFromMyPos(int MapX,int MapY) {
        Tile tile=getTileFromMyPos(MapX,MapY,getObject().getLayer());
        if (tile != null) {
            return tile.getCollisionGroup();
        } else {
            return 0;
        }
    }
    
    
    /**
     * Keeps the map's physics list in step with objSolid only; mapSolid is not consulted.
     */
    private void synchronizeWithMap() {
        if (getMap() != null) {
            if (isObjectSolid()) {
                getMap().addPhysixObject(getObject());
            } else {
                getMap().removePhysixObject(getObject());
            }
        }
    }

    public boolean isFilterObjectCollisions() {
        return filterObjectCollisions;
    }
    
    public void setFilterObjectCollisions(boolean filterObjectCollisions) {
        this.filterObjectCollisions=filterObjectCollisions;
    }
    
    public boolean isStandingOnFloor() {
        return getMap().isObjectStandingOnFloor(getObject());
    }
    
    public ActionObject getObjectStandingOn() {
        return getMap().getObjectStandingOn(getObject());
    }
    
    public boolean isTransporter() {
        return Transporter;
    }
    
    public void setTransporter(boolean Transporter) {
        this.Transporter=Transporter;
    }
}
