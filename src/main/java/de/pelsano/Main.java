package de.pelsano;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadLocalRandom;
import java.util.regex.Pattern;

import javax.sound.midi.MidiUnavailableException;
import javax.sound.midi.Sequence;
import javax.sound.sampled.AudioInputStream;
import javax.xml.parsers.ParserConfigurationException;

import meico.audio.Audio;
import meico.mei.Helper;
import meico.mei.Mei;
import meico.midi.Midi2AudioRenderer;
import meico.mpm.Mpm;
import meico.mpm.elements.Performance;
import meico.mpm.elements.maps.ImprecisionMap;
import meico.mpm.elements.maps.TempoMap;
import meico.msm.Msm;
import meico.supplementary.KeyValue;

import nu.xom.Attribute;
import nu.xom.Element;
import nu.xom.Elements;
import nu.xom.Nodes;
import nu.xom.ParsingException;

import org.xml.sax.SAXException;

public class Main {

    /**
     * Adds default timing, tone-duration and dynamics imprecision only to maps that are missing or
     * empty, so existing entries stay untouched. A null performance is ignored.
     */
    private static void addHumanizing(Performance performance) {
        if (performance == null) return;

        // create timing humanization data
        ImprecisionMap timing = (ImprecisionMap) performance.getGlobal().getDated().getMap("imprecisionMap.timing");
        if (timing == null)
            timing = (ImprecisionMap) performance.getGlobal().getDated().addMap( "imprecisionMap.timing" );
        if (timing.size() == 0) {
            timing.addDistributionCompensatingTriangle(0, 4d, -120, 120d, -120, 120d, 100);
        }

        // create tone duration humanization data
        ImprecisionMap toneDuration = (ImprecisionMap) performance.getGlobal().getDated().getMap("imprecisionMap.toneduration");
        if (toneDuration == null)
            toneDuration = (ImprecisionMap) performance.getGlobal().getDated().addMap( "imprecisionMap.toneduration" );
        if (toneDuration.size() == 0) {
            toneDuration.addDistributionTriangular(0d, -30d, 0, 0d, -30d, 0);
        }

        // create dynamics humanization data
        ImprecisionMap dynamics = (ImprecisionMap) performance.getGlobal().getDated().getMap("imprecisionMap.dynamics");
        if (dynamics == null)
            dynamics = (ImprecisionMap) performance.getGlobal().getDated().addMap( "imprecisionMap.dynamics" );
        if (dynamics.size() == 0) {
            dynamics.addDistributionGaussian(0d, 7.5d, -15d, 15d);
        }
    }

    /**
     * The lookbehind needs at least one character before the dot, so a name such as ".hidden" is
     * left unchanged.
     */
    private static final Pattern ext = Pattern.compile("(?<=.)\\.[^.]+$");

    /**
     * Get the file path without file extension.
     * Just removes the characters from the last . to the end.
     * If there is only one . in the file path, which is for the extension, then the complete extension is removed.
     * If there are more . in the file path then only the part beginning at the last . is removed,
     * e.g., "exports/tests.alpha.xml" -> exports/tests.alpha
     * @param filepath the file path
     * @return the file path without its extension
     */
    public static String getFileNameWithoutExtension(String filepath) {
        return ext.matcher(filepath).replaceAll("");
    }
    public static void main(String[] args) {
        // Needs a ./soundfonts directory (relative to the working directory) with at least one
        // .sf2 file; otherwise listFiles returns null, or nextInt(0, 0) throws further down.
        File[] soundFontFiles = (new File("./soundfonts")).listFiles((dir, filename) -> filename.endsWith(".sf2"));

        File meiFile = new File(args[0]).getAbsoluteFile();
        double length = Double.parseDouble(args[1]); // desired length per audio file in seconds

        Mei mei = null;
        try {
            mei = new Mei(meiFile);
        } catch (IOException | ParsingException | SAXException | ParserConfigurationException e) {
            e.printStackTrace();
        }

        mei.addIds();
        // addIds gives every measure an id. That id is read later and used in the output file
        // names.
        mei.writeMei(meiFile.getParent() + "/meico.mei");

        ArrayList<Double> tempoList = new ArrayList<>(); // store tempo for each measure
        ArrayList<String> measureIdList = new ArrayList<>();

        ArrayList<ArrayList<Integer>> soundFontIndexToMeasures = new ArrayList<>();
        for (int i = 0; i < soundFontFiles.length; i++) {
            soundFontIndexToMeasures.add(new ArrayList<>());
        }

        // This query result is a snapshot, so the padding measure appended below is not part of
        // measureNodes.
        Nodes measureNodes = mei.getMusic().query(".//*[local-name()='measure']");

        Element body = Helper.getFirstChildElement(mei.getMusic(), "body");

        // get the score definition for creating musically valid mdiv/scores below
        Element scoreDef = (Element) body.query(".//*[local-name()='scoreDef']").get(0);

        Nodes mdivs = body.query(".//*[local-name()='mdiv']");
        // remove all but the first mdiv
        for (int i = 1; i < mdivs.size(); i++) {
            mdivs.get(i).detach();
        }

        String namespaceURI = "http://www.music-encoding.org/ns/mei";
        for (int i = 0; i < measureNodes.size(); i++) {
            Element staff = new Element("staff", namespaceURI);
            staff.addAttribute( new Attribute("n", "666") ); // add a new staff with number 666 etc.
            Element layer = new Element("layer", namespaceURI);
            Element mRest = new Element("mRest", namespaceURI);
            layer.appendChild(mRest);
            staff.appendChild(layer);
            ((Element) measureNodes.get(i)).appendChild(staff);
        }

        // Add a measure with an empty staff/layer at the end
        Element measure = new Element("measure", namespaceURI);
        Element staff = new Element("staff", namespaceURI);
        staff.addAttribute( new Attribute("n", "666") ); // add a new staff with number 666 etc.
        Element layer = new Element("layer", namespaceURI);
        Element mRest = new Element("mRest", namespaceURI);
        layer.appendChild(mRest);
        staff.appendChild(layer);
        measure.appendChild(staff);

        measureNodes.get(measureNodes.size()-1).getParent().appendChild(measure);

        // The loop stops before the last entry of measureNodes. It builds one mdiv per remaining
        // measure, in measure order.
        for (int i = 0; i < measureNodes.size() - 1; i++) { // iterate over all measures, except the last
            // The tempo is uniformly random in [40, 150) bpm.
            double bpm = (Math.random() * 110.0) + 40.0;
            tempoList.add(bpm);


            String measureId = Helper.getAttributeValue("id", (Element) measureNodes.get(i));

            measureIdList.add(measureId);

            int soundFontNumber = ThreadLocalRandom.current().nextInt(0, soundFontFiles.length);

            // put the index in a list and render them once the msm/mpm data is generated
            soundFontIndexToMeasures.get(soundFontNumber).add(i);

            // number of measures covering the desired length
            int maxMeasureCount =  (int) Math.ceil(length * (bpm/60) / 2);

            Element mdiv = new Element("mdiv");
            Element score = new Element("score");
            Element section = new Element("section");

            // Each score gets its own copy of the score definition, because appending the original
            // would move it out of the first mdiv.
            score.appendChild(scoreDef.copy());
            score.appendChild(section);
            mdiv.appendChild(score);
            body.appendChild(mdiv);

            for (int k = 0; k < maxMeasureCount; k++) {
                // stop when there are no more measures
                if (i + k < measureNodes.size()) {
                    // A copy is needed because the original measure is still attached to the first
                    // mdiv, and XOM refuses to append a node that already has a parent.
                    section.appendChild(measureNodes.get(i + k).copy());
                } else {
                    break;
                }
            }
        }
        // The original mdiv is removed only after all new mdivs are built. Then the export yields
        // only the per-measure mdivs, and index i in both lists lines up with measure i.
        mdivs.get(0).detach();

        // Assumes that there is only one performance in the mpm!
        KeyValue<List<Msm>, List<Mpm>> msmpms = mei.exportMsmMpm(720, true, true, true);

        Midi2AudioRenderer renderer = null;
        try {
            renderer = new Midi2AudioRenderer();
        } catch (MidiUnavailableException e) {
            e.printStackTrace();
        }

        // Measures are grouped by soundfont so each .sf2 is passed to the renderer only once.
        // Later calls in the same group reuse it.
        for (int soundFontIndex = 0; soundFontIndex < soundFontIndexToMeasures.size(); soundFontIndex++) {
            boolean soundFontIsLoaded = false;

            for (int measureIndex : soundFontIndexToMeasures.get(soundFontIndex)) {

                Msm msm = msmpms.getKey().get(measureIndex);
                Mpm mpm = msmpms.getValue().get(measureIndex);

                Performance perf = mpm.getPerformance(0);

                // Edit tempomap of performance
                TempoMap tempoMap = (TempoMap) perf.getGlobal().getDated().getMap("tempoMap");
                if (tempoMap == null)
                    tempoMap = (TempoMap) perf.getGlobal().getDated().addMap( "tempoMap" );
                // Clears any tempo entries taken from the score so that only the random tempo for
                // this measure applies.
                while (tempoMap.size() > 0) {
                    tempoMap.removeElement(0);
                }
                // Sets a single tempo at date 0, with a quarter note (0.25) as the beat, which
                // matches the beats-per-minute value used for maxMeasureCount.
                tempoMap.addTempo(0d, Double.toString(tempoList.get(measureIndex)), 0.25d);

                // Must run before perform(), because the imprecision maps are read when the
                // performance is rendered.
                addHumanizing(perf);

                Msm expr = perf.perform(msm);

                // export the performed MIDI sequence
                Sequence sequence = expr.exportExpressiveMidi().getSequence(); // export the expressive MSM as MIDI

                // Get the audio of the rendered midi file
                AudioInputStream stream = null;
                try {
                    if (!soundFontIsLoaded) {
                        stream = renderer.renderMidi2Audio(sequence, soundFontFiles[soundFontIndex]);
                        soundFontIsLoaded = true;
                    } else {
                        stream = renderer.renderMidi2Audio(sequence);
                    }
                } catch (MidiUnavailableException e) {
                    e.printStackTrace();
                }

                Elements parts = expr.getParts();
                Element part = parts.get(parts.size() - 1); // get the last part
                // Reads milliseconds.date from the second child of the last part's score. That
                // score must have at least two children, otherwise get(1) throws.
                String endDate = part.getFirstChildElement("dated").getFirstChildElement("score").getChildElements().get(1).getAttributeValue("milliseconds.date"); // used in the output file name


                // Write the output audio file
                Audio audio = new Audio(stream);
                audio.writeAudio(new File(meiFile.getParent() + "/" + measureIdList.get(measureIndex) + "_" + endDate + ".wav"));
            }
        }
    }


}
