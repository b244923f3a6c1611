// Stand-in for a sound card, for machines without one.
package stubaudio;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UncheckedIOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Control;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.FloatControl;
import javax.sound.sampled.Line;
import javax.sound.sampled.LineListener;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.SourceDataLine;

/**
 * A line that plays into a WAV file. write takes the data at the format's pace, blocking while
 * more than the line's buffer is queued, and appends it to the file named by the system property
 * stubaudio.out, read when the line opens (unset: the data is dropped). The bytes are stored as
 * given and the header is made valid after every write, so several lines may append to one file;
 * the first to write sets its format. MASTER_GAIN and PAN only hold their values.
 */
public class StubLine implements SourceDataLine {
    public static final String OUT_PROPERTY = "stubaudio.out";
    private static final int HEADER = 44;
    private static final Object FILE_LOCK = new Object();

    private final Line.Info info;
    private final Control[] controls = {
            new FloatControl(FloatControl.Type.MASTER_GAIN, -80f, 6.0206f, 0.01f, AudioSystem.NOT_SPECIFIED, 0f, "dB") {},
            new FloatControl(FloatControl.Type.PAN, -1f, 1f, 1f / 64, AudioSystem.NOT_SPECIFIED, 0f, "") {} };
    private AudioFormat format;
    private int bufferSize;
    private File out;
    private boolean open;
    private volatile boolean running;
    /** While running: when the queued data will have played. */
    private volatile long end;
    /** While stopped: nanoseconds of data queued. */
    private volatile long left;
    private long written;

    StubLine(Line.Info info) {
        this.info = info;
    }

    public void open(AudioFormat aFormat, int aBufferSize) {
        format = aFormat;
        bufferSize = aBufferSize - aBufferSize % format.getFrameSize();
        String name = System.getProperty(OUT_PROPERTY);
        out = name == null ? null : new File(name);
        written = 0;
        left = 0;
        open = true;
    }

    /**
     * With a buffer of a tenth of a second.
     */
    public void open(AudioFormat aFormat) {
        open(aFormat, (int) (aFormat.getSampleRate() / 10) * aFormat.getFrameSize());
    }

    public void open() throws LineUnavailableException {
        throw new LineUnavailableException("open the line with a format");
    }

    /**
     * Queues the data and, while running, sleeps until no more than the buffer is left queued.
     * Like a real line, it takes whole frames only.
     */
    public int write(byte[] b, int off, int len) {
        if (len % format.getFrameSize() != 0) {
            throw new IllegalArgumentException("not whole frames: " + len + " bytes");
        }
        append(b, off, len);
        written += len;
        long queued = queued() + nanos(len);
        if (running) {
            end = System.nanoTime() + queued;
            sleep(queued - nanos(bufferSize));
        } else {
            left = queued;
        }
        return len;
    }

    public void drain() {
        if (running) sleep(queued());
    }

    public void flush() {
        left = 0;
        end = System.nanoTime();
    }

    public void start() {
        if (!running) {
            end = System.nanoTime() + left;
            running = true;
        }
    }

    public void stop() {
        if (running) {
            left = queued();
            running = false;
        }
    }

    public void close() {
        stop();
        open = false;
    }

    public boolean isOpen() {
        return open;
    }

    public boolean isRunning() {
        return running;
    }

    public boolean isActive() {
        return running && queued() > 0;
    }

    public AudioFormat getFormat() {
        return format;
    }

    public int getBufferSize() {
        return bufferSize;
    }

    public int available() {
        return (int) Math.max(0, bufferSize - bytes(queued()));
    }

    public int getFramePosition() {
        return (int) getLongFramePosition();
    }

    public long getLongFramePosition() {
        return (written - bytes(queued())) / format.getFrameSize();
    }

    public long getMicrosecondPosition() {
        return (long) (getLongFramePosition() * 1000000L / format.getFrameRate());
    }

    public float getLevel() {
        return AudioSystem.NOT_SPECIFIED;
    }

    public Line.Info getLineInfo() {
        return info;
    }

    public Control[] getControls() {
        return controls.clone();
    }

    public boolean isControlSupported(Control.Type control) {
        for (Control c : controls) {
            if (c.getType().equals(control)) return true;
        }
        return false;
    }

    public Control getControl(Control.Type control) {
        for (Control c : controls) {
            if (c.getType().equals(control)) return c;
        }
        throw new IllegalArgumentException("no control " + control);
    }

    public void addLineListener(LineListener listener) {
    }

    public void removeLineListener(LineListener listener) {
    }

    private long queued() {
        return running ? Math.max(0, end - System.nanoTime()) : left;
    }

    private long nanos(long bytes) {
        return (long) (bytes * 1e9 / (format.getFrameSize() * format.getFrameRate()));
    }

    private long bytes(long nanos) {
        long frames = (long) (nanos * format.getFrameRate() / 1e9);
        return frames * format.getFrameSize();
    }

    private static void sleep(long nanos) {
        if (nanos <= 0) return;
        try {
            Thread.sleep(nanos / 1000000, (int) (nanos % 1000000));
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private void append(byte[] b, int off, int len) {
        if (out == null) return;
        synchronized (FILE_LOCK) {
            try (RandomAccessFile file = new RandomAccessFile(out, "rw")) {
                if (file.length() < HEADER) {
                    file.setLength(0);
                    file.write(header());
                }
                file.seek(file.length());
                file.write(b, off, len);
                int data = (int) (file.length() - HEADER);
                file.seek(4);
                file.writeInt(Integer.reverseBytes(data + HEADER - 8));
                file.seek(HEADER - 4);
                file.writeInt(Integer.reverseBytes(data));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
    }

    /**
     * A PCM WAV header with both sizes 0; append fills them in.
     */
    private byte[] header() {
        int rate = (int) format.getSampleRate();
        ByteBuffer h = ByteBuffer.allocate(HEADER).order(ByteOrder.LITTLE_ENDIAN);
        h.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(0).put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII));
        h.putInt(16).putShort((short) 1).putShort((short) format.getChannels()).putInt(rate);
        h.putInt(rate * format.getFrameSize()).putShort((short) format.getFrameSize());
        h.putShort((short) format.getSampleSizeInBits()).put("data".getBytes(StandardCharsets.US_ASCII)).putInt(0);
        return h.array();
    }
}
