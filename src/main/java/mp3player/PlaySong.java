package mp3player;

import java.util.concurrent.CountDownLatch;

/**
 * PlaySong plays a song from an optional start frame and prints each frame of the music timer.
 * Arguments: the song name and the start frame.
 */
public class PlaySong {

    public static void main(String[] args) throws InterruptedException {
        CountDownLatch finished = new CountDownLatch(1);
        try {
            MP3Player player = new MP3Player(args[0]);
            System.out.println(player.getNumFrames() + " frames at " + player.getFramesPerSecond() + " frames per second");
            player.addListener(new MusicListener() {
                public void musicTimerEvent(int currentFrame) {
                    System.out.println("frame " + currentFrame);
                }

                public void musicFinishedEvent() {
                    System.out.println("finished");
                    finished.countDown();
                }
            });
            if (args.length > 1) {
                player.skipToFrame(Integer.parseInt(args[1]));
            }
            player.play();
        } catch (RuntimeException ex) {
            System.out.println(ex.getMessage());
            System.exit(1);
        }
        finished.await();
        System.exit(0);
    }
}
