// Plain stand-in for meico's Mei: reads MEI with XOM, adds ids and exports an MSM and MPM per mdiv.
package meico.mei;

import java.io.*;
import java.util.*;
import javax.xml.parsers.ParserConfigurationException;
import meico.mpm.Mpm;
import meico.msm.Msm;
import meico.supplementary.KeyValue;
import nu.xom.*;
import org.xml.sax.SAXException;

public class Mei {
    private static final XPathContext MEI = new XPathContext("m", "http://www.music-encoding.org/ns/mei");
    private final Document document;

    public Mei(File file) throws IOException, ParsingException, SAXException, ParserConfigurationException {
        document = new Builder().build(file);
    }

    public Element getMusic() {
        return Helper.getFirstChildElement(document.getRootElement(), "music");
    }

    public void addIds() {
        for (Node node : getMusic().query(".//*")) {
            Element e = (Element) node;
            if (Helper.getAttributeValue("id", e).isEmpty()) e.addAttribute(new Attribute("xml:id", Namespace.XML_NAMESPACE, "meico_" + UUID.randomUUID()));
        }
    }

    public boolean writeMei(String path) {
        try (OutputStream out = new FileOutputStream(path)) {
            new Serializer(out).write(document);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    // one MSM and MPM per mdiv of Main's; the flags have no effect here
    public KeyValue<List<Msm>, List<Mpm>> exportMsmMpm(int ppq, boolean dontUseChannel10, boolean ignoreExpansions, boolean cleanup) {
        List<Msm> msms = new ArrayList<>();
        List<Mpm> mpms = new ArrayList<>();
        for (Node mdiv : getMusic().query("m:body/mdiv", MEI)) {
            Element msm = new Element("msm");
            msm.addAttribute(new Attribute("pulsesPerQuarter", "" + ppq));
            Nodes meter = mdiv.query(".//m:scoreDef/descendant-or-self::*[@meter.count]", MEI);
            // Only the first meter found in the mdiv is used here, so every measure has the same
            // length. Meico follows meter changes.
            double measureLength = meter.size() == 0 ? 4 * ppq : 4 * ppq * number(meter.get(0), "meter.count") / number(meter.get(0), "meter.unit");
            Map<String, Element> scores = new HashMap<>();
            double date = 0;
            for (Node measure : mdiv.query(".//m:measure", MEI)) {
                for (Node staff : measure.query("m:staff", MEI)) {
                    Element score = scores.computeIfAbsent(((Element) staff).getAttributeValue("n"), n -> {
                        Element part = new Element("part"), dated = new Element("dated"), newScore = new Element("score");
                        dated.appendChild(newScore);
                        part.appendChild(dated);
                        msm.appendChild(part);
                        return newScore;
                    });
                    for (Node layer : staff.query("m:layer", MEI)) {
                        double start = date, chordDate = date, chordDuration = 0;
                        for (Node event : layer.query(".//m:note|.//m:chord|.//m:rest|.//m:mRest", MEI)) {
                            Element e = (Element) event;
                            String name = e.getLocalName();
                            double duration = name.equals("mRest") ? measureLength : e.getAttribute("dur") == null ? chordDuration
                                    : 4 * ppq / number(e, "dur") * (2 - Math.pow(0.5, number(e, "dots")));
                            if (name.equals("chord")) {
                                chordDate = start;
                                chordDuration = duration;
                                start += duration;
                                continue;
                            }
                            boolean inChord = ((Element) e.getParent()).getLocalName().equals("chord");
                            Element out = new Element(name.equals("note") ? "note" : "rest");
                            out.addAttribute(new Attribute("date", "" + (inChord ? chordDate : start)));
                            out.addAttribute(new Attribute("duration", "" + duration));
                            if (name.equals("note")) {
                                // Accidentals are ignored in this stub, so only the white-key
                                // pitch from pname and oct is produced. Meico applies accid
                                // attributes.
                                int pitch = 12 * ((int) number(e, "oct") + 1) + "c d ef g a b".indexOf(e.getAttributeValue("pname"));
                                out.addAttribute(new Attribute("midi.pitch", "" + pitch));
                            }
                            score.appendChild(out);
                            if (!inChord) start += duration;
                        }
                    }
                }
                date += measureLength;
            }
            msms.add(new Msm(new Document(msm)));
            // Each MPM here holds one performance with no maps. Meico derives tempo and dynamics
            // maps from the MEI.
            mpms.add(new Mpm());
        }
        return new KeyValue<>(msms, mpms);
    }

    private static double number(Node element, String name) {
        String value = ((Element) element).getAttributeValue(name);
        return value == null ? 0 : Double.parseDouble(value);
    }
}
