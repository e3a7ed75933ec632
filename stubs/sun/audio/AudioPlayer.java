/*
 * Stands in for the JDK 1.1 internal class sun.audio.AudioPlayer: the one shared player,
 * AudioPlayer.player, that plays sound streams in the background. start() returns at once and
 * the clip plays on its own thread through a javax.sound.sampled Clip; stop() cuts it off. With
 * no usable sound device, or a stream it cannot read, it plays nothing and nothing is thrown.
 */
package sun.audio;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.util.Hashtable;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.LineEvent;

public class AudioPlayer {
    public static final AudioPlayer player = new AudioPlayer();

    // Streams started and not yet stopped or finished: the stream, or its Clip once it plays.
    private final Hashtable playing = new Hashtable();

    private AudioPlayer() {
    }

    public synchronized void start(final InputStream in) {
        if (in == null)
            return;
        playing.put(in, in);
        Thread t = new Thread("AudioPlayer") {
            public void run() {
                play(in);
            }
        };
        t.setDaemon(true);
        t.start();
    }

    public synchronized void stop(InputStream in) {
        Object o = (in == null) ? null : playing.remove(in);
        if (o instanceof Clip)
            ((Clip) o).close();
    }

    private void play(final InputStream in) {
        Clip clip = null;
        try {
            AudioInputStream audio = (in instanceof AudioStream) ? ((AudioStream) in).audio
                : AudioSystem.getAudioInputStream(new BufferedInputStream(in));
            AudioFormat.Encoding enc = audio.getFormat().getEncoding();
            if (!enc.equals(AudioFormat.Encoding.PCM_SIGNED) && !enc.equals(AudioFormat.Encoding.PCM_UNSIGNED))
                audio = AudioSystem.getAudioInputStream(AudioFormat.Encoding.PCM_SIGNED, audio);
            final Clip c = clip = AudioSystem.getClip();
            c.addLineListener(e -> {
                if (e.getType() == LineEvent.Type.STOP) {
                    c.close();
                    synchronized (this) {
                        if (playing.get(in) == c)
                            playing.remove(in);
                    }
                }
            });
            c.open(audio);
            synchronized (this) {
                if (playing.get(in) != in) {    // stopped before it could start
                    c.close();
                    return;
                }
                playing.put(in, c);
                c.start();
            }
        } catch (Exception e) {
            // No sound device or an unreadable clip: nothing is played.
            synchronized (this) {
                if (playing.get(in) == in)
                    playing.remove(in);
            }
            if (clip != null)
                clip.close();
        }
    }
}
