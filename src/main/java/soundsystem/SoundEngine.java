package soundsystem;

import javax.sound.sampled.Mixer;

/**
 * Engine wide sound settings: the mixer that every Sound takes its line from.
 */
public class SoundEngine {
    /**
     * null means the system's default mixer.
     */
    private static Mixer mixer=null;

    public static Mixer getMixer() {
        return mixer;
    }

    public static void setMixer(Mixer aMixer) {
        mixer=aMixer;
    }
}
