// Stand-in for the processing engine's colormap (no.torteno.korona.color): a named list of colours.
package no.torteno.korona.color;

import java.util.List;

/**
 * A named run of colours from the lowest value to the highest.
 */
public final class Colormap {

    private final String name;
    private final List<Integer> colors;

    /**
     * @param colors RGB colours (0xRRGGBB), at least one
     */
    public Colormap(String name, List<Integer> colors) {
        this.name = name;
        this.colors = List.copyOf(colors);
    }

    public String getName() {
        return name;
    }

    /**
     * Fills the pixels with the colormap stretched over them, opaque ARGB, the lowest colour first (last when
     * reversed); between two colours of the map the pixel's colour is interpolated.
     */
    public void fill(int[] pixels, boolean reversed) {
        for (int i = 0; i < pixels.length; i++) {
            double t = pixels.length > 1 ? (double) i / (pixels.length - 1) : 0;
            pixels[i] = colorAt(reversed ? 1 - t : t);
        }
    }

    /** The colour (opaque ARGB) at a place from 0 (the lowest colour) to 1 (the highest). */
    public int colorAt(double t) {
        int last = colors.size() - 1;
        double position = t * last;
        int k = Math.min((int) position, Math.max(last - 1, 0));
        double u = last > 0 ? position - k : 0;
        int a = colors.get(k);
        int b = colors.get(Math.min(k + 1, last));
        return 0xff000000 | mix(a, b, u, 16) | mix(a, b, u, 8) | mix(a, b, u, 0);
    }

    private static int mix(int a, int b, double u, int shift) {
        int ca = (a >> shift) & 0xff;
        int cb = (b >> shift) & 0xff;
        return (int) Math.round(ca + (cb - ca) * u) << shift;
    }

    @Override
    public String toString() {
        return name;
    }
}
