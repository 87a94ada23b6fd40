/*
 * Opens a session, grows the seed school and renders the echogram and map overlays to PNG files,
 * then reads them back with ImageIO to check pixels. The echogram is checked at fixed points,
 * while the map check counts strongly red pixels anywhere in the image. The map helper also makes
 * a click and returns both the ping nearest to it and the ping then selected.
 */
package no.torteno.promus.lsss.overlay;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.nio.file.Path;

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
        // Growing the seed leaves the cursor on the first ping.
        assertEquals(first, session.engine().getCursor().getCurrentValue());

        // The selected (first) ping is a blue line at the echogram's left edge, the PROMUS data a strip at its bottom;
        // the grid to be stored (while the mouse is over Store) a line between the intervals of a ping each.
        BufferedImage echogram = ImageIO.read(PromusPluginExample.echogramOverlays(session).png().toFile());
        // Masking with 0xffffff drops the alpha byte, so only the colour is compared.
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
                // A pixel counts as red when its red byte (bits 16-23) is above 200 and its green
                // (bits 8-15) and blue (bits 0-7) bytes are below 100.
                red += (rgb >> 16 & 0xff) > 200 && (rgb >> 8 & 0xff) < 100 && (rgb & 0xff) < 100 ? 1 : 0;
            }
        }
        assertTrue(red > 50, red + " red pixels");
        // A click a few pixels beside the last ping's position selects it.
        assertNotEquals(first, map.nearest());
        assertEquals(map.nearest(), map.selected());
    }
}
