/*
 * Fork-join action that fills one band of rows, yStart to yEnd over columns xStart to xEnd, in the
 * renderer's shared pixel array. A pixel on a boundary marker from getSamplesAt becomes black;
 * every other pixel gets the renderer's colour for the sampleAt value at its normalised position.
 * HeatmapRenderer builds the bands back to back without overlap, so parallel tasks write to
 * disjoint parts of the array. The transposed flag swaps which screen axis gives the first
 * sampleAt coordinate and which axis the markers are laid along.
 */
package no.torteno.promus.depthrange;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.RecursiveAction;

class RowRenderTask extends RecursiveAction {

    final HeatmapRenderer renderer;
    private final int xStart;
    private final int xEnd;
    private final int yStart;
    private final int yEnd;
    private final int fullWidth;
    private final int fullHeight;
    private final int rowOffset;
    private final SampleGrid pose;
    private final int[] pixels;

    RowRenderTask(HeatmapRenderer renderer, int xStart, int xEnd, int yStart, int yEnd, int fullWidth, int fullHeight, int rowOffset, SampleGrid pose, int[] pixels) {
        this.renderer = renderer;
        this.xStart = xStart;
        this.xEnd = xEnd;
        this.yStart = yStart;
        this.yEnd = yEnd;
        this.fullWidth = fullWidth;
        this.fullHeight = fullHeight;
        this.rowOffset = rowOffset;
        this.pose = pose;
        this.pixels = pixels;
    }

    @Override
    protected void compute() {
        renderRange(xStart, xEnd, yStart, yEnd, fullWidth, fullHeight, rowOffset, pose, pixels);
    }

    private void renderRange(int xStart, int xEnd, int yStart, int yEnd, int fullWidth, int fullHeight, int rowOffset, SampleGrid pose, int[] pixels) {
        if (renderer.transposed) {
            for (int x = xStart; x < xEnd; x++) {
                List<Integer> markers = new ArrayList<>();
                List<Float> boundaries = new ArrayList<>();
                // Transposed: boundaries are looked up per column at x/(fullWidth-1) and scaled to
                // row numbers. For example, boundary 3 on a grid of width 10 with fullHeight 200
                // gives row 60.
                boundaries.addAll(pose.getSamplesAt((float) x / (fullWidth - 1)));
                for (Float boundary : boundaries) {
                    markers.add((int) ((boundary / pose.getWidth()) * fullHeight));
                }

                // Column order: index starts at row yStart in this column and moves down one row
                // per step by adding fullWidth. rowOffset is not used in this branch.
                int index = fullWidth * yStart + x;
                for (int y = yStart; y < yEnd; y++) {
                    // The vertical fraction 1 - y/(fullHeight-1) is 1 at the top row and 0 at the
                    // bottom. With fullHeight 101 it is 1.0 at y 0 and 0.0 at y 100.
                    float sv = pose.sampleAt(1.0f - (float) y / (fullHeight - 1), (float) x / (fullWidth - 1), renderer.logScale, renderer.inverted);
                    if (markers.contains(y)) {
                        pixels[index] = Color.BLACK.getRGB();
                    } else {
                        pixels[index] = renderer.toColorIndex(sv);
                    }
                    index += fullWidth;
                }
            }
        } else {
            for (int y = yStart; y < yEnd; y++) {
                List<Integer> markers = new ArrayList<>();
                List<Float> boundaries = new ArrayList<>();
                // Row order: boundaries are looked up at this row's vertical fraction and scaled
                // to columns as boundary / grid width × fullWidth, truncated. For example, 5 / 10
                // × 300 gives column 150.
                boundaries.addAll(pose.getSamplesAt(1.0f - (float) y / (fullHeight - 1)));
                for (Float boundary : boundaries) {
                    markers.add((int) ((boundary / pose.getWidth()) * fullWidth));
                }

                for (int x = xStart; x < xEnd; x++) {
                    float sv = renderer.transposed
                            ? pose.sampleAt(1.0f - (float) y / (fullHeight - 1), (float) x / (fullWidth - 1), renderer.logScale, renderer.inverted)
                            : pose.sampleAt((float) x / (fullWidth - 1), 1.0f - (float) y / (fullHeight - 1), renderer.logScale, renderer.inverted);
                    if (markers.contains(x)) {
                        // rowOffset starts at yStart × fullWidth and is a local copy. The band
                        // spans whole rows from column 0, so adding one per pixel walks the band
                        // in row-major order.
                        pixels[rowOffset] = Color.BLACK.getRGB();
                    } else {
                        pixels[rowOffset] = renderer.toColorIndex(sv);
                    }
                    rowOffset++;
                }
            }
        }
    }

}
