/*
 * Plays one Sound on its own daemon thread, which starts as soon as it is constructed. run opens a
 * SourceDataLine on the engine's mixer or the system default, applies gain and pan, and streams
 * the sound's bytes buffer by buffer. Other threads steer playback only through the volatile
 * command field, which the playing loop reads after each buffer write. Looped sounds repeat
 * between their loop points and get an attack ramp and a release fade on stop; the others play
 * through unless restarted, and a stop cuts them off.
 */
package soundsystem;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.FloatControl;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.SourceDataLine;

class SoundThread extends Thread {
    // Variables declaration

    private Sound        mySound;
    /**
     * Written by caller threads and read by the playing thread; a second command set before the
     * next check overwrites the first unseen.
     */
    private volatile int command;
    private static final int Sound_play = 0;
    private static final int Sound_stop = 1;
    private static final int Sound_continue = 2;
    private static final int Sound_restart = 3;
    // End of variables declaration
    
    public SoundThread(Sound sound)
    {
        // The fields are set before start() because the new thread reads them at once; daemon
        // status lets the JVM exit while sound still plays.
        command = Sound_play;
        mySound = sound;
        setDaemon(true);
        start();
    }

    private void rawplay() throws IOException, LineUnavailableException {
        SourceDataLine  res       = getLine(mySound.getFormat());
        byte[]          abData    = mySound.getData();

        if (res != null) {
            // A line without a gain or pan control plays without that setting.
            if (res.isControlSupported(FloatControl.Type.MASTER_GAIN)) {
                FloatControl gainControl = (FloatControl)res.getControl(FloatControl.Type.MASTER_GAIN);
                // MASTER_GAIN takes decibels, so getVolume() is applied as a decibel value.
                gainControl.setValue(mySound.getVolume());
            }
            if (res.isControlSupported(FloatControl.Type.PAN)) {
                FloatControl panControl = (FloatControl)res.getControl(FloatControl.Type.PAN);
                panControl.setValue(mySound.getPanning());
            }
            res.start();
            if (mySound.isLooped()) {
                byte[] buffer = new byte[mySound.getBufferLen()];

                int bytePlayed = 0;
                // Release
                int R = (int)(mySound.getFormat().getSampleRate() * mySound.getRelease() / 100.f) * mySound.getFormat().getFrameSize();
                int r = 0;
                // Attack
                int A = (int)(mySound.getFormat().getSampleRate() * mySound.getAttack() / 100.f) * mySound.getFormat().getFrameSize();
                int a = 0;
                // Local ADSR state
                 // 0 - none, 1 - A, 2 - D, 3 - S, 4 - R
                int ADSR  = 0;
                double volume = 0;

                // With no attack the state stays 0 and buffers pass unscaled at full gain; state 2
                // is also unscaled, and nothing shown sets state 3.
                if (mySound.getAttack() > 0) {
                    ADSR = 1;
                }

                while (bytePlayed < abData.length) {
                    for (int i = 0; i < mySound.getBufferLen(); ++i) {
                       buffer[i] = abData[bytePlayed];
                       ++bytePlayed;
                       // The wrap can fall mid-buffer, so one buffer may join the loop's tail to
                       // its head.
                       if (bytePlayed >= mySound.getLoopEnd()) {
                           bytePlayed = mySound.getLoopStart();
                       }
                    }

                    if(ADSR > 0) {
                        if (ADSR == 1) {   // Attack
                            // volume is the gain at the end of this buffer, never past full gain.
                            // amplify ramps the gain from a/A up to it across the buffer.
                            volume = Math.min(1.0, (double)(a + buffer.length) / A);
                            SoundRenderer.amplify(buffer, mySound.getFormat(), (double)a / A, volume);
                            a+=buffer.length;
                            // With A = 1000 and 400-byte buffers the ramps are 0 to 0.4, 0.4 to
                            // 0.8, then 0.8 to 1.0, leaving a = 1200 and moving to state 2.
                            if (a >= A) {
                                ADSR = 2;
                            }
                        }
                        if (ADSR == 4) {   // Release
                            // Mirrors the attack downward from 1 - r/R, clamped at zero, while r
                            // counts on toward R.
                            volume = Math.max(0.0, 1.0 - ((double)(r + buffer.length) / R));
                            SoundRenderer.amplify(buffer, mySound.getFormat(), 1.0 - ((double)r / R), volume);
                            r+=buffer.length;
                        }
                    }
                    // write blocks until the line accepts the buffer, which paces this loop to
                    // playback speed.
                    res.write(buffer, 0, mySound.getBufferLen());

                    // The stop command is not cleared, so this runs on every later buffer; once in
                    // state 4, r is left as it is.
                    if (this.command == Sound_stop) {
                        if (ADSR != 4) {    // Calculate where to start in the release phase
                            // A stop starts the release at the current gain: full gain outside the
                            // attack; during it, volume 0.5 gives r = R/2, so the level never jumps.
                            r = ADSR == 1 ? R - (int)(volume * R) : 0;
                        }
                        ADSR = 4;
                    }
                    // Outside the release, a continue only clears the command.
                    if (this.command == Sound_continue) {
                        command = Sound_play;
                        if(ADSR == 4) {
                            ADSR = A > 0 ? 1 : 0;
                            // A continue during the release resumes the attack from the current
                            // gain; with no attack, full gain at once.
                            a = (int)(volume * A);
                        }
                    }
                    if (this.command == Sound_restart) {
                        command = Sound_play;
                        // Restart rewinds to the start at full gain, skipping the attack whatever
                        // its setting.
                        ADSR = 0;
                        volume = 0;
                        bytePlayed = 0;
                    }
                    // Check if ended
                    if (ADSR == 4 && r >= R) {
                        break;
                    } 
                    // Lets other threads run between buffers.
                    yield();
                }
            } else {
                int bytePlayed = 0;
                while (bytePlayed < abData.length) {
                    // The last chunk is shortened: 1000 bytes with 400-byte buffers are written as
                    // 400, 400 and 200.
                    res.write(abData, bytePlayed, Math.min(mySound.getBufferLen(), abData.length - bytePlayed));
                    bytePlayed += mySound.getBufferLen();
                    // A stop here ends without any fade.
                    if (this.command == Sound_stop) {
                        break;
                    }
                    if (this.command == Sound_restart) {
                        command = Sound_play;
                        bytePlayed = 0;
                    }
                    yield();
                }
            }
            // drain waits for queued audio to finish; after a stop it is skipped, so close does
            // not wait.
            if (this.command != Sound_stop) {
                res.drain();
            }
            res.close();
        }
    }

    private SourceDataLine getLine(AudioFormat audioFormat) throws LineUnavailableException {
        SourceDataLine res = null;
        DataLine.Info info = new DataLine.Info(SourceDataLine.class,audioFormat);
        // The line is opened in the sound's own format, so its bytes are written as they are.
        if (SoundEngine.getMixer() == null) {
            res = (SourceDataLine)AudioSystem.getLine(info);
        } else {
            res = (SourceDataLine)SoundEngine.getMixer().getLine(info);
        }
        res.open(audioFormat);
        return res;
    }

    /**
     * Each of these only sets the command; the playing thread acts on it after its current buffer
     * write.
     */
    public void stopSound(){
        this.command = Sound_stop;
    }
    
    public void continueSound(){
        this.command = Sound_continue;        
    }
    
    public void restartSound(){
        this.command = Sound_restart;
    }
    
    @Override
    public void run() {
        try {       
            // An exception is logged at SEVERE and ends the thread without retry.
            rawplay();   
        } catch (IOException ex) {
            Logger.getLogger(SoundThread.class.getName()).log(Level.SEVERE, null, ex);
        } catch (LineUnavailableException ex) {
            Logger.getLogger(SoundThread.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
}
