package no.torteno.prombe.lsss.visualizer;

import java.nio.IntBuffer;
import java.util.List;

import no.torteno.korona.color.Colormap;
import no.torteno.korona.view.axes.Axis;
import no.torteno.korona.view.axes.AxisTransform;
import no.torteno.korona.view.layers.CountingLayer;
import no.torteno.korona.view.layers.Layer;
import no.torteno.tools.graphics.charts.Histogram;
import no.torteno.tools.texture.IntTexture1D;

public final class AngleUtil {
    private AngleUtil() {
    }

    /**
     * Only a CountingLayer fills the histogram, always into 1024 bins. Any other layer leaves the
     * histogram unchanged.
     */
    public static void fillHistogram(Layer angleFan, Histogram histo) {
        if (angleFan instanceof CountingLayer analyser) {
            int[] counts = new int[1024];
            analyser.countInto(counts, false);
            histo.setCounts(counts);
        }
    }

    /**
     * Returns the transform's function evaluated at the axis centre.
     */
    public static float currentValue(Axis axis) {
        AxisTransform representation = axis.getTransform();
        return representation.getFunction().apply(representation.getCenter().value);
    }

    /** Converts degrees to radians, wrapping values above pi to negative angles. */
    public static float toSignedRadians(float heading) {
        // 270 degrees gives 4.712 rad, which is above pi, so the result is -1.571. Exactly 180
        // stays at pi. Negative input keeps its sign under %, so -270 gives -4.712, which is below
        // -pi and is shifted up to 1.571.
        double keepRadian = Math.toRadians(heading) % (2 * Math.PI);
        if (keepRadian < -Math.PI) {
            keepRadian += 2 * Math.PI;
        }
        return (float) (keepRadian > Math.PI ? keepRadian - (2 * Math.PI) : keepRadian);
    }

    /** Fills the texture with the colormap's colours, 256 steps from its first colour to its last. */
    public static void loadColormap(Colormap colormap, IntTexture1D texture) {
        int[] colors = new int[256];
        colormap.fill(colors, false);
        texture.setData(IntBuffer.wrap(colors));
    }

    public static float[] allToSignedRadians(List<Float> headings) {
        float[] radians = new float[headings.size()];
        for (int i = 0; i < radians.length; ++i)
            radians[i] = toSignedRadians(headings.get(i));
        return radians;
    }
}
