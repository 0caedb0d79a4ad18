// Plain stand-in for meico's Midi: a MIDI sequence.
package meico.midi;

import javax.sound.midi.Sequence;

public class Midi {
    private final Sequence sequence;

    public Midi(Sequence sequence) {
        this.sequence = sequence;
    }

    public Sequence getSequence() {
        return sequence;
    }
}
