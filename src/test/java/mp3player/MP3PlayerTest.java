/*
 * Checks MP3Player end to end on one short file through the timer and finish events that a
 * Recorder queues. The frame counts come from 3.096 s of audio: at 25 frames per second, 77.4
 * truncates to 77, and at 30, 92.88 truncates to 92. Position checks accept a reported frame up to
 * AHEAD frames past the expected one, but never one before it.
 */
package mp3player;

import static org.junit.Assert.*;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import org.junit.Test;

/**
 * The jobs of MP3Player, on music/song.mp3: 3.096 s, 77 frames at 25 frames per second.
 */
public class MP3PlayerTest {

    // The sound-card stand-in reports up to half a second ahead while a line starts.
    static final int AHEAD = 20;

    static class Recorder implements MusicListener {
        final BlockingQueue<Integer> frames = new LinkedBlockingQueue<>();
        final Semaphore finished = new Semaphore(0);

        public void musicTimerEvent(int currentFrame) {
            frames.add(currentFrame);
        }

        public void musicFinishedEvent() {
            finished.release();
        }

        int next() throws InterruptedException {
            Integer frame = frames.poll(10, TimeUnit.SECONDS);
            assertNotNull("no timer event", frame);
            return frame;
        }

        int nextFrom(int from) throws InterruptedException {
            int frame;
            // Drops frames below from, such as those reported early in playback or queued before a
            // skip.
            while ((frame = next()) < from) {}
            return frame;
        }

        void awaitFinished() throws InterruptedException {
            assertTrue("not finished", finished.tryAcquire(15, TimeUnit.SECONDS));
        }
    }

    private Recorder listen(MP3Player player) {
        Recorder recorder = new Recorder();
        player.addListener(recorder);
        return recorder;
    }

    private void assertNear(int expected, int frame) {
        // Accepts frames from expected up to, but not including, expected plus AHEAD, e.g. 40
        // through 59.
        assertTrue(frame + " for " + expected, frame >= expected && frame < expected + AHEAD);
    }

    private void assertRefused(String name, String message) {
        try {
            new MP3Player(name);
            fail(name + " opened");
        } catch (RuntimeException ex) {
            assertEquals(message, ex.getMessage());
        }
    }

    @Test
    public void opensFromMusicFolderThenPlainPath() {
        // Both a bare file name and a path that includes the music folder must open.
        new MP3Player("song.mp3");
        new MP3Player("music/song.mp3");
        assertRefused("song.wav", "Music file must be an MP3.");
        assertRefused("missing.mp3", "Music file missing.mp3 not found.");
    }

    @Test
    public void lengthIsPlayTimeInFramesTruncated() {
        assertEquals(77, new MP3Player("song.mp3").getNumFrames());
    }

    @Test
    public void frameRateIsSharedAndResetByANewPlayer() {
        MP3Player player = new MP3Player("song.mp3");
        // Setting the rate on one player changes its frame count to 92, and constructing another
        // player puts the shared rate back to 25.
        player.setFramesPerSecond(30);
        assertEquals(30, player.getFramesPerSecond());
        assertEquals(92, player.getNumFrames());
        new MP3Player("song.mp3");
        assertEquals(25, player.getFramesPerSecond());
        assertEquals(77, player.getNumFrames());
    }

    @Test
    public void playSendsFramesThatFollowTheMusic() throws InterruptedException {
        MP3Player player = new MP3Player("song.mp3");
        Recorder recorder = listen(player);
        long start = System.nanoTime();
        player.play();
        assertNear(0, recorder.next());
        int frame = recorder.nextFrom(50);
        // The audio goes out in real time.
        assertTrue(System.nanoTime() - start >= (frame - AHEAD) * 40_000_000L);
        player.pause();
    }

    @Test
    public void pauseStopsTheTimerAndPlayGoesOnFromThere() throws InterruptedException {
        MP3Player player = new MP3Player("song.mp3");
        Recorder recorder = listen(player);
        player.play();
        int paused = recorder.nextFrom(25);
        player.pause();
        // Events can queue between nextFrom and pause, so the highest queued frame is the last
        // position reported.
        paused = recorder.frames.stream().mapToInt(Integer::intValue).max().orElse(paused);
        recorder.frames.clear();
        // With the queue cleared, 300 ms with no event shows that the timer stopped on pause.
        Thread.sleep(300);
        assertTrue(recorder.frames.isEmpty());
        player.play();
        assertNear(paused, recorder.next());
        player.pause();
    }

    @Test
    public void skipMovesPlaybackWhetherPausedOrPlaying() throws InterruptedException {
        MP3Player player = new MP3Player("song.mp3");
        Recorder recorder = listen(player);
        player.pause();
        player.skipToFrame(40);
        Thread.sleep(300);
        assertTrue(recorder.frames.isEmpty());
        player.play();
        assertNear(40, recorder.next());

        player.skipToFrame(10);
        int frame;
        // Frames from before the backward skip can still arrive, so everything at 40 or above is
        // passed over.
        while ((frame = recorder.next()) >= 40) {}
        assertNear(10, frame);
        player.pause();

        // Valid targets run from 0 to the frame count 77, so -1 and 78 must both throw.
        for (int bad : new int[] {-1, 78}) {
            try {
                player.skipToFrame(bad);
                fail(bad + " accepted");
            } catch (IllegalArgumentException ex) {
            }
        }
        // Skipping to 77, the end, must still give a timer event at 76 or later before the finish
        // event.
        player.skipToFrame(77);
        player.play();
        assertTrue(recorder.next() >= 76);
        recorder.awaitFinished();
    }

    @Test
    public void endTellsListenersAndPlayStartsAgain() throws InterruptedException {
        MP3Player player = new MP3Player("song.mp3");
        Recorder recorder = listen(player);
        player.skipToFrame(70);
        player.play();
        recorder.awaitFinished();
        recorder.frames.clear();
        // A play after the finish must start again near frame 0.
        player.play();
        assertNear(0, recorder.next());
        player.pause();
    }
}
