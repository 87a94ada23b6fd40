/*
 * Renders the plot's current sample as a color-mapped polar image. Sample values are normalized
 * against the color scale's bounds into a float texture. The colormap's colors go into a palette.
 * The texture and palette both feed a SectorLayer, which draws them across the sample's sector. A
 * color-scale change re-uploads the pixels and refreshes the palette, while a data change only
 * re-uploads the pixels. draw sets up the GL objects that drawImage then uses.
 */
package no.torteno.plot.polar;

import com.jogamp.opengl.GL2;

import java.nio.FloatBuffer;
import java.nio.IntBuffer;

import no.torteno.korona.color.ColorScale;
import no.torteno.korona.color.Colormap;
import no.torteno.tools.gl.texture.FloatTexture;
import no.torteno.tools.gl.texture.Palette;
import no.torteno.tools.ui.Context;

public class ImageLayer extends PolarLayer {
    private final ColorScale surface;
    private final FloatTexture texture = new FloatTexture();
    private final Palette imageBuffer = new Palette();
    /**
     * The colormap writes into this buffer's 1024-int backing array, which is then handed to the
     * palette as its color list.
     */
    private final IntBuffer indexBuffer = IntBuffer.allocate(1024);
    private final SectorLayer imageRenderer = new SectorLayer(texture, imageBuffer);

    public ImageLayer(PolarPlot owner, Context canvasHost) {
        super(owner, canvasHost);

        surface = owner.getModel().getColorScale();
        // The palette is filled once here so colors exist before any scale change; pixels arrive
        // only through the data signal.
        refreshData();
        surface.changes().onChange(() -> {
            // Pixels are re-uploaded here because normalization depends on the scale's bounds,
            // which may just have changed.
            uploadPixels();
            refreshData();
        });

        owner.getDataSignal().onChange(this::uploadPixels);
    }


    @Override
    public void draw(GL2 gl) {
        imageRenderer.draw(gl);
    }

    public void drawImage(GL2 gl) {
        imageRenderer.drawSector(gl, getOwner());
    }

    // Normalizes the sample values to the color scale range and uploads them as a float texture.
    private void uploadPixels() {
        var data = getData();
        if (data == null)
            return;

        var steering = data.getLayout();
        int rows = steering.getBeamCount();
        int cols = steering.getSampleCount();
        float[] pixels = new float[rows*cols];

        int i = 0;
        var range = surface.getMapping().getBounds().getRange();
        float vmin = range.min;
        float vrange = range.getLength();
        for (float[] row : steering.getSamples().getValues()) {
            for (float sample : row) {
                // Maps the scale bounds to 0..1, e.g. bounds 10..50 and sample 30 give (30 - 10) /
                // 40 = 0.5. Values outside the bounds are not clamped. Rows are written in order,
                // so a pixel's index is beam * cols + sample.
                pixels[i++] = (sample - vmin) / vrange;
            }
        }

        texture.setData(FloatBuffer.wrap(pixels), rows, cols);
    }

    private void refreshData() {
        ((Colormap)surface.getColormap()).fill(indexBuffer.array(), false);
        imageBuffer.setColors(indexBuffer);
        repaint();
    }
}
