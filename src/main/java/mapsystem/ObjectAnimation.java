package mapsystem;

/**
 * A named animation of an ObjectModel, in Tile's scheme: it shows the model's frames from
 * firstFrame to firstFrame+frames, each for frameTime calls.
 */
public class ObjectAnimation {
    private String name="";
    private int firstFrame=0;
    private int frames=0;
    private int frameTime=100;

    public ObjectAnimation(String name,int firstFrame,int frames,int frameTime) {
        this.name=name;
        this.firstFrame=firstFrame;
        this.frames=frames;
        this.frameTime=frameTime;
    }

    public String getName() {
        return name;
    }

    public int getFirstFrame() {
        return firstFrame;
    }

    public int getFrames() {
        return frames;
    }

    public int getFrameTime() {
        return frameTime;
    }
}
