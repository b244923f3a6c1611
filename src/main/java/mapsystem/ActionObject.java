package mapsystem;

/**
 * An object placed on a map: an ObjectModel at a pixel position (its hot spot) on one layer,
 * moved by the controller that the model names, showing one of the model's animations.
 */
public class ActionObject
{
    private ObjectModel model;
    private ObjectController controller;
    private int x = 0;
    private int y = 0;
    private int layer = 0;
    /**
     * Where the object was placed; reset moves it back here.
     */
    private int startX = 0;
    private int startY = 0;

    private int animation = 0;
    /**
     * Steps the frames of the animation shown as a Tile steps its icons.
     */
    private Tile frames = new Tile();

    /**
     * Creates the controller from the model's controller class name, StandardObjectController
     * when it is empty, and hands the object to it.
     */
    public ActionObject(ObjectModel model, int x, int y, int layer)
    {
        this.model = model;
        this.x = x;
        this.y = y;
        this.startX = x;
        this.startY = y;
        this.layer = layer;
        String controllerClass = model.getControllerClass();
        if (controllerClass.isEmpty()) {
            controller = new StandardObjectController();
        } else {
            try {
                controller = (ObjectController) Class.forName(controllerClass).newInstance();
            } catch (ReflectiveOperationException ex) {
                throw new IllegalArgumentException("no controller class " + controllerClass, ex);
            }
        }
        controller.setObject(this);
        if (model.countAnimations() > 0) showAnimation();
    }

    public int getX()
    {
        return x;
    }

    public void setX(int x)
    {
        this.x = x;
    }

    public int getY()
    {
        return y;
    }

    public void setY(int y)
    {
        this.y = y;
    }

    public int getLayer()
    {
        return layer;
    }

    public ObjectModel getModel()
    {
        return model;
    }

    public ObjectController getController()
    {
        return controller;
    }

    public int getAnimationNr()
    {
        return animation;
    }

    /**
     * Starts the model's animation nr at its first frame; the animation already shown goes on, as
     * it does where the model has no animation nr.
     */
    public void setAnimation(int nr)
    {
        if (nr != animation && nr >= 0 && nr < model.countAnimations()) {
            animation = nr;
            showAnimation();
        }
    }

    public void setAnimation(String name)
    {
        setAnimation(model.getAnimationNrByName(name));
    }

    private void showAnimation()
    {
        ObjectAnimation anim = model.getAnimation(animation);
        frames.setFrames(anim.getFrames());
        frames.setFrameTime(anim.getFrameTime());
        frames.setIconNr(anim.getFirstFrame());
    }

    /**
     * The model's frame shown now.
     */
    public int getCurrentFrame()
    {
        return frames.getCurrentFrame();
    }

    /**
     * Steps the animation.
     */
    public void handle()
    {
        frames.handle();
    }

    /**
     * Moves the object back to where it was placed.
     */
    public void reset()
    {
        x = startX;
        y = startY;
        controller.copyObjectPosToInternPos();
    }
}
