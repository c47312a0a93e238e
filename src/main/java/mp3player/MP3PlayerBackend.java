/*
 * Wraps a Player for one MP3 file, converts between playback microseconds and timer frames at a
 * set rate, and passes player notifications on to MusicListeners. The constructor sets the rate,
 * creates the Player with this object as its event listener, and then resolves the file. play,
 * pause and skipToFrame hold a write lock around the Player's synchronous calls. The frame-rate
 * fields are static, so every backend instance shares them.
 */
package mp3player;

import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class MP3PlayerBackend implements PlayerEventListener {

	private static final long serialVersionUID = 1L;
        //Number of frames per second for various music timer actions
        static int framesPerSecond = 25;
        
        //Milliseconds between each frame change.
        static long sleepInterval = (long) (1000.0 / framesPerSecond);

        //Microseconds per frame.
        static double mcsecsPerFrame = sleepInterval * 1000;
        
	private Player player;

	private List<MusicListener> listeners;
        
        private ReadWriteLock masterLock = new ReentrantReadWriteLock();
	
	
	private static final String MUSIC_DIR = "music/";
        
        long last = 0;
	
	public MP3PlayerBackend(String songName)
	{
            // Resets the shared static rate to 25 for all instances before the Player is built.
            setFramesPerSecond(25);
            player = new Player(this);

            listeners = new ArrayList<MusicListener>();

            player.setListener(this);
            player.setCurrentVolume(1.0F);

            // Runs last so the Player exists for setSourceLocation; a bad name makes the
            // constructor throw.
            setSong(songName);
	}

    public int getFramesPerSecond() {
        return framesPerSecond;
    }
    
    long getSleepTime() {
        return sleepInterval;
    }
    
    /**
     * Recomputes both derived values: fps 25 gives sleepInterval 40 ms and mcsecsPerFrame 40000.
     * Since the fields are static, the change applies to every backend.
     */
    public void setFramesPerSecond(int fps) {
        framesPerSecond = fps;
        sleepInterval = (long) (1000.0 / framesPerSecond);
        mcsecsPerFrame = 1000000.0 / framesPerSecond;
    }
        
    public void addListener(MusicListener listener) {
        listeners.add(listener);
    }
    
    private List<MusicListener> getListeners()
    {
        return listeners;
    }
        
    public int getNumFrames() {
        long mcsecs = player.getTotalPlayTimeMcsec();
        // Truncates: 10,000,000 mcsec at 40000 per frame gives 250 frames, and any partial last
        // frame is dropped.
        return (int) (mcsecs / mcsecsPerFrame);
    }
        
	private void setSong(String song)
	{
		// Keeps only the text after the last '.'; a name with no dot keeps the whole name, so it
		// passes only if it is exactly mp3 in any case.
		StringTokenizer tokenizer = new StringTokenizer(song, ".");
		String lastToken = "";
		while (tokenizer.hasMoreTokens())
		{
			lastToken = tokenizer.nextToken();
		}
		
		if (!lastToken.toLowerCase().equals("mp3"))
		{
			RuntimeException ex = new RuntimeException("Music file must be an MP3.");
			ex.printStackTrace();
			throw ex;
		}
		
		// Look in the music directory first, then fall back to the plain path
		try
		{
			// Opening and closing a FileReader only tests that the path can be read. The music/
			// path is tried first, so it wins when both paths exist.
			new FileReader(MUSIC_DIR + song).close();
			player.setSourceLocation(MUSIC_DIR + song);
		}
		catch (IOException fnfe)
		{
			try
			{
                            new FileReader(song).close();
                            player.setSourceLocation(song);
			}
			catch (IOException fnfe2)
			{
                            RuntimeException ex = new RuntimeException("Music file " + song + " not found.");
                            ex.printStackTrace();
                            throw ex;
			}
		}
	}
        
	public void pause() {
            // Already paused returns at once without taking the lock; the state check is made
            // outside the lock.
            if (player.getState() == PlayerState.PAUSED) {
                return;
            }
            
            masterLock.writeLock().lock();
            try {
                // An interrupt while waiting is printed and swallowed, so the caller sees a normal
                // return.
                player.pauseSync();
            } catch (InterruptedException ex) {
                ex.printStackTrace();
            }

            masterLock.writeLock().unlock();
	}
	
	public void play() 
	{
            if (player.getState() == PlayerState.PLAYING) {
                return;
            }
            
            masterLock.writeLock().lock();
            try {
                player.playSync();
            } catch (InterruptedException ex) {
                ex.printStackTrace();
            }

            masterLock.writeLock().unlock();
        }
        
	protected class FrameTimer extends Thread {

            public void run() {}
        }
        
        public void skipToFrame(int frameNumber) {
            masterLock.writeLock().lock();
            
            // A value equal to getNumFrames is accepted and clamped below; a negative or larger
            // value releases the lock and then throws.
            if (frameNumber < 0 || frameNumber > getNumFrames()) {
                masterLock.writeLock().unlock();
                RuntimeException ex = new IllegalArgumentException("Frame number out of bounds: " + frameNumber);
                ex.printStackTrace();
                throw ex;
            }


            //Set to the max value, if frameNumber was bigger than number of frames
            frameNumber = Math.min(frameNumber, getNumFrames() - 1);
            
            // At 25 fps with 250 frames, frame 250 clamps to 249 and seeks to 249 * 40000 =
            // 9,960,000 mcsec.
            long seekTime = (long) (frameNumber * mcsecsPerFrame);
            player.seek(seekTime);
            masterLock.writeLock().unlock();
        }
        
        /**
         * Notification that music has finished playing.
         */
        public void endOfMedia() {
            try {
                // Any exception from a listener ends the JVM with status -1.
                for (MusicListener listener : getListeners()) {
                    listener.musicFinishedEvent();
                }
            } catch (Exception e) {
                e.printStackTrace();
                System.exit(-1);
            }

        }
        
        public void stateChanged() {
            try {
                // Treats listenerPlayTime as milliseconds: 2000 at 25 fps gives frame 50.
                int frame = (int) (player.listenerPlayTime / 1000.0 * framesPerSecond);

                for (MusicListener listener : getListeners()) {
                    listener.musicTimerEvent(frame);
                }
            } catch (Exception e) {
                e.printStackTrace();
                System.exit(-1);
            }
        }

    @Override
    public void buffer() {
    }
}
