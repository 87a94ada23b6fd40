package no.torteno.promus.lsss.overlay;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Locale;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import no.torteno.korona.data.ping.PingIndex;
import stubs.PromusPluginExample;
import stubs.PromusPluginExample.Session;

/**
 * The promus plug-in's echogram and map overlays as the host makes them from its registrations. It begins behind the
 * feature check (PromusFeature.supports, feature 10): the plug-in is created as the host does once it has passed.
 */
class OverlaysTest {

    @Test
    void overlaysDrawTheSelectedPingGridAndSchoolAndAMapClickSelectsTheNearestPing(@TempDir Path dir)
            throws Exception {
        Session session = PromusPluginExample.open(dir, Path.of("stubs/data/promus/con1.xml"),
                Path.of("stubs/data/promus/pings.txt"));
        PromusPluginExample.growSeed(session);
        PingIndex first = session.pings().getPingIndices().getFirst();
        assertEquals(first, session.engine().getCursor().getCurrentValue());

        // The selected (first) ping is a blue line at the echogram's left edge, the PROMUS data a strip at its bottom;
        // the grid to be stored (while the mouse is over Store) a line between the intervals of a ping each.
        BufferedImage echogram = ImageIO.read(PromusPluginExample.echogramOverlays(session).png().toFile());
        assertEquals(0x0000ff, echogram.getRGB(1, 150) & 0xffffff);
        assertEquals(0x0000ff, echogram.getRGB(200, echogram.getHeight() - 3) & 0xffffff);
        assertEquals(0x000000, echogram.getRGB(400, 150) & 0xffffff);

        // The grown school, the current one, is outlined in red on the map.
        PromusPluginExample.Mapped map = PromusPluginExample.mapOverlays(session);
        BufferedImage image = ImageIO.read(map.png().toFile());
        int red = 0;
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                int rgb = image.getRGB(x, y);
                red += (rgb >> 16 & 0xff) > 200 && (rgb >> 8 & 0xff) < 100 && (rgb & 0xff) < 100 ? 1 : 0;
            }
        }
        assertTrue(red > 50, red + " red pixels");
        // A click a few pixels beside the last ping's position selects it.
        assertNotEquals(first, map.nearest());
        assertEquals(map.nearest(), map.selected());
    }

    @Test
    void theSelectedPingsFanHasTheSameSizeInTheSouthernHemisphere(@TempDir Path dir) throws Exception {
        // The same pings 120 degrees further south (60 N to 60 S, the track still going north-east).
        Path pings = Path.of("stubs/data/promus/pings.txt");
        Path south = dir.resolve("south.txt");
        Files.writeString(south, Pattern.compile("position ([-.0-9]+)").matcher(Files.readString(pings)).replaceAll(
                m -> String.format(Locale.ROOT, "position %.4f", Double.parseDouble(m.group(1)) - 120)));
        int[] north = fanBounds(dir.resolve("north"), pings);
        int[] southern = fanBounds(dir.resolve("south"), south);
        // The fan of the selected (first) ping is a few metres long at a few pixels a metre.
        assertTrue(north[2] - north[0] > 5 && north[2] - north[0] < 300, Arrays.toString(north));
        assertArrayEquals(north, southern);
    }

    /** The smallest x and y and the largest x and y of the map's pixels in the fan's half-opaque cyan over white. */
    private static int[] fanBounds(Path dir, Path pings) throws Exception {
        Session session = PromusPluginExample.open(dir, Path.of("stubs/data/promus/con1.xml"), pings);
        BufferedImage image = ImageIO.read(PromusPluginExample.mapOverlays(session).png().toFile());
        int[] bounds = {Integer.MAX_VALUE, Integer.MAX_VALUE, -1, -1};
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                int rgb = image.getRGB(x, y);
                if (Math.abs((rgb >> 16 & 0xff) - 128) < 8 && (rgb & 0xffff) == 0xffff) {
                    bounds = new int[] {Math.min(bounds[0], x), Math.min(bounds[1], y), Math.max(bounds[2], x),
                            Math.max(bounds[3], y)};
                }
            }
        }
        return bounds;
    }
}
