// Example of the trawl plug-in (015_trawl) in the desktop host: it does the host's part and no more.
package stubs;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.stream.LongStream;

import javax.imageio.ImageIO;

import no.privenix.trawl.TrawlPlugin;
import no.privenix.trawl.TrawlPluginService;
import no.privenix.trawl.context.data.TrawlPoint;
import no.privenix.trawl.context.data.TrawlSample;
import no.privenix.trawl.settings.TrawlSettings;
import no.torteno.korona.data.datamanager.DataFileSet;
import no.torteno.lsss.Gui;
import no.torteno.lsss.LsssContext;
import no.torteno.lsss.Project;
import no.torteno.lsss.app.core.SettingsStore;
import no.torteno.lsss.app.core.UserRight;
import no.torteno.lsss.app.core.UserRights;
import no.torteno.lsss.app.core.gui.MenuSetup;
import no.torteno.lsss.echogram.OverlayContext;
import no.torteno.lsss.echogram.OverlayRegistry;
import no.torteno.lsss.echogram.view.EchogramView;
import no.torteno.lsss.gui.echogram.layer.EchogramLayer;
import no.torteno.tools.event.ListenerRegistry;

/**
 * Creates the trawl plug-in, calls its registrations, points its Marport and Scanmar directory settings at the
 * folders given, and draws the trawl path overlay it registered on an echogram of its own (time across, depth down,
 * covering the files' times), written as a PNG.
 *
 * <pre>TrawlPluginExample OUT.png [--marport DIR] [--scanmar DIR]</pre>
 *
 * The sensors are set as in the sample data: headrope (upper) sensor 1, footrope (lower) sensor 2, gear T for
 * Marport and sensor type DP for Scanmar.
 */
public class TrawlPluginExample {

    /** The host's side of one trawl plug-in. Work runs on the calling thread, as the project's executor. */
    public static class Host {
        public final LsssContext context;
        public final TrawlPlugin plugin;
        public final OverlayRegistry overlays = new OverlayRegistry();
        public final MenuSetup menus = new MenuSetup();

        public Host(Set<UserRight> rights) {
            context = new LsssContext(new Project(Runnable::run), new Gui(null), new SettingsStore(),
                    new UserRights(rights));
            // The host creates the plug-in only after TrawlPluginService.supports(licence) has passed, that is when
            // the licence allows feature 16. The stand-in host holds no licence, so the example begins after that
            // check and creates the plug-in as the host does once it has passed.
            plugin = (TrawlPlugin) new TrawlPluginService().createPlugin(context);
            context.addPlugin(plugin);
            plugin.registerOverlays(overlays);
            plugin.registerMenuItems(menus);
        }

        public TrawlSettings getSettings() {
            return (TrawlSettings) menus.getSettingsMenu().getFirst();
        }

        /** Sets the sensors of the sample data; the directories are set apart, and each setting reloads. */
        public void setSampleSensors() {
            TrawlSettings settings = getSettings();
            settings.marportUpperSensorId.setInt(1);
            settings.marportLowerSensorId.setInt(2);
            settings.scanmarUpperSensorId.setInt(1);
            settings.scanmarLowerSensorId.setInt(2);
        }

        public List<TrawlSample> getSamples() {
            return plugin.getContext().getDataCombiner().getSamples();
        }

        /**
         * An echogram view from {@code from} to {@code to} (epoch ms, one ping a second) and from the surface down to
         * {@code maxDepth}, with a background and the overlays registered for echograms drawn over it.
         */
        public BufferedImage render(long from, long to, float maxDepth, int width, int height) {
            DataFileSet pings = new DataFileSet(LongStream.rangeClosed(0, (to - from) / 1000).map(s -> from + s * 1000)
                    .toArray(), 0);
            EchogramView view = new EchogramView(pings, width, height, 0, maxDepth);
            BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = image.createGraphics();
            drawBackground(g, width, height);
            for (OverlayRegistry.Overlay<EchogramView> overlay : overlays.getOverlays(EchogramView.class)) {
                EchogramLayer layer = (EchogramLayer) overlay.factory().apply(new OverlayContext(context), view);
                layer.install(new ListenerRegistry());
                layer.paint(g);
            }
            g.dispose();
            return image;
        }
    }

    public static void main(String[] args) throws IOException {
        if (args.length < 3 || args.length % 2 == 0) {
            System.err.println("Usage: TrawlPluginExample OUT.png [--marport DIR] [--scanmar DIR]");
            System.exit(2);
        }
        System.out.println("Begins behind the feature check (feature 16): the plug-in is created as the host does once it has passed");
        Host host = new Host(Set.of(UserRight.EDIT_SETTINGS));
        System.out.println("Plug-in data directories: " + host.plugin.getDescriptors().stream()
                .map(d -> d.name() + " (" + d.directoryKey() + ")").toList());
        host.setSampleSensors();
        TrawlSettings settings = host.getSettings();
        for (int i = 1; i < args.length; i += 2) {
            Path dir = Path.of(args[i + 1]);
            switch (args[i]) {
                case "--marport" -> settings.marportDirectory.setValue(Optional.of(dir));
                case "--scanmar" -> settings.scanmarDirectory.setValue(Optional.of(dir));
                default -> throw new IllegalArgumentException("Unknown option " + args[i]);
            }
        }

        List<TrawlPoint> points = host.getSamples().stream().flatMap(s -> s.points.stream()).toList();
        System.out.println(host.getSamples().size() + " samples (one per file), " + points.size() + " points");
        if (points.isEmpty()) {
            System.exit(1);
        }
        System.out.printf("upper curve: %.1f to %.1f m%n", min(points, true), max(points, true));
        System.out.printf("lower curve: %.1f to %.1f m%n", min(points, false), max(points, false));

        long from = points.stream().mapToLong(p -> p.time).min().orElseThrow();
        long to = points.stream().mapToLong(p -> p.time).max().orElseThrow();
        float maxDepth = (float) Math.ceil(max(points, false) * 1.25 / 10) * 10;
        File out = new File(args[0]);
        ImageIO.write(host.render(from, to, maxDepth, 800, 400), "png", out);
        System.out.println("Wrote " + out);
    }

    private static double min(List<TrawlPoint> points, boolean upper) {
        return points.stream().mapToDouble(p -> upper ? p.upperDepth : p.lowerDepth).min().orElseThrow();
    }

    private static double max(List<TrawlPoint> points, boolean upper) {
        return points.stream().mapToDouble(p -> upper ? p.upperDepth : p.lowerDepth).max().orElseThrow();
    }

    /** The echogram's water, on which the overlays draw. */
    private static void drawBackground(Graphics2D g, int width, int height) {
        g.setColor(new Color(5, 10, 40));
        g.fillRect(0, 0, width, height);
    }
}
