/*
 * Turns an MP3 stream into 16-bit PCM one MPEG frame at a time through JLayer. prepareDecode must
 * run first: it wraps the source in a Bitstream, reads the first frame header and derives the
 * output format from it. Each decodePortion call then decodes the frame of the held header and
 * reads the next header ahead, so a null header marks the end. evaluateTotalTime estimates the
 * length from whichever header is held at that moment.
 */
package mp3player;

import java.util.Arrays;
import javax.sound.sampled.AudioFormat;
import javazoom.jl.decoder.Bitstream;
import javazoom.jl.decoder.Decoder;
import javazoom.jl.decoder.Header;
import javazoom.jl.decoder.JavaLayerException;
import javazoom.jl.decoder.SampleBuffer;

/**
 * MP3Decoder decodes an MP3 stream frame by frame with JLayer.
 */
class MP3Decoder implements AbstractDecoder {

    private final SeekableInputStreamIface source;
    private Bitstream bitstream;
    private Decoder decoder;
    // The header of the next frame to decode, null after the last frame.
    private Header header;
    private AudioFormat format;

    public MP3Decoder(SeekableInputStreamIface source) {
        this.source = source;
    }

    public AudioFormat getAudioFormat() {
        return format;
    }

    public void prepareDecode() {
        bitstream = new Bitstream(source);
        decoder = new Decoder();
        try {
            header = bitstream.readFrame();
        } catch (JavaLayerException ex) {
            ex.printStackTrace();
            throw new RuntimeException(ex);
        }
        // Every mode other than single channel, such as stereo or dual channel, gives two
        // interleaved channels.
        int channels = header.mode() == Header.SINGLE_CHANNEL ? 1 : 2;
        format = new AudioFormat(header.frequency(), 16, channels, true, false);
    }

    public short[] decodePortion() {
        if (header == null) {
            return null;
        }
        try {
            SampleBuffer output = (SampleBuffer) decoder.decodeFrame(header, bitstream);
            bitstream.closeFrame();
            header = bitstream.readFrame();
            return Arrays.copyOf(output.getBuffer(), output.getBufferLength());
        } catch (JavaLayerException ex) {
            ex.printStackTrace();
            throw new RuntimeException(ex);
        }
    }

    public long evaluateTotalTime(long hint) {
        // total_ms turns the byte-length hint into milliseconds, and multiplying by 1000 gives
        // microseconds, e.g. 3096 ms becomes 3,096,000.
        return (long) (header.total_ms((int) hint) * 1000);
    }
}
