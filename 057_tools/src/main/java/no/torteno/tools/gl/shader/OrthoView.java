package no.torteno.tools.gl.shader;

import com.jogamp.opengl.GL2;
import com.jogamp.opengl.GLContext;

import java.awt.Point;
import java.awt.geom.Point2D;

import no.torteno.tools.math.geometry.Ray;
import no.torteno.tools.math.geometry.Vector3;
import no.torteno.tools.range.FloatInterval;

import org.jetbrains.annotations.Nullable;

/**
 * Orthographic scene view. Bounds are stretched to the window aspect, and the projection is
 * rebuilt lazily.
 */
public class OrthoView extends GlSceneView {
    private Bounds bounds;
    /**
     * This equals bounds until the first applyProjection replaces it with an aspect-fitted copy.
     */
    private Bounds viewBounds;
    private final FloatInterval depthRange;
    private boolean dirty = false;

    /**
     * @param glContext Context to share, or null.
     * @param depthRange Near and far clipping distances.
     */
    public OrthoView(@Nullable GLContext glContext, FloatInterval depthRange) {
        super(glContext);
        this.bounds = new Bounds(FloatInterval.of(-1, 1), FloatInterval.of(-1, 1));
        this.viewBounds = bounds;
        this.depthRange = depthRange;
    }

    @Override public void preRender(GL2 gl) {
        // The projection is rebuilt only here, inside display, however often updateProjection or
        // setBounds ran.
        if (dirty) {
            applyProjection(gl);
            dirty = false;
        }
    }

    /**
     * Mark a projection update as pending.
     *
     * @param gl Canvas.
     */
    @Override public void updateProjection(GL2 gl) {
        dirty = true;
    }

    /**
     * The viewport bounds, adjusted according to the view size.
     */
    public Bounds getViewBounds() {
        return viewBounds;
    }

    /**
     * Set the bounds of the viewport.
     *
     * @param min Horizontal (x) interval
     * @param max Vertical (y) interval
     */
    public void setBounds(FloatInterval min, FloatInterval max) {
        this.bounds = new Bounds(min, max);
        dirty = true;
        // This triggers a repaint so the new bounds take effect on the next frame.
        notifyChanged();
    }

    private void applyProjection(GL2 gl) {
        gl.glMatrixMode(GL2.GL_PROJECTION);
        gl.glLoadIdentity();

        // Scales bounds to maintain ratio between screen projection.
        viewBounds = new Bounds(bounds, getWidth(), getHeight());

        gl.glOrtho(
                  viewBounds.getMin().lo, viewBounds.getMin().hi,
                  viewBounds.getMax().lo, viewBounds.getMax().hi,
                  depthRange.lo, depthRange.hi
        );

        gl.glMatrixMode(GL2.GL_MODELVIEW);
    }

    @Override
    public Vector3 unprojectPoint(Point2D screen, Vector3 planePoint, Vector3 planeNormal) {
        return new Vector3(-1, -1, -1);
    }

    @Override
    public Ray pickRay(Point2D screen) {
        Vector3 origin = new Vector3(
                  viewBounds.getMin().denormalize((float) screen.getX() / getWidth()),
                  viewBounds.getMax().denormalize(1f - (float) screen.getY() / getHeight()),
                  depthRange.hi
        );
        Vector3 dir = new Vector3(0, 0, -1);
        return new Ray(origin, dir);
    }

    /**
     * @return The horizontal length, in world coordinates, of the projection screen.
     */
    public float getUnitsPerPixel() {
        Ray right = pickRay(new Point(getWidth(), 0));
        Ray left = pickRay(new Point(0, 0));
        return right.origin.x - left.origin.x;
    }

    /**
     * @param screen pixel coordinates {@code [0~width, 0~height]}.
     * @return world coordinates.
     */
    public Point2D screenToWorld(Point2D screen) {
        // x = width/2 gives fraction 0.5, which is the midpoint of the horizontal interval.
        float x = viewBounds.getMin().denormalize((float) screen.getX() / getWidth());
        float y = viewBounds.getMax().denormalize(1f - (float) screen.getY() / getHeight());
        return new Point2D.Float(x, y);
    }

    /**
     * @param world coordinates.
     * @return pixel coordinates {@code [0~width, 0~height]}.
     */
    public Point2D worldToScreen(Point2D world) {
        // This is the inverse of screenToWorld and uses the same y flip.
        float x = getWidth() * viewBounds.getMin().normalize((float) world.getX());
        float y = getHeight() * (1f - viewBounds.getMax().normalize((float) world.getY()));
        return new Point2D.Float(x, y);
    }

    /**
     * Get the horizontal size of a single pixel, in world coordinates.
     */
    public float getPixelWidth() {
        // For example, a length of 4 over 800 pixels gives 0.005. Before the first reshape the
        // width is 0, so the result is not finite.
        return viewBounds.getMin().width() / getWidth();
    }
}
