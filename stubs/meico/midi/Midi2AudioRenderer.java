// Plain stand-in for meico's Midi2AudioRenderer: renders with the JDK's software synthesizer.
package meico.midi;

import com.sun.media.sound.AudioSynthesizer;
import java.io.*;
import javax.sound.midi.*;
import javax.sound.sampled.*;

public class Midi2AudioRenderer {
    private final AudioSynthesizer synthesizer;
    private Soundbank soundbank;

    public Midi2AudioRenderer() throws MidiUnavailableException {
        synthesizer = (AudioSynthesizer) MidiSystem.getSynthesizer();
    }

    public AudioInputStream renderMidi2Audio(Sequence sequence, File soundFont) throws MidiUnavailableException {
        try {
            soundbank = MidiSystem.getSoundbank(soundFont);
        } catch (InvalidMidiDataException | IOException e) {
            throw new MidiUnavailableException(e.toString());
        }
        return renderMidi2Audio(sequence);
    }

    public AudioInputStream renderMidi2Audio(Sequence sequence) throws MidiUnavailableException {
        AudioFormat format = new AudioFormat(44100, 16, 2, true, false);
        synthesizer.close();
        AudioInputStream stream = synthesizer.openStream(format, null);
        synthesizer.loadAllInstruments(soundbank);
        Receiver receiver = synthesizer.getReceiver();
        for (Track track : sequence.getTracks()) {
            for (int i = 0; i < track.size(); i++) {
                receiver.send(track.get(i).getMessage(), track.get(i).getTick() * 1000); // a tick is a millisecond
            }
        }
        return new AudioInputStream(stream, format, (long) ((sequence.getMicrosecondLength() / 1e6 + 1) * 44100));
    }
}
