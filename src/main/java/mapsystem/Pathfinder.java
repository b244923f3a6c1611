/*
 * Finds a route between two tiles of one map layer by breadth-first search, taking nodes from the
 * front of the open list and adding new ones at the back. Each dequeued node moves to closed, and
 * its neighbours pass through addNode and findNode, which queue each tile at most once. When the
 * destination is dequeued, its parent links become the path. Start, layer, open and closed are
 * fields shared by one search and are cleared at its end, so searches on one instance must run one
 * after another.
 */
package mapsystem;

import java.awt.Point;
import java.util.LinkedList;

public class Pathfinder
{
    private Map map;
    private int layer;
    /**
     * Collision groups that block movement: a tile whose group equals any entry is never queued
     * and is refused as a destination.
     */
    private int[] notWalkable;
    private int maxLookingDistance = 10;
    private boolean searchSloped = true;
    
    private Node start;
    
    private LinkedList<Node> open = new LinkedList<>();
    private LinkedList<Node> closed = new LinkedList<>();
    private LinkedList<Node> path = new LinkedList<>();
    
    
    
    public Pathfinder(Map map, int[] notWalkable, int maxLookingDistance)
    {
        this.map = map;
        this.notWalkable = notWalkable;
        this.maxLookingDistance = maxLookingDistance;
    }
    
    public LinkedList findPath_BreadthFirst(int startX, int startY, int destX, int destY, int layer)
    {
        // A new list each search, so a path handed out earlier stays as it was.
        path = new LinkedList<>();
        boolean n1 = false, n2 = false, n3 = false, n4 = false;
        
        // ist das Ziel unbetretbar?
        for (int i = 0; i < notWalkable.length; i++) {
            // An unwalkable destination returns null, while a destination that is only unreachable
            // returns an empty list.
            if (map.getTile(destX, destY, layer).getCollisionGroup() == notWalkable[i]) return null;
        }
        this.layer = layer;
        start = new Node(startX, startY);
        // start must be set before this call because addNode measures distance from it. An
        // unwalkable or out-of-range start leaves open empty, so the result is empty.
        addNode(start);
        
        while(open.size() > 0)
        {
            Node node = open.removeFirst();
            if (node.x == destX && node.y == destY) {
                path = makePath(node);
                break;
            }
            else
            {
                closed.add(node);
                n1 = addNode(new Node(node.x + 1, node.y, node));
                n2 = addNode(new Node(node.x - 1, node.y, node));
                n3 = addNode(new Node(node.x, node.y + 1, node));
                n4 = addNode(new Node(node.x, node.y - 1, node));
                
                if (searchSloped)
                {
                    // A diagonal is queued only when both orthogonal neighbours it passes were
                    // newly queued in this step, so blocked corners are never cut. A neighbour
                    // already in open or closed also suppresses the diagonal.
                    if (n1 && n4) addNode(new Node(node.x + 1, node.y - 1, node));  //oben rechts
                    if (n1 && n3) addNode(new Node(node.x + 1, node.y + 1, node));  //unten rechts
                    if (n2 && n4) addNode(new Node(node.x - 1, node.y - 1, node));  //oben links
                    if (n2 && n3) addNode(new Node(node.x - 1, node.y + 1, node));  //unten links
                }
            }
        }
        // Needed because a found destination breaks out of the loop with nodes still in open.
        open.clear();
        closed.clear();
        return path;
    }
    
    private boolean addNode(Node node)
    {
        // With maxLookingDistance 10, a tile 6 across and 8 down from the start is exactly 10 away
        // and allowed; one 7 across and 8 down (about 10.6) is not.
        if (node.x >= 0 && node.x < map.getWidth() && node.y >= 0 && node.y < map.getHeight() && Point.distance(node.x, node.y, start.x, start.y) <= maxLookingDistance)
        {
            for (int i = 0; i < notWalkable.length; i++) {
                if (map.getTile(node.x, node.y, layer).getCollisionGroup() == notWalkable[i]) return false;
            }
            if (!findNode(node)) {
                open.add(node);
                return true;
            }
        }
        return false;
    }
    
    /**
     * Compares coordinates in a linear scan, so each check costs one step per node seen so far.
     */
    private boolean findNode(Node node)
    {
        Node tmpNode;
        for (int i = 0; i < closed.size(); i++) {
            tmpNode = closed.get(i);
            if (node.x == tmpNode.x && node.y == tmpNode.y)
                return true;
        }
        
        for (int i = 0; i < open.size(); i++) {
            tmpNode = open.get(i);
            if (node.x == tmpNode.x && node.y == tmpNode.y)
                return true;
        }
        return false;        
    }
    
    public LinkedList findPath_BreadthFirst(ActionObject start, ActionObject goal)
    {
        int tilesize = map.getTileSize();
        
        int sox = start.getX() - start.getModel().getHotSpotCompensationX();
        int soy = start.getY() - start.getModel().getHotSpotCompensationY();
        int size = start.getModel().getFrameSize();
        // Maps the sprite's pixel position to the tile under its centre: x 100, compensation 4,
        // frame 32 and tile 16 give (96 + 16) / 16 = 7.
        sox = (sox + size / 2) / tilesize;
        soy = (soy + size / 2) / tilesize;
        
        int gox = goal.getX() - goal.getModel().getHotSpotCompensationX();
        int goy = goal.getY() - goal.getModel().getHotSpotCompensationY();
        int gsize = goal.getModel().getFrameSize();
        gox = (gox + gsize / 2) / tilesize;
        goy = (goy + gsize / 2) / tilesize;
        
        return findPath_BreadthFirst(sox, soy, gox, goy, start.getLayer());
    }
    
    private LinkedList makePath(Node node)
    {
        path = new LinkedList<>();
        // Prepends while walking parent links and leaves out the node whose parent is null, so the
        // list is in walking order and ends with the destination.
        while (node.parent != null)
        {
            path.addFirst(node);
            node = node.parent;
        }
        return path;
    }

    public boolean isSearchSloped() {
        return searchSloped;
    }

    public void setSearchSloped(boolean searchSloped) {
        this.searchSloped = searchSloped;
    }
    
    
}
