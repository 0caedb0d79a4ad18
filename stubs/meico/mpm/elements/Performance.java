// Plain stand-in for meico's Performance: a tempo and humanizing maps, applied to an MSM.
package meico.mpm.elements;

import java.util.HashMap;
import meico.mpm.elements.maps.*;
import meico.msm.Msm;
import nu.xom.*;

public class Performance {
    private final Global global = new Global();

    public Global getGlobal() {
        return global;
    }

    public Msm perform(Msm msm) {
        Document document = (Document) msm.getDocument().copy();
        // Only the first tempo entry is read, so tempo is constant across the piece. Meico applies
        // every tempo map entry.
        double[] tempo = global.dated.getMap("tempoMap").get(0);
        double ppq = Double.parseDouble(document.getRootElement().getAttributeValue("pulsesPerQuarter"));
        double msPerTick = 60000 / (ppq * 4 * tempo[2] * tempo[1]);
        for (Node node : document.query("/msm/part/dated/score/*")) {
            Element e = (Element) node;
            double date = Double.parseDouble(e.getAttributeValue("date")) * msPerTick;
            if (e.getLocalName().equals("note")) {
                double end = date + Double.parseDouble(e.getAttributeValue("duration")) * msPerTick;
                double timing = offset("imprecisionMap.timing");
                date += timing;
                end = Math.max(date, end + timing + offset("imprecisionMap.toneduration"));
                e.addAttribute(new Attribute("milliseconds.date.end", "" + end));
                // Velocity starts from a fixed 100 here instead of coming from a dynamics map as
                // in meico.
                e.addAttribute(new Attribute("velocity", "" + Math.max(1, Math.min(127, Math.round(100 + offset("imprecisionMap.dynamics"))))));
            }
            e.addAttribute(new Attribute("milliseconds.date", "" + date));
        }
        return new Msm(document);
    }

    // an offset drawn evenly between the limits of the map's first entry
    private double offset(String type) {
        GenericMap map = global.dated.getMap(type);
        if (map == null || map.isEmpty()) return 0;
        double[] entry = map.get(0);
        return entry[1] + Math.random() * (entry[2] - entry[1]);
    }

    public static class Global {
        private final Dated dated = new Dated();

        public Dated getDated() {
            return dated;
        }
    }

    public static class Dated extends HashMap<String, GenericMap> {
        public GenericMap getMap(String type) {
            return get(type);
        }

        public GenericMap addMap(String type) {
            GenericMap map = type.equals("tempoMap") ? new TempoMap() : new ImprecisionMap();
            put(type, map);
            return map;
        }
    }
}
