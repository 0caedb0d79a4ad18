// Plain stand-in for meico's Mpm: one performance.
package meico.mpm;

import java.util.List;
import meico.mpm.elements.Performance;

public class Mpm {
    private final List<Performance> performances = List.of(new Performance());

    public Performance getPerformance(int index) {
        return performances.get(index);
    }
}
