/*
 * Base for an action that subclasses carry out in handle. It stores a remaining frame count and an
 * optional reference object; here the count changes only through its setter.
 */
package mapsystem;

public abstract class TimedEvent
{
    private int frames = 0;
    private Object reference;

    public TimedEvent(int frames)
    {
        this.frames = frames;
    }
    
    public TimedEvent(int frames, Object reference)
    {
        this.frames = frames;
        this.reference = reference;
    }
    
    public int getRemainFrames()
    {
        return frames;
    }

    public void setRemainFrames(int frames)
    {
        this.frames = frames;
    }
    
    public Object getReferenceObject()
    {
        return reference;
    }
    
    public abstract void handle();
}
