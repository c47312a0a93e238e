package mp3player;

import javax.sound.sampled.AudioFormat;

/**
 * AbstractDecoder is the superclass of all audio file-type-specific decoders.
 */
public interface AbstractDecoder 
{
	
	/**
	 * Describes the 16-bit samples that decodePortion returns.
	 */
	AudioFormat getAudioFormat();
	
	/**
	 * Called to prepare the decoder before audio is decoded via decodePortion.
	 */
	void prepareDecode();
	
	/**
	 * decodePortion decodes the next chunk of audio and returns the decoded 
	 * data as a short array of 16-bit samples.
	 */
	short[] decodePortion();
	
	/**
	 * Evaluates the total play time of the audio source.
	 */
	long evaluateTotalTime(long hint);
}
