// Example (the engine's part, with PromusEngineExample) for the promus volume modules and views (042): hands the
// view modules a colour scale as the engine's echogram view does, writes what the volume modules put on the pings
// (tracks.csv, regions.csv, phantom.csv and phantom.png) and each view module's panel as a PNG (the 3D display's from
// a window, shown for 2 s, or 10 s with --show).
package stubs;

import java.awt.AWTException;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.JComponent;
import javax.swing.JFrame;

import no.torteno.korona.color.ColorScaleProvider;
import no.torteno.korona.color.Colormap;
import no.torteno.korona.color.scale.ColorScale;
import no.torteno.korona.computation.ModuleContainer;
import no.torteno.korona.computation.SampleDataListener;
import no.torteno.korona.computation.ViewModule;
import no.torteno.korona.data.model.Detection;
import no.torteno.korona.data.ping.Ping;
import no.torteno.korona.data.ping.acoustic.echogram.ChannelData;
import no.torteno.promus.cluster.PointSeries;
import no.torteno.promus.depthrange.SurfaceView;
import no.torteno.promus.echo.Pose;
import no.torteno.promus.phantom.PhantomBeamSettings;
import no.torteno.tools.range.FloatInterval;
import no.torteno.tools.ui.Dialogs;

/**
 * Sv from -70 to -30 dB runs from blue over green and yellow to red.
 */
final class VolumeViews {
    private static final ColorScale COLORS = new ColorScale(
            new Colormap("sv", List.of(0x0000ff, 0x00ff00, 0xffff00, 0xff0000)), FloatInterval.of(-70f, -30f));
    private static final ColorScaleProvider VIEW = () -> COLORS;

    private VolumeViews() {
    }

    static void handColourScale(ModuleContainer container) {
        container.getModules(SampleDataListener.class).forEach(module -> module.onSampleData(VIEW));
        container.getModules(SurfaceView.class).forEach(view -> view.setSource(VIEW));
    }

    static void write(Path folder, ModuleContainer container, List<Ping> pings, boolean show) throws IOException {
        List<String> tracks = new ArrayList<>();
        List<String> regions = new ArrayList<>();
        for (Ping ping : pings) {
            for (PointSeries series : ping.getItems(PointSeries.class)) {
                for (Pose pose : series.getPoints().values()) {
                    tracks.add(String.format("%d,%d,%.2f,%.2f,%.2f", series.getObjectId(), pose.getObjectId(),
                            pose.getPosition().x, pose.getPosition().y, pose.getPosition().z));
                }
            }
            for (Detection region : ping.getItems(Detection.class)) {
                regions.add(String.format("%s,%.2f,%.2f,%.2f,%.2f,%s", region.getTime(),
                        ChannelData.toDecibels(region.getSv()), region.getLength(), region.getHeight(),
                        region.getArea(), region.isValid()));
            }
        }
        writeCsv(folder.resolve("tracks.csv"), "track,time,x,y,z", tracks);
        writeCsv(folder.resolve("regions.csv"), "time,svDb,length,thickness,area,valid", regions);
        if (!container.getModules(PhantomBeamSettings.class).isEmpty()) {
            writePhantom(folder, pings);
        }
        for (ViewModule view : container.getModules(ViewModule.class)) {
            String name = view.getClass().getSimpleName();
            Path png = folder.resolve(name + ".png");
            try {
                if (view instanceof SurfaceView surface) {
                    // A GL panel draws only on screen: it is shown in a window and what it shows is kept.
                    showWindow(surface, pings.getLast(), png, show ? 10_000 : 2_000);
                } else {
                    BufferedImage[] image = new BufferedImage[1];
                    Dialogs.invokeAndWait(() -> {
                        JComponent panel = view.getComponent();
                        panel.setSize(new Dimension(600, 400));
                        panel.doLayout();
                        // The first paint sizes the panel's buffers; the view then draws its state into them.
                        paint(panel);
                        view.refreshView();
                        image[0] = paint(panel);
                    });
                    ImageIO.write(image[0], "png", png.toFile());
                }
                System.out.println(name + ": panel -> " + png);
            } catch (RuntimeException | LinkageError | AWTException e) {
                // The 3D display needs a display (run it under Xvfb).
                System.out.println(name + ": no panel (" + e + ")");
            }
        }
    }

    /** Each phantom channel's samples (dB) per ping, and channel 1 as an echogram: pings across, samples down. */
    private static void writePhantom(Path folder, List<Ping> pings) throws IOException {
        List<String> lines = new ArrayList<>();
        int samples = 1;
        for (Ping ping : pings) {
            for (ChannelData channel : ping.getRecords()) {
                StringBuilder line = new StringBuilder(ping.getTime() + "," + channel.getChannel() + ","
                        + channel.getFirstSampleIndex() + "," + channel.getSampleDistance() + ",");
                for (float sv : channel.getDecibelValues()) {
                    line.append(String.format("%.2f ", sv));
                }
                lines.add(line.toString().trim());
                samples = Math.max(samples, channel.getSampleCount());
            }
        }
        writeCsv(folder.resolve("phantom.csv"), "time,channel,firstSample,sampleDistance,svDb", lines);
        BufferedImage image = new BufferedImage(Math.max(1, pings.size()), samples, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < pings.size(); x++) {
            ChannelData channel = pings.get(x).getChannel(1);
            float[] sv = channel == null ? new float[0] : channel.getDecibelValues();
            for (int y = 0; y < sv.length; y++) {
                image.setRGB(x, y, COLORS.getColor(sv[y]));
            }
        }
        ImageIO.write(image, "png", folder.resolve("phantom.png").toFile());
    }

    private static BufferedImage paint(JComponent panel) {
        BufferedImage image = new BufferedImage(panel.getWidth(), panel.getHeight(), BufferedImage.TYPE_INT_RGB);
        panel.printAll(image.createGraphics());
        return image;
    }

    /**
     * Opens the view's panel in a window for a while and keeps what the screen showed of it, the last ping shown as a
     * user does ({@link PromusPluginExample#showPing}).
     */
    private static void showWindow(SurfaceView view, Ping last, Path png, long millis) throws IOException,
            AWTException {
        JFrame[] frame = new JFrame[1];
        Dialogs.invokeAndWait(() -> {
            frame[0] = new JFrame("Promus 3D display");
            frame[0].add(view.getComponent());
            frame[0].setSize(800, 600);
            frame[0].setVisible(true);
            view.refreshView();
        });
        try {
            Thread.sleep(1000);
            PromusPluginExample.showPing(view.getScene(), last);
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } catch (java.lang.reflect.InvocationTargetException e) {
            throw new IllegalStateException(e.getCause());
        }
        Rectangle[] bounds = new Rectangle[1];
        Dialogs.invokeAndWait(() -> bounds[0] = new Rectangle(frame[0].getContentPane().getLocationOnScreen(),
                frame[0].getContentPane().getSize()));
        ImageIO.write(new Robot().createScreenCapture(bounds[0]), "png", png.toFile());
        Dialogs.invokeAndWait(() -> frame[0].dispose());
    }

    private static void writeCsv(Path file, String header, List<String> lines) throws IOException {
        if (!lines.isEmpty()) {
            List<String> all = new ArrayList<>(List.of(header));
            all.addAll(lines);
            Files.write(file, all);
        }
    }
}
