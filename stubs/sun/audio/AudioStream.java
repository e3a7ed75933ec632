/*
 * Stands in for the JDK 1.1 internal class sun.audio.AudioStream: a sound clip (.au, and any other
 * format javax.sound.sampled reads) taken from a stream for sun.audio.AudioPlayer. The header is
 * read here; a stream that is not a sound file gives an IOException. Reading it yields the samples.
 */
package sun.audio;

import java.io.BufferedInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.UnsupportedAudioFileException;

public class AudioStream extends FilterInputStream {
    final AudioInputStream audio;

    public AudioStream(InputStream in) throws IOException {
        super(in);
        try {
            audio = AudioSystem.getAudioInputStream(in.markSupported() ? in : new BufferedInputStream(in));
        } catch (UnsupportedAudioFileException e) {
            throw new IOException(e.getMessage());
        }
        this.in = audio;
    }
}
