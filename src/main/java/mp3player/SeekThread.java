/*
 * Background worker that carries out pending seeks on a Player. It stops playback, commits the
 * requested microsecond position, and then restores the earlier state. It keeps looping while
 * parent.currentSeekTo holds a request, with -1 meaning none, and clears parent.seekThread once no
 * request remains.
 */
package mp3player;

class SeekThread extends Thread {

    private final Player parent;

    public SeekThread(Player parent) {
        super("player-seek-thread");
        this.parent = parent;
    }

    public void run() {
        try {
            for (;;) {
                synchronized(parent.seekSync) {
                    // The exit check and the clearing of seekThread share seekSync, so waiters
                    // woken by notifyAll see no pending seek.
                    if (parent.currentSeekTo == -1) {
                        parent.seekThread = null;
                        parent.seekSync.notifyAll();
                        return;
                    }
                }
                // The state is captured before stopSync so it can be restored afterwards.
                PlayerState state = parent.getState();
                parent.stopSync();
                synchronized(parent.seekSync) {
                    // on stop update seek position
                    parent.currentSeekPositionMcsec = parent.currentSeekTo;
                    parent.currentSeekTo = -1;
                }
                // STOPPED has no case, so a stopped player stays stopped at the new position.
                switch (state) {
                    case PLAYING:
                    case PAUSED_BUFFERING:
                        // restart playing
                        parent.play();
                        break;
                    case PAUSED:
                        // wake up paused threads
                        synchronized(parent.stateSync) {
                            parent.setState(state);
                            parent.stateSync.notifyAll();
                        }
                        break;
                }
            }
        } catch (InterruptedException ex) {}
    }
}
