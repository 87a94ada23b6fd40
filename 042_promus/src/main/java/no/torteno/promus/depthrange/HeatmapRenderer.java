/*
 * Turns a SampleGrid into a colour image. On each grid change, or a change of the colour scale it
 * listens to, it splits the image into 25-row bands. The bands are rendered in parallel on the
 * common fork-join pool into one int array, which is copied into the BufferedImage before the
 * panel repaints. The HeatmapPanel allocates the buffer on its first paint and on each resize, so
 * rendering does nothing until then. The logScale, inverted and transposed flags are read by each
 * RowRenderTask while it renders.
 */
package no.torteno.promus.depthrange;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ForkJoinPool;

import javax.swing.BorderFactory;
import javax.swing.JComponent;

import no.torteno.korona.color.scale.ColorScale;
import no.torteno.tools.range.FloatInterval;

public class HeatmapRenderer implements GridListener {

    boolean logScale;
    boolean inverted;
    boolean transposed;
    private PixelBuffer buffer;
    private JComponent component;
    int height = 1;
    int width = 1;
    private ColorScale dataSource = new ColorScale(null, FloatInterval.of(-70f, -30f));
    /**
     * Runs when the colour scale changes and re-renders the grid last passed to onGridChanged;
     * before any grid arrives it does nothing.
     */
    private final Runnable repaintTask = () -> {
        if (this.pose != null) {
            updateBuffer(this.pose);
        }
    };
    private SampleGrid pose;

    public void setLogScale(boolean logScale) {
        this.logScale = logScale;
    }

    public void setInverted(boolean inverted) {
        this.inverted = inverted;
    }

    public void setTransposed(boolean transposed) {
        this.transposed = transposed;
    }

    /**
     * The listener is moved from the old scale to the new one, so only the current scale triggers
     * re-renders.
     */
    public void setDataSource(ColorScale source) {
        dataSource.changes().removeListener(repaintTask);
        dataSource = source;
        dataSource.changes().addListener(repaintTask);
    }

    public JComponent createComponent(SampleGrid pose) {
        // Only one panel is ever made. Later calls return the same panel, which keeps the grid
        // given on the first call.
        if (component == null) {
            component = new HeatmapPanel(this, new BorderLayout(), pose);
        }
        component.setBorder(BorderFactory.createEtchedBorder());
        return component;
    }

    void paintBuffer(Graphics2D g) {
        allocateBuffer(g);
    }

    private void allocateBuffer(Graphics2D g) {
        GraphicsConfiguration gc = g.getDeviceConfiguration();
        // The int array holds one ARGB value per image pixel (width × height). The row tasks fill
        // it and renderPixels copies it into the image.
        buffer = new PixelBuffer(gc.createCompatibleImage(width, height), new int[width * height]);
        fillWhite(buffer.image);
    }

    private static void fillWhite(BufferedImage img) {
        Graphics2D g = img.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, img.getWidth(), img.getHeight());
        g.dispose();
    }

    /**
     * Blanks the image to white and repaints without re-rendering. Before the first buffer exists
     * it does nothing.
     */
    public void refresh() {
        if (buffer != null) {
            fillWhite(buffer.image);
            component.repaint();
        }
    }

    void drawBuffer(Graphics2D g) {
        g.drawImage(buffer.image, null, 0, 0);
    }

    private void updateBuffer(SampleGrid pose) {
        if (component != null) {
            renderPixels(pose);
            component.repaint();
        }
    }

    private void renderPixels(SampleGrid pose) {
        if (buffer == null) {
            return;
        }
        BufferedImage img = buffer.image;
        int[] pixels = buffer.pixels;
        int width = img.getWidth();
        int height = img.getHeight();

        int index = 0;
        // delta is the band height in rows. With height 60, the bands are rows 0–25, 25–50 and
        // 50–60, with array offsets 0, 25×width and 50×width.
        int delta = 25;

        // Render the image in bands of rows in parallel
        List<RowRenderTask> taskGroups = new ArrayList<>();
        while (index < height) {
            int top = index;
            index = Math.min(height, top + delta);
            taskGroups.add(new RowRenderTask(this, 0, width, top, index, width, height, top * width, pose, pixels));
        }
        // invoke blocks until every band is done, so setRGB below copies a complete array.
        ForkJoinPool.commonPool().invoke(new RenderTaskGroup(this, taskGroups));

        img.setRGB(0, 0, width, height, pixels, 0, width);
    }

    int toColorIndex(float sv) {
        // The value returned here is written directly into the pixel array as its ARGB colour.
        if (this.dataSource.getColorMap() == null) {
            // A scale without a colormap gives 1 for every pixel.
            return 1;
        }
        return this.dataSource.getColor(sv);
    }

    /**
     * Keeps the grid so that later colour-scale changes can re-render it through repaintTask.
     */
    @Override
    public void onGridChanged(SampleGrid pose) {
        this.pose = pose;
        updateBuffer(pose);
    }

}
