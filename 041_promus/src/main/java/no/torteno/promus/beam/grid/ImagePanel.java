/*
 * Renders a BeamGrid into an off-screen image and repaints the canvas that shows it. A call to
 * setModel re-renders the current model, and so does a change to the color scale's lower limit
 * once a view is attached. Rendering does nothing until createPanel has built the canvas and an
 * image buffer exists. Rows are split into blocks of 25 that fill a shared pixel array in
 * parallel, fan sample positions are drawn as black lines, and the array is then copied into the
 * image in one call.
 */
package no.torteno.promus.beam.grid;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Future;

import javax.swing.BorderFactory;
import javax.swing.JComponent;

import no.torteno.korona.display.color.ColorMap;
import no.torteno.korona.display.color.ColorSettings;
import no.torteno.tools.Util;
import no.torteno.tools.concurrent.ThreadPools;
import no.torteno.tools.event.ChangeListener;

import org.jetbrains.annotations.Nullable;

final class ImagePanel implements ModelConsumer {

    @Nullable private ImageBuffer buffer;

    @Nullable private JComponent panel;

    int height = 1;
    int width = 1;

    private boolean logScale;
    private boolean smoothing;
    private boolean transposed;

    private ColorSettings view = new ColorSettings();

    @Nullable
    private BeamGrid model;

    /**
     * Acts only after setModel has supplied a grid; lower-limit changes before that are ignored.
     */
    private final ChangeListener listener = () -> {
        if (model != null) {
            updateAndRepaint(model);
        }
    };

    void setLogScale(boolean logScale) {
        this.logScale = logScale;
    }

    void setSmoothing(boolean smoothing) {
        this.smoothing = smoothing;
    }

    void setTransposed(boolean transposed) {
        this.transposed = transposed;
    }

    void detachListener() {
        view.getColorScale().getLowerLimit().getChangeEvent().removeListener(listener);
    }

    /**
     * Removes the listener from the previous settings first, so it stays registered on one view at
     * a time.
     */
    void attachView(ColorSettings view) {
        detachListener();

        this.view = view;
        view.getColorScale().getLowerLimit().getChangeEvent().addListener(listener);
    }

    /**
     * The canvas is built once and reused; later calls keep the first model passed and only reset
     * the border.
     */
    JComponent createPanel(BeamGrid model) {
        if (panel == null) {
            panel = new ImageCanvas(this, new BorderLayout(), model);
        }

        panel.setBorder(BorderFactory.createEtchedBorder());
        return panel;
    }

    private void ensureBuffer(Graphics2D g) {
        allocateBuffer(g);
    }

    /**
     * The pixel array matches the image size, width times height, which renderImage relies on when
     * it writes whole rows.
     */
    private void allocateBuffer(Graphics2D g) {
        BufferedImage image = g.getDeviceConfiguration().createCompatibleImage(width, height);
        int[] pixels = new int[width * height];
        buffer = new ImageBuffer(image, pixels);

        clearImage(buffer.image);
    }

    private static void clearImage(BufferedImage image) {
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, image.getWidth(), image.getHeight());
        g.dispose();
    }

    /**
     * Blanks the image to white without touching the pixel array; the next render copies the whole
     * array back into the image.
     */
    void refresh() {
        if (buffer != null) {
            clearImage(buffer.image);
        }

        if (panel != null) {
            panel.repaint();
        }
    }

    private void drawImage(Graphics2D g) {
        if (buffer != null) {
            g.drawImage(buffer.image, null, 0, 0);
        }
    }

    private void updateAndRepaint(BeamGrid grid) {
        if (panel != null) {
            renderImage(grid);
            panel.repaint();
        }
    }

    private void renderImage(final BeamGrid grid) {
        if (buffer == null) {
            return;
        }

        BufferedImage image = buffer.image;
        int[] pixels = buffer.pixels;

        int imgWidth = image.getWidth();
        int imgHeight = image.getHeight();

        int granularity = 25;

        List<Future<?>> jobs = new ArrayList<>();

        // Each job owns a separate band of rows: with height 60 the bands are rows 0–24, 25–49 and
        // 50–59, and startPos points at the first pixel of the band.
        for (int blockY = 0; blockY < imgHeight; blockY += granularity) {
            int startY = blockY;
            int endY = Math.min(imgHeight, startY + granularity);
            int startPos = imgWidth * startY;

            jobs.add(ThreadPools.EXECUTOR.submit(() -> renderRows(0, imgWidth, startY, endY, imgWidth, imgHeight, startPos, grid, pixels)));
        }
        jobs.forEach(Util::await);

        // The image is updated only after every band has finished.
        image.setRGB(0, 0, imgWidth, imgHeight, pixels, 0, imgWidth);
    }

    /**
     * Maps a grid value to a packed RGB color through the view's color scheme when that scheme is
     * a ColorMap.
     */
    private int colorOf(float value) {
        if (view.getColorScheme() instanceof ColorMap renderer) {
            return renderer.getColor(value);
        }

        return 1;
    }

    @Override
    public void setModel(BeamGrid model) {
        this.model = model;
        updateAndRepaint(model);
    }

    private void renderRows(int startX, int endX, int startY, int endY,
                            int imageWidth, int imageHeight, int startIndex,
                            BeamGrid grid, int[] pixels) {

        if (!transposed) {
            int arrayIndex = startIndex;

            for (int y = startY; y < endY; ++y) {
                List<Float> freqs = new ArrayList<>();
                // Pixel row y maps to grid coordinate 1 − y/(height−1), so the top row reads 1 and
                // the bottom row reads 0; with height 101, y 50 gives 0.5.
                freqs.addAll(grid.getFanSamples(1 - (float) y / (imageHeight - 1)));
                List<Integer> xValues = new ArrayList<>();
                for (float freq : freqs) {
                    // Each fan sample becomes a pixel column by scaling against the grid's column
                    // count: sample 50 of 200 columns in a 400-pixel-wide image lands on column
                    // 100, which is painted black.
                    xValues.add((int) ((freq / grid.getColumnCount()) * imageWidth));
                }

                for (int x = startX; x < endX; ++x) {
                    float value = transposed ? grid.valueAt(1 - (float) y / (imageHeight - 1), (float) x / (imageWidth - 1), logScale, smoothing)
                            : grid.valueAt((float) x / (imageWidth - 1), 1 - (float) y / (imageHeight - 1), logScale, smoothing);

                    if (xValues.contains(x)) {
                        pixels[arrayIndex] = Color.BLACK.getRGB();
                    } else {
                        pixels[arrayIndex] = colorOf(value);
                    }
                    ++arrayIndex;
                }
            }
        } else {
            // Transposed rendering walks columns inside the band, so the index starts at the
            // band's first row and steps by one image width per pixel.
            for (int x = startX; x < endX; x++) {
                List<Float> freqs = new ArrayList<>();
                freqs.addAll(grid.getFanSamples((float) x / (imageWidth - 1)));
                List<Integer> yValues = new ArrayList<>();
                for (float freq : freqs) {
                    yValues.add((int) ((freq / grid.getColumnCount()) * imageHeight));
                }

                int arrayIndex = imageWidth * startY + x;

                for (int y = startY; y < endY; y++) {
                    float value = grid.valueAt(1 - (float) y / (imageHeight - 1), (float) x / (imageWidth - 1), logScale, smoothing);

                    if (yValues.contains(y)) {
                        pixels[arrayIndex] = Color.BLACK.getRGB();
                    } else {
                        pixels[arrayIndex] = colorOf(value);
                    }
                    arrayIndex += imageWidth;
                }
            }
        }
    }
}
