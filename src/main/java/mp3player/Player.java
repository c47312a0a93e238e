/*
 * Plays one MP3 file through a Java Sound line, with play, pause, stop and seek called from other
 * threads. play starts a playback thread that rewinds the file, decodes past the stored start
 * position and writes volume-scaled samples until the audio ends or halt clears playThread. Each
 * playback also starts a timer thread that reports the position while the line is open. stateSync
 * guards state, playThread and the start position. A pause keeps the position it reached for the
 * next play, while reaching the end resets it to zero.
 */
package mp3player;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.SourceDataLine;

/**
 * Player decodes a song on a thread of its own, writes it to the sound output and reports the
 * play position to its listener on the backend's timer.
 */
class Player {

    final Object seekSync = new Object();
    final Object stateSync = new Object();

    // Microseconds to seek to, -1 when no seek waits.
    long currentSeekTo = -1;
    // Microseconds where playback starts.
    volatile long currentSeekPositionMcsec;
    SeekThread seekThread;

    // The play position in milliseconds, set before each stateChanged.
    volatile long listenerPlayTime;

    private final MP3PlayerBackend backend;
    private PlayerEventListener listener;
    private float volume;
    private volatile PlayerState state = PlayerState.STOPPED;
    private SeekableInputStreamIface source;
    private AbstractDecoder decoder;
    private long totalPlayTimeMcsec;
    // The running playback thread; it stops once this no longer names it.
    private volatile Thread playThread;

    public Player(MP3PlayerBackend backend) {
        this.backend = backend;
    }

    public void setListener(PlayerEventListener listener) {
        this.listener = listener;
    }

    public void setCurrentVolume(float volume) {
        this.volume = volume;
    }

    public void setSourceLocation(String path) throws FileNotFoundException {
        source = new SeekableFileInputStream(path);
        decoder = new MP3Decoder(source);
        decoder.prepareDecode();
        totalPlayTimeMcsec = decoder.evaluateTotalTime(new File(path).length());
    }

    public long getTotalPlayTimeMcsec() {
        return totalPlayTimeMcsec;
    }

    public PlayerState getState() {
        return state;
    }

    void setState(PlayerState state) {
        this.state = state;
    }

    void play() {
        synchronized(stateSync) {
            if (playThread == null) {
                playThread = new Thread(this::playback, "player-thread");
                playThread.start();
            }
            state = PlayerState.PLAYING;
        }
    }

    public void playSync() throws InterruptedException {
        waitForSeek();
        play();
    }

    public void pauseSync() throws InterruptedException {
        waitForSeek();
        halt(PlayerState.PAUSED);
    }

    void stopSync() throws InterruptedException {
        halt(PlayerState.STOPPED);
    }

    public void seek(long mcsec) {
        synchronized(seekSync) {
            currentSeekTo = mcsec;
            if (seekThread == null) {
                seekThread = new SeekThread(this);
                seekThread.start();
            }
        }
    }

    /**
     * Blocks until seekThread is cleared, and each wakeup comes from a notify on seekSync, so
     * whatever clears the field has to notify under that lock.
     */
    private void waitForSeek() throws InterruptedException {
        synchronized(seekSync) {
            while (seekThread != null) {
                seekSync.wait();
            }
        }
    }

    /**
     * Sets the state and returns once the playback thread, if one runs, has stopped.
     */
    private void halt(PlayerState newState) throws InterruptedException {
        Thread playing;
        synchronized(stateSync) {
            state = newState;
            playing = playThread;
            playThread = null;
        }
        // The join happens outside stateSync because playback takes that lock before it ends, so
        // joining while holding the lock would never return.
        if (playing != null) {
            playing.join();
        }
    }

    private void playback() {
        try {
            source.seek(0);
            decoder.prepareDecode();
            AudioFormat format = decoder.getAudioFormat();
            // The start position becomes a count of sample frames, e.g. 1,500,000 microseconds at
            // 44100 Hz gives 66150.
            long skipFrames = (long) (currentSeekPositionMcsec / 1e6 * format.getSampleRate());
            long frames = 0;
            short[] samples;
            // The decode runs before the count test, so the portion that reaches skipFrames stays
            // in samples and plays first. Skipping therefore moves in whole decoded portions, and
            // with skipFrames 0 nothing is skipped.
            while ((samples = decoder.decodePortion()) != null && frames < skipFrames) {
                frames += samples.length / format.getChannels();
            }

            SourceDataLine out = AudioSystem.getSourceDataLine(format);
            out.open(format);
            out.start();
            new Thread(() -> runTimer(out), "player-timer-thread").start();
            ByteOrder order = format.isBigEndian() ? ByteOrder.BIG_ENDIAN : ByteOrder.LITTLE_ENDIAN;
            // playThread is read here without the lock, which is why it is volatile, and halt
            // setting it to null ends this loop after the current write.
            while (samples != null && playThread == Thread.currentThread()) {
                ByteBuffer bytes = ByteBuffer.allocate(samples.length * 2).order(order);
                for (short sample : samples) {
                    bytes.putShort((short) (sample * volume));
                }
                out.write(bytes.array(), 0, bytes.capacity());
                samples = decoder.decodePortion();
            }
            // The line is drained only when the audio has ended, so buffered sound finishes
            // playing, while a halt skips the drain so output stops at once.
            if (samples == null) {
                out.drain();
            }

            boolean finished;
            synchronized(stateSync) {
                finished = playThread == Thread.currentThread();
                if (finished) {
                    playThread = null;
                    state = PlayerState.STOPPED;
                    currentSeekPositionMcsec = 0;
                } else {
                    // A halted playback adds the time the line played to the start position so the
                    // next play resumes there, e.g. 1,000,000 plus 750,000 gives 1,750,000
                    // microseconds.
                    currentSeekPositionMcsec += out.getMicrosecondPosition();
                }
            }
            out.close();
            if (finished) {
                listener.endOfMedia();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            throw new RuntimeException(ex);
        }
    }

    /**
     * Reports the play position every frame while the line is open and the state is PLAYING.
     */
    private void runTimer(SourceDataLine out) {
        try {
            while (out.isOpen()) {
                Thread.sleep(backend.getSleepTime());
                synchronized(stateSync) {
                    // No event goes out once halt has changed the state or the line has closed
                    // during the sleep, and the outer check then ends the loop once the line is
                    // closed.
                    if (state != PlayerState.PLAYING || !out.isOpen()) {
                        continue;
                    }
                    // The start position plus the line's position, both in microseconds, becomes
                    // milliseconds, so 1,000,000 plus 500,000 gives 1500.
                    listenerPlayTime = (currentSeekPositionMcsec + out.getMicrosecondPosition()) / 1000;
                }
                listener.stateChanged();
            }
        } catch (InterruptedException ex) {}
    }
}
