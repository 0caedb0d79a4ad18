package de.pelsano;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.*;
import javax.sound.sampled.AudioSystem;
import nu.xom.Builder;
import org.junit.*;
import org.junit.rules.TemporaryFolder;

public class MainTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void rendersAnExcerptPerMeasureButTheLast() throws Exception {
        File score = new File(folder.getRoot(), "score.mei");
        Files.copy(Paths.get("src/test/resources/score.mei"), score.toPath());
        Main.main(new String[]{score.getPath(), "3"});

        var mei = new Builder().build(new File(folder.getRoot(), "meico.mei"));
        File[] wavs = folder.getRoot().listFiles((dir, name) -> name.endsWith(".wav"));
        assertEquals(2, wavs.length);
        double previous = 0;
        for (File wav : wavs) {
            String[] name = Main.getFileNameWithoutExtension(wav.getName()).split("_(?=[^_]+$)");
            assertEquals(1, mei.query("//*[local-name()='measure'][@xml:id='" + name[0] + "']").size());
            double ms = Double.parseDouble(name[1]);
            assertTrue(ms + " ms", ms >= 1200 && ms <= 4500);
            assertNotEquals(previous, ms, 0); // each at its own tempo
            previous = ms;
            var format = AudioSystem.getAudioFileFormat(wav);
            assertTrue(format.getFrameLength() / format.getFormat().getFrameRate() * 1000 > ms);
        }
    }

    @Test
    public void removesOnlyTheLastExtension() {
        assertEquals("exports/tests.alpha", Main.getFileNameWithoutExtension("exports/tests.alpha.xml"));
        assertEquals(".hidden", Main.getFileNameWithoutExtension(".hidden"));
    }
}
