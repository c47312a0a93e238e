/*
 * Thin front end that forwards every call to one MP3PlayerBackend, created in the constructor for
 * the given song name. It adds no checks or state of its own, so errors and threading come from
 * the backend.
 */
package mp3player;

public class MP3Player {

  MP3PlayerBackend backend;
  
  public MP3Player(String songName)
  {
    backend = new MP3PlayerBackend(songName);
  }
  
  public void addListener(MusicListener listener)
  {
    backend.addListener(listener);
  }
  
  public void pause()
  {
    backend.pause();
  }
  
  public void play()
  {
    backend.play();
  }
  
  public void skipToFrame(int seekFrame)
  {
    backend.skipToFrame(seekFrame);
  }
  
  public int getNumFrames()
  {
    return backend.getNumFrames();
  }
  
  public int getFramesPerSecond()
  {
    return backend.getFramesPerSecond();
  }
  
  public void setFramesPerSecond(int fps)
  {
    backend.setFramesPerSecond(fps);
  }
}
