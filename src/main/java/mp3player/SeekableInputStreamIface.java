package mp3player;

import java.io.IOException;
import java.io.InputStream;

/**
 * SeekableInputStreamIface is the base for seekable input streams.
 */
public abstract class SeekableInputStreamIface extends InputStream {
	/**
	 * The position is an int, so it cannot address bytes past Integer.MAX_VALUE.
	 */
	public abstract int seek(int pos) throws IOException;
}
