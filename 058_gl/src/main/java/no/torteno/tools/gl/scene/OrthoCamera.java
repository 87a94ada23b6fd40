/*
 * Orthographic camera over a requested x and y range. At each projection the range is widened to
 * the viewport aspect and stored as the current bounds. Every screen and world conversion uses
 * those current bounds, with screen y flipped because AWT y grows downward. Until the first
 * projection the current bounds equal the requested ones, and setBounds affects conversions only
 * after the next projection.
 */
package no.torteno.tools.gl.scene;

import com.jogamp.opengl.GL2;
import com.jogamp.opengl.GLContext;

import java.awt.geom.Point2D;

import no.torteno.tools.math.geometry.Ray;
import no.torteno.tools.math.geometry.Vector3;
import no.torteno.tools.range.FloatInterval;

import org.jetbrains.annotations.Nullable;

/**
 * 2D canvas with orthographic projection
 *
 */
public class OrthoCamera extends Camera {

    /**
     * Requested range, before any aspect correction.
     */
    private Extents viewBounds;
    private Extents currentBounds;
    /**
     * Used as near and far in glOrtho. The high end is also where picking rays start.
     */
    private final FloatInterval depthRange;

    public OrthoCamera(@Nullable GLContext sharedContext, FloatInterval depthRange) {
        super(sharedContext);
        this.viewBounds = new Extents(
            FloatInterval.of(-1f, 1f),
            FloatInterval.of(-1f, 1f));
        this.currentBounds = viewBounds;
        this.depthRange = depthRange;
    }

    public Extents getCurrentBounds() {
        return currentBounds;
    }

    public void setBounds(FloatInterval x, FloatInterval y) {
        this.viewBounds = new Extents(x, y);
        markDirty();
    }

    @Override
    void applyProjection(GL2 gl) {
        // Recomputed on every projection, so a resize changes the current bounds.
        currentBounds = new Extents(viewBounds, getWidth(), getHeight());
        gl.glOrtho(
            currentBounds.xRange.lo,
            currentBounds.xRange.hi,
            currentBounds.yRange.lo,
            currentBounds.yRange.hi,
            depthRange.lo,
            depthRange.hi);
    }

    @Override
    public Ray screenToRay(Point2D point) {
        // Example: with x bounds -2 to 2 and width 200, screen x 50 becomes 0.25, which gives
        // world x -1.
        Vector3 p = new Vector3(
            currentBounds.xRange.denormalize((float) point.getX() / getWidth()),
            currentBounds.yRange.denormalize(1f - (float) point.getY() / getHeight()),
            depthRange.hi);
        // Orthographic rays all point straight down the negative z axis.
        Vector3 dir = new Vector3(0f, 0f, -1f);
        return new Ray(p, dir);
    }

    public float getWorldWidth() {
        return currentBounds.xRange.width();
    }

    public Point2D screenToWorld(Point2D point) {
        float x = currentBounds.xRange.denormalize((float) point.getX() / getWidth());
        float y = currentBounds.yRange.denormalize(1f - (float) point.getY() / getHeight());
        return new Point2D.Float(x, y);
    }

    /**
     * Inverse of screenToWorld, including the y flip.
     */
    public Point2D worldToScreen(Point2D point) {
        float x = getWidth() * currentBounds.xRange.normalize((float) point.getX());
        float y = getHeight() * (1f - currentBounds.yRange.normalize((float) point.getY()));
        return new Point2D.Float(x, y);
    }

    /**
     * World units per pixel. For example, a world width of 4 over 200 pixels gives 0.02.
     */
    public float getPixelSize() {
        return getWorldWidth() / getWidth();
    }
}
