/*
 * Object controller that does nothing: its constructor turns off collision checks and makes the
 * object non-solid with weight 0, and every input, per-frame, kill and collision hook is empty.
 */
package mapsystem;

import engine.InputEvent;

public class StandardObjectController extends ObjectController
{
    public StandardObjectController()
    {
        super();
        setCheckCollisions(false);
        setSolid(false);
        setWeight(0);
        
    }
    
    @Override
    public void sendInputEvent(InputEvent event)
    {
        
    }
    
    @Override
    public void handle()
    {
        
    }

    @Override
    public void kill()
    {
        
    }

    @Override
    public void sendCollision(int modelNr, int animNr, int pixelmask, int lastcollisiongroup, int currentcollisiongroup)
    {
        
    }
    
    @Override
    public void sendCollision(ActionObject other, int pixelmask)
    {
        
    }
}
