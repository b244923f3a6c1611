package soundsystem;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.UnsupportedAudioFileException;

/**
 * A sampled sound held in memory with the settings it is played by. Each play() starts a
 * SoundThread of its own; stop, continue and restart steer the latest one.
 */
public class Sound {
    private AudioFormat format;
    private byte[] data;
    /** dB, set on the line's MASTER_GAIN. */
    private float volume=0;
    /** -1 left to 1 right, set on the line's PAN. */
    private float panning=0;
    private boolean looped=false;
    /** Bytes a write, whole frames. */
    private int bufferLen;
    /** Envelope of a looped sound, in hundredths of a second. */
    private int attack=0;
    private int release=0;
    /** Byte offsets a looped sound wraps between. */
    private int loopStart=0;
    private int loopEnd;
    private SoundThread thread=null;

    /**
     * Reads a whole sampled audio file (WAV, AU, AIFF) from the stream and closes it; a stream
     * that is not such a file, or fails to read, is left open.
     */
    public Sound(InputStream in) throws IOException, UnsupportedAudioFileException {
        // getAudioInputStream needs mark and reset, which a FileInputStream lacks.
        AudioInputStream audio=AudioSystem.getAudioInputStream(new BufferedInputStream(in));
        format=audio.getFormat();
        ByteArrayOutputStream bytes=new ByteArrayOutputStream();
        byte[] chunk=new byte[4096];
        int read;
        while ((read=audio.read(chunk)) != -1) {
            bytes.write(chunk, 0, read);
        }
        audio.close();
        data=bytes.toByteArray();
        loopEnd=data.length;
        // A twentieth of a second a write.
        bufferLen=(int)(format.getSampleRate() / 20) * format.getFrameSize();
    }

    public AudioFormat getFormat() {
        return format;
    }

    /**
     * The PCM bytes in the sound's format.
     */
    public byte[] getData() {
        return data;
    }

    public float getVolume() {
        return volume;
    }

    public void setVolume(float aVolume) {
        volume=aVolume;
    }

    public float getPanning() {
        return panning;
    }

    public void setPanning(float aPanning) {
        panning=aPanning;
    }

    public boolean isLooped() {
        return looped;
    }

    public void setLooped(boolean aLooped) {
        looped=aLooped;
    }

    public int getBufferLen() {
        return bufferLen;
    }

    public void setBufferLen(int aBufferLen) {
        bufferLen=aBufferLen;
    }

    public int getAttack() {
        return attack;
    }

    public void setAttack(int aAttack) {
        attack=aAttack;
    }

    public int getRelease() {
        return release;
    }

    public void setRelease(int aRelease) {
        release=aRelease;
    }

    public int getLoopStart() {
        return loopStart;
    }

    public void setLoopStart(int aLoopStart) {
        loopStart=aLoopStart;
    }

    public int getLoopEnd() {
        return loopEnd;
    }

    public void setLoopEnd(int aLoopEnd) {
        loopEnd=aLoopEnd;
    }

    /**
     * Plays the sound on a new thread, which starts itself.
     */
    public void play() {
        thread=new SoundThread(this);
    }

    /**
     * A looped sound fades out over its release; any other stops at once.
     */
    public void stopSound() {
        thread.stopSound();
    }

    /**
     * During the release of a looped sound, fades back in.
     */
    public void continueSound() {
        thread.continueSound();
    }

    /**
     * Plays on from the start of the data.
     */
    public void restartSound() {
        thread.restartSound();
    }
}
