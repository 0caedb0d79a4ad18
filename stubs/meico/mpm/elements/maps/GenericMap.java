// Plain stand-in for meico's GenericMap: a map's entries.
package meico.mpm.elements.maps;

import java.util.ArrayList;

public class GenericMap extends ArrayList<double[]> {
    public void removeElement(int index) {
        remove(index);
    }
}
