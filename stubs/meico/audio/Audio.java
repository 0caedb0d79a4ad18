// Plain stand-in for meico's Audio: audio read whole from a stream, written as WAV.
package meico.audio;

import java.io.*;
import javax.sound.sampled.*;

public class Audio {
    private final AudioFormat format;
    private final byte[] data;

    public Audio(AudioInputStream stream) {
        format = stream.getFormat();
        try {
            data = stream.readAllBytes();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public boolean writeAudio(File file) {
        try {
            AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(data), format, data.length / format.getFrameSize()), AudioFileFormat.Type.WAVE, file);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }
}
