/*
 * Plain holder of three public ints, nr, x and y, all starting at 0.
 */
package mapsystem;

public class mapPos
{
    public int nr = 0;
    public int x = 0;
    public int y = 0;
}
