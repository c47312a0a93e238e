package mp3player;

/**
 *
 * Interface for periodic music timer event.
 * 
 */
public interface MusicListener {

    /**
     * Called on each frame of the music timer, at its frames per second.
     */
    public void musicTimerEvent(int currentFrame);
    
    /**
     * Called when the music is finished.
     */
    public void musicFinishedEvent();
}
