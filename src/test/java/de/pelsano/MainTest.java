/*
 * Calls Main.main on a test MEI score copied into the working directory, then checks the WAV files
 * left there against the MEI that Main writes as meico.mei. A second test covers how extensions
 * are stripped from file names.
 */
package de.pelsano;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.*;
import javax.sound.sampled.AudioSystem;
import nu.xom.Builder;
import org.junit.*;

public class MainTest {
    @Test
    public void rendersAnExcerptPerMeasureButTheLast() throws Exception {
        File score = new File("score.mei"), meico = new File("meico.mei"); // a bare name: all is written here
        score.deleteOnExit();
        meico.deleteOnExit();
        Files.copy(Paths.get("src/test/resources/score.mei"), score.toPath());
        Main.main(new String[]{"score.mei", "3"});

        var mei = new Builder().build(meico);
        File[] wavs = new File(".").listFiles((dir, name) -> name.endsWith(".wav"));
        for (File wav : wavs) wav.deleteOnExit();
        assertEquals(2, wavs.length);
        double previous = 0;
        for (File wav : wavs) {
            // The split happens only at the last underscore, so a measure id can contain
            // underscores of its own: meico_x_2400 gives meico_x and 2400.
            String[] name = Main.getFileNameWithoutExtension(wav.getName()).split("_(?=[^_]+$)");
            assertEquals(1, mei.query("//*[local-name()='measure'][@xml:id='" + name[0] + "']").size());
            double ms = Double.parseDouble(name[1]);
            assertTrue(ms + " ms", ms >= 1200 && ms <= 4500);
            assertNotEquals(previous, ms, 0); // each at its own tempo
            previous = ms;
            var format = AudioSystem.getAudioFileFormat(wav);
            // Frames over frame rate give the length in seconds, for example 132300 / 44100 * 1000
            // = 3000 ms, and this must exceed the duration named in the file.
            assertTrue(format.getFrameLength() / format.getFormat().getFrameRate() * 1000 > ms);
        }
    }

    @Test
    public void removesOnlyTheLastExtension() {
        assertEquals("exports/tests.alpha", Main.getFileNameWithoutExtension("exports/tests.alpha.xml"));
        assertEquals(".hidden", Main.getFileNameWithoutExtension(".hidden"));
    }
}
