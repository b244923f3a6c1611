package mapsystem;

import engine.InputEvent;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.util.ArrayList;

/**
 * A map of layered tiles with the objects placed on it. Positions are in pixels, tile positions
 * in tiles; layer z of a tile is also the layer of the objects drawn with it.
 */
public class Map
{
    /**
     * One render cadence for all maps: drawing happens on one frame in every downScale frames.
     */
    private static int downScale = 1;
    private static int downScaleFrame = 0;

    private int width = 0;
    private int height = 0;
    private int layers = 0;
    private int tileSize = 16;
    private Tile[][][] tiles;
    /**
     * Icon sets are cut into tile-size frames as an ObjectModel cuts its frame image.
     */
    private ArrayList<ObjectModel> iconSets = new ArrayList<ObjectModel>();
    private ArrayList<ActionObject> objects = new ArrayList<ActionObject>();
    /**
     * The solid objects, registered by their controllers.
     */
    private ArrayList<ActionObject> physixObjects = new ArrayList<ActionObject>();

    public Map(int width, int height, int layers, int tileSize)
    {
        this.width = width;
        this.height = height;
        this.layers = layers;
        this.tileSize = tileSize;
        tiles = new Tile[layers][height][width];
        for (int z = 0; z < layers; z++) {
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    tiles[z][y][x] = new Tile();
                }
            }
        }
    }

    public static int getDownScale()
    {
        return downScale;
    }

    public static void setDownScale(int downScale)
    {
        Map.downScale = downScale;
    }

    public static boolean isDownScaleRender()
    {
        return downScaleFrame % downScale == 0;
    }

    public static void nextDownScaleFrame()
    {
        downScaleFrame = (downScaleFrame + 1) % downScale;
    }

    public int getWidth()
    {
        return width;
    }

    public int getHeight()
    {
        return height;
    }

    public int getTileSize()
    {
        return tileSize;
    }

    public Tile getTile(int x, int y, int z)
    {
        return tiles[z][y][x];
    }

    /**
     * Cuts the image into tile-size icons, row by row, and returns the number of the new set.
     */
    public int addIconSet(Image img)
    {
        ObjectModel iconSet = new ObjectModel("");
        iconSet.setFrameSize(tileSize);
        iconSet.setFrameImage(img);
        iconSets.add(iconSet);
        return iconSets.size() - 1;
    }

    /**
     * Adds the object and hands the map to its controller. Its index is the number that
     * ObjectCollision returns, until an object before it is removed.
     */
    public void addActionObject(ActionObject obj)
    {
        objects.add(obj);
        obj.getController().setMap(this);
    }

    public ActionObject getActionObject(int nr)
    {
        return objects.get(nr);
    }

    public void addPhysixObject(ActionObject obj)
    {
        if (!physixObjects.contains(obj)) physixObjects.add(obj);
    }

    public void removePhysixObject(ActionObject obj)
    {
        physixObjects.remove(obj);
    }

    private void removeActionObject(ActionObject obj)
    {
        objects.remove(obj);
        physixObjects.remove(obj);
    }

    /**
     * The collision group of the tile under the pixel on layer z, where the pixel lies in the
     * tile's collision area (none set: the whole tile); 0 elsewhere and outside the map.
     */
    public int mapCollision(int x, int y, int z)
    {
        if (x < 0 || y < 0 || x >= width * tileSize || y >= height * tileSize) return 0;
        Tile tile = tiles[z][y / tileSize][x / tileSize];
        Rectangle area = tile.getCollisionArea();
        if (area == null || area.contains(x % tileSize, y % tileSize)) return tile.getCollisionGroup();
        return 0;
    }

    /**
     * The index of the first object on layer z whose placed collision area holds the pixel, or -1.
     */
    public int ObjectCollision(int x, int y, int z)
    {
        for (int i = 0; i < objects.size(); i++) {
            ActionObject obj = objects.get(i);
            if (obj.getLayer() == z && getPlacedArea(obj).contains(x, y)) return i;
        }
        return -1;
    }

    /**
     * Where the object's frame lies: its position less the hot spot compensation.
     */
    private Rectangle getFrameArea(ActionObject obj)
    {
        ObjectModel model = obj.getModel();
        return new Rectangle(obj.getX() - model.getHotSpotCompensationX(), obj.getY() - model.getHotSpotCompensationY(),
                model.getFrameSize(), model.getFrameSize());
    }

    /**
     * The model's collision area (none: the whole frame) placed with the object's frame.
     */
    private Rectangle getPlacedArea(ActionObject obj)
    {
        Rectangle frame = getFrameArea(obj);
        Rectangle area = obj.getModel().getCollisionArea();
        if (area == null) return frame;
        return new Rectangle(frame.x + area.x, frame.y + area.y, area.width, area.height);
    }

    /**
     * The pixel row just under the object's placed area.
     */
    private Rectangle getFloorRow(ActionObject obj)
    {
        Rectangle area = getPlacedArea(obj);
        return new Rectangle(area.x, area.y + area.height, area.width, 1);
    }

    public boolean isObjectStandingOnFloor(ActionObject obj)
    {
        return touches(getFloorRow(obj), 1, obj.getLayer(), null) != 0 || getObjectStandingOn(obj) != null;
    }

    /**
     * The solid object whose placed area the pixel row under obj touches, or null.
     */
    public ActionObject getObjectStandingOn(ActionObject obj)
    {
        Rectangle row = getFloorRow(obj);
        for (int i = 0; i < physixObjects.size(); i++) {
            ActionObject other = physixObjects.get(i);
            if (other != obj && other.getLayer() == obj.getLayer() && row.intersects(getPlacedArea(other))) return other;
        }
        return null;
    }

    /**
     * Samples the border of area every step pixels, corners included, and returns the first
     * collision group other than 0 that it meets on layer z; where other is given, 1 when other
     * holds a sampled pixel instead.
     */
    private int touches(Rectangle area, int step, int z, Rectangle other)
    {
        int right = area.x + area.width - 1;
        int bottom = area.y + area.height - 1;
        for (int i = 0; i < Math.max(area.width, area.height) + step - 1; i += step) {
            int px = area.x + Math.min(i, area.width - 1);
            int py = area.y + Math.min(i, area.height - 1);
            int[] sample = {px, area.y, px, bottom, area.x, py, right, py};
            for (int s = 0; s < sample.length; s += 2) {
                int group = (other == null) ? mapCollision(sample[s], sample[s + 1], z)
                        : (other.contains(sample[s], sample[s + 1]) ? 1 : 0);
                if (group != 0) return group;
            }
        }
        return 0;
    }

    /**
     * The sides of area that other overlaps least deep: 1 top, 2 right, 4 bottom, 8 left.
     */
    private int getPixelMask(Rectangle area, Rectangle other)
    {
        Rectangle cut = area.intersection(other);
        int mask = 0;
        if (cut.width <= cut.height) mask |= (other.getCenterX() > area.getCenterX()) ? 2 : 8;
        if (cut.height <= cut.width) mask |= (other.getCenterY() > area.getCenterY()) ? 4 : 1;
        return mask;
    }

    /**
     * Hands the input event to every object's controller.
     */
    public void sendInputEvent(InputEvent ev)
    {
        for (int i = 0; i < objects.size(); i++) {
            objects.get(i).getController().sendInputEvent(ev);
        }
    }

    /**
     * Steps the tiles and the objects by their handle mode, then, on downscale render frames,
     * draws the part of the map at (x, y) of the given size, layer by layer: tiles, the layer's
     * objects, then its mask icons.
     */
    public void drawMap(Graphics g, int x, int y, int width, int height)
    {
        Rectangle view = new Rectangle(x, y, width, height);
        for (int z = 0; z < layers; z++) {
            for (int ty = 0; ty < this.height; ty++) {
                for (int tx = 0; tx < this.width; tx++) {
                    tiles[z][ty][tx].handle();
                }
            }
        }

        for (int i = 0; i < objects.size(); i++) {
            ActionObject obj = objects.get(i);
            boolean showing = view.intersects(getFrameArea(obj));
            boolean alive = true;
            switch (obj.getModel().getHandleMode()) {
                case ObjectModel.Handle_always:
                    alive = handleObject(i);
                    break;
                case ObjectModel.Handle_whileShowing:
                    if (showing) alive = handleObject(i);
                    break;
                case ObjectModel.Handle_reset:
                    if (showing) alive = handleObject(i);
                    else obj.reset();
                    break;
                case ObjectModel.Handle_killWhenNotShowing:
                    if (showing) alive = handleObject(i);
                    else {
                        obj.getController().kill();
                        removeActionObject(obj);
                        alive = false;
                    }
                    break;
            }
            if (!alive) i--;
        }

        if (isDownScaleRender()) {
            int startX = Math.max(x / tileSize, 0);
            int startY = Math.max(y / tileSize, 0);
            int endX = Math.min((x + width) / tileSize, this.width - 1);
            int endY = Math.min((y + height) / tileSize, this.height - 1);
            for (int z = 0; z < layers; z++) {
                for (int ty = startY; ty <= endY; ty++) {
                    for (int tx = startX; tx <= endX; tx++) {
                        Tile tile = tiles[z][ty][tx];
                        g.drawImage(iconSets.get(tile.getIconSetNr()).getFrame(tile.getCurrentFrame()), tx * tileSize - x, ty * tileSize - y, null);
                    }
                }
                for (int i = 0; i < objects.size(); i++) {
                    ActionObject obj = objects.get(i);
                    if (obj.getLayer() == z) {
                        Rectangle frame = getFrameArea(obj);
                        g.drawImage(obj.getModel().getFrame(obj.getCurrentFrame()), frame.x - x, frame.y - y, null);
                    }
                }
                for (int ty = startY; ty <= endY; ty++) {
                    for (int tx = startX; tx <= endX; tx++) {
                        Tile tile = tiles[z][ty][tx];
                        if (tile.getMaskIconNr() != -1) {
                            g.drawImage(iconSets.get(tile.getMaskIconSetNr()).getFrame(tile.getMaskIconNr()), tx * tileSize - x, ty * tileSize - y, null);
                        }
                    }
                }
            }
        }
    }

    /**
     * One step of object nr: its handle, movement, animation, then its collisions with the map
     * and with the solid objects of its layer. Returns false when the object died and was removed.
     */
    private boolean handleObject(int nr)
    {
        ActionObject obj = objects.get(nr);
        ObjectController controller = obj.getController();
        int z = obj.getLayer();

        int precision = controller.getWallColPrecision();

        controller.handle();
        int lastGroup = touches(getPlacedArea(obj), precision, z, null);
        // A transporter carries what stands on it when it was still.
        ArrayList<ActionObject> carried = new ArrayList<ActionObject>();
        if (controller.isTransporter()) {
            for (int i = 0; i < objects.size(); i++) {
                if (getObjectStandingOn(objects.get(i)) == obj) carried.add(objects.get(i));
            }
        }
        controller.doMovement();
        for (int i = 0; i < carried.size(); i++) {
            controller.glueObjectX(carried.get(i));
            controller.glueObjectY(carried.get(i));
            carried.get(i).getController().copyInternPosToObjectPos();
        }
        obj.handle();

        if (controller.isCheckCollisions()) {
            if (controller.isMapSolid()) {
                Rectangle moved = getPlacedArea(obj);
                int group = touches(moved, precision, z, null);
                if (group != 0) {
                    controller.restoreLastObjectPosition();
                    Rectangle before = getPlacedArea(obj);
                    // An axis is blocked where the move along it alone meets the wall; a corner
                    // met only diagonally blocks both.
                    Rectangle alongX = new Rectangle(moved.x, before.y, moved.width, moved.height);
                    Rectangle alongY = new Rectangle(before.x, moved.y, moved.width, moved.height);
                    boolean blockedX = touches(alongX, precision, z, null) != 0;
                    boolean blockedY = touches(alongY, precision, z, null) != 0;
                    if (!blockedX && !blockedY) blockedX = blockedY = true;
                    int pixelmask = 0;
                    if (blockedX) {
                        controller.setSpeedX(-controller.getSpeedX() * controller.getBounce());
                        if (moved.x > before.x) pixelmask |= 2;
                        if (moved.x < before.x) pixelmask |= 8;
                    }
                    if (blockedY) {
                        controller.setSpeedY(-controller.getSpeedY() * controller.getBounce());
                        if (moved.y > before.y) pixelmask |= 4;
                        if (moved.y < before.y) pixelmask |= 1;
                    }
                    controller.sendCollision(nr, obj.getAnimationNr(), pixelmask, lastGroup, group);
                }
                if (touches(getPlacedArea(obj), precision, z, null) != 0) {
                    switch (controller.getWallStuckHandling()) {
                        case ObjectController.WallStuckHandling_freeVertical:
                            while (touches(getPlacedArea(obj), precision, z, null) != 0) {
                                controller.setY(controller.getY() - 1);
                                controller.copyInternPosToObjectPos();
                            }
                            break;
                        case ObjectController.WallStuckHandling_death:
                            controller.kill();
                            removeActionObject(obj);
                            return false;
                    }
                }
            }

            boolean back = false;
            for (int i = 0; i < physixObjects.size(); i++) {
                ActionObject other = physixObjects.get(i);
                Rectangle area = getPlacedArea(obj);
                Rectangle otherArea = getPlacedArea(other);
                if (other != obj && other.getLayer() == z && touches(area, controller.getColPrecision(), z, otherArea) != 0) {
                    controller.filter_sendCollision(other, getPixelMask(area, otherArea));
                    other.getController().filter_sendCollision(obj, getPixelMask(otherArea, area));
                    if (controller.isObjectSolid()) back = true;
                }
            }
            if (back) controller.restoreLastObjectPosition();
        }
        return true;
    }
}
