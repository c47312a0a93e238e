/*
 * Gives read-only, random-access byte reads of a file as an input stream, so the decoder can be
 * rewound with seek.
 */
package mp3player;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * SeekableFileInputStream reads a file and can move to any byte of it.
 */
class SeekableFileInputStream extends SeekableInputStreamIface {

    private final RandomAccessFile file;

    public SeekableFileInputStream(String path) throws FileNotFoundException {
        file = new RandomAccessFile(path, "r");
    }

    public int read() throws IOException {
        return file.read();
    }

    public int read(byte[] b, int off, int len) throws IOException {
        return file.read(b, off, len);
    }

    /**
     * Moves to an absolute byte offset and returns that offset unchanged.
     */
    public int seek(int pos) throws IOException {
        file.seek(pos);
        return pos;
    }
}
