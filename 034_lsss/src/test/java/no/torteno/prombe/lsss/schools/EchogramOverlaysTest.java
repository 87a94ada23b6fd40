/*
 * Runs the plug-in example on a renamed copy of the example pings and reads back the three images
 * it writes. Each image must differ from plain white, or for the phantom overlays from the phantom
 * echogram, in more pixels than a threshold, so the test shows that something was drawn without
 * checking what.
 */
package no.torteno.prombe.lsss.schools;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import stubs.PrombePluginExample;

/**
 * Overlays job: the plug-in's echogram overlays (data marker, selected ping, schools, grid) and its phantom echogram
 * with the phantom overlays, made from its registrations and drawn over the loaded pings. Begins behind the feature
 * check (PROMBE, feature 14): the example creates the plug-in as the host does once it has passed.
 */
class EchogramOverlaysTest {

    @Test
    void drawsTheOverlaysOverTheEchograms(@TempDir Path out) throws Exception {
        // Pings in a file of another name: the phantom echogram's file is named after it.
        Path pings = Files.copy(Path.of("stubs/data/prombe-pings.txt"), Files.createDirectories(out.resolve("in"))
                .resolve("c.txt"));
        PrombePluginExample.run(out, Path.of("stubs/data/prombe-me70.xml"), pings);
        BufferedImage echogram = ImageIO.read(out.resolve("prombe-echogram-overlays.png").toFile());
        BufferedImage phantom = ImageIO.read(out.resolve("prombe-phantom-echogram.png").toFile());
        BufferedImage overlays = ImageIO.read(out.resolve("prombe-phantom-overlays.png").toFile());
        // The host's echogram stand-in draws no image: all that is not white is the overlays'.
        assertTrue(changed(echogram, null) > 1000, "pixels of the echogram overlays");
        assertTrue(changed(phantom, null) > 10000, "pixels of the phantom echogram image");
        assertTrue(changed(overlays, phantom) > 1000, "pixels the phantom overlays change on the image");
    }

    /** The pixels that differ from the other image, or from white. */
    private static int changed(BufferedImage image, BufferedImage other) {
        // Only the low 24 bits are compared, so alpha is ignored; other must be at least as large
        // as image, or getRGB throws for pixels outside it.
        int count = 0;
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                int rgb = image.getRGB(x, y) & 0xffffff;
                // With no other image, white 0xffffff is the reference.
                if (rgb != (other == null ? 0xffffff : other.getRGB(x, y) & 0xffffff)) {
                    count++;
                }
            }
        }
        return count;
    }
}
