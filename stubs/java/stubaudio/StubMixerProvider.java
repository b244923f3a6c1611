// Stand-in for a sound card, for machines without one.
package stubaudio;

import javax.sound.sampled.Mixer;
import javax.sound.sampled.spi.MixerProvider;

/**
 * Hands AudioSystem the stand-in mixer; registered in META-INF/services.
 */
public class StubMixerProvider extends MixerProvider {

    public Mixer.Info[] getMixerInfo() {
        return new Mixer.Info[] { StubMixer.INFO };
    }

    /**
     * null asks for the default mixer, which is the stand-in too.
     */
    public Mixer getMixer(Mixer.Info info) {
        if (info != null && !info.equals(StubMixer.INFO)) {
            throw new IllegalArgumentException("not the stand-in mixer: " + info);
        }
        return StubMixer.DEFAULT;
    }
}
