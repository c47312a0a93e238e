/*
 * Callbacks that MP3PlayerBackend receives after registering itself with Player.
 */
package mp3player;

public interface PlayerEventListener {
	
    public void endOfMedia();

    public void stateChanged();
    
    public void buffer();
}
