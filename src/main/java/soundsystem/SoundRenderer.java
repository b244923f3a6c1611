package soundsystem;

import javax.sound.sampled.AudioFormat;

/**
 * Works on the PCM bytes of a Sound: 8 or 16 bit, signed or unsigned, either byte order.
 */
public class SoundRenderer {

    /**
     * Scales the samples of the buffer by a gain that runs linearly from `from` at its first frame
     * towards `to`, which the frame after the buffer would get, so ramps over following buffers
     * join without a step. All channels of a frame get the same gain; results are clamped to the
     * sample range.
     */
    public static void amplify(byte[] buffer, AudioFormat format, double from, double to) {
        int sampleSize = format.getSampleSizeInBits() / 8;
        int frameSize = format.getFrameSize();
        int frames = buffer.length / frameSize;
        boolean signed = format.getEncoding().equals(AudioFormat.Encoding.PCM_SIGNED);
        // Unsigned samples are stored offset by half their range.
        int half = sampleSize == 1 ? 0x80 : 0x8000;
        for (int f = 0; f < frames; f++) {
            double gain = from + (to - from) * f / frames;
            for (int i = f * frameSize; i < (f + 1) * frameSize; i += sampleSize) {
                // For 8 bit both are the one byte; for 16 bit, low is the other byte of the pair.
                int high = format.isBigEndian() || sampleSize == 1 ? i : i + 1;
                int low = sampleSize == 1 ? i : 2 * i + 1 - high;
                int sample = sampleSize == 1 ? buffer[i] & 0xff : (buffer[high] & 0xff) << 8 | buffer[low] & 0xff;
                if (signed) {
                    // Sign-extend the top bit of the sample.
                    sample = sample >= half ? sample - 2 * half : sample;
                } else {
                    sample -= half;
                }
                sample = (int) Math.max(-half, Math.min(half - 1, Math.round(sample * gain)));
                if (!signed) {
                    sample += half;
                }
                buffer[high] = (byte) (sample >> 8 * (sampleSize - 1));
                buffer[low] = (byte) sample;
            }
        }
    }
}
