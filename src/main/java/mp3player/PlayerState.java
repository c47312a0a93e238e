/*
 * Playback states; SeekThread resumes play from PLAYING or PAUSED_BUFFERING.
 */
package mp3player;

public enum PlayerState {

	STOPPED, PAUSED, PLAYING, PAUSED_BUFFERING
	
}
