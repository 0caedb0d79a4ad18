// Plain stand-in for meico's TempoMap: entries {date, bpm, beatLength}.
package meico.mpm.elements.maps;

public class TempoMap extends GenericMap {
    public void addTempo(double date, String bpm, double beatLength) {
        add(new double[]{date, Double.parseDouble(bpm), beatLength});
    }
}
