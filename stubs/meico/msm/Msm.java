// Plain stand-in for meico's Msm: an MSM document and its export to expressive MIDI.
package meico.msm;

import javax.sound.midi.*;
import meico.midi.Midi;
import nu.xom.*;

public class Msm {
    private final Document document;

    public Msm(Document document) {
        this.document = document;
    }

    public Document getDocument() {
        return document;
    }

    public Elements getParts() {
        return document.getRootElement().getChildElements("part");
    }

    public Midi exportExpressiveMidi() {
        try {
            Sequence sequence = new Sequence(Sequence.SMPTE_25, 40); // a tick is a millisecond
            for (Element part : getParts()) {
                Track track = sequence.createTrack();
                for (Node node : part.query("dated/score/note")) {
                    Element note = (Element) node;
                    int pitch = Integer.parseInt(note.getAttributeValue("midi.pitch"));
                    // Every note goes to channel 0 here. Meico places each part on its own MIDI
                    // channel.
                    track.add(event(ShortMessage.NOTE_ON, pitch, Integer.parseInt(note.getAttributeValue("velocity")), note.getAttributeValue("milliseconds.date")));
                    track.add(event(ShortMessage.NOTE_OFF, pitch, 0, note.getAttributeValue("milliseconds.date.end")));
                }
            }
            return new Midi(sequence);
        } catch (InvalidMidiDataException e) {
            throw new IllegalStateException(e);
        }
    }

    private static MidiEvent event(int command, int pitch, int velocity, String date) throws InvalidMidiDataException {
        return new MidiEvent(new ShortMessage(command, 0, pitch, velocity), Math.max(0, Math.round(Double.parseDouble(date))));
    }
}
