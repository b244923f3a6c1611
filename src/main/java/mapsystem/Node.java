package mapsystem;

/**
 * One tile of a path that Pathfinder finds; parent is the tile it was reached from.
 */
public class Node
{
    public int x;
    public int y;
    public Node parent;

    public Node(int x, int y)
    {
        this.x = x;
        this.y = y;
    }

    public Node(int x, int y, Node parent)
    {
        this.x = x;
        this.y = y;
        this.parent = parent;
    }
}
