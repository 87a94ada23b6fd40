/*
 * Base for GL scenes that are also the root group of a scene graph and the GL event listener of
 * each canvas made for them. JOGL calls init, reshape and display. display runs preRender, clears
 * to the set color, draws the opaque pass before the transparent one, then ticks the frame timer.
 * reshape stores the size before asking the subclass to update its projection, and notifyChanged,
 * reached from nodes below, repaints each canvas.
 */
package no.torteno.tools.gl.shader;

import com.jogamp.opengl.GL2;
import com.jogamp.opengl.GLAutoDrawable;
import com.jogamp.opengl.GLContext;
import com.jogamp.opengl.GLEventListener;

import java.awt.geom.Point2D;

import javax.swing.JComponent;

import no.torteno.tools.math.geometry.Ray;
import no.torteno.tools.math.geometry.Vector3;
import no.torteno.tools.timing.FrameTimer;
import no.torteno.tools.ui.PerContextCache;

import org.jetbrains.annotations.Nullable;

public abstract class GlSceneView extends GroupNode implements GLEventListener {
    /**
     * Context shared by the canvases, if any.
     */
    @Nullable final GLContext context;
    private final PerContextCache<CanvasHolder> canvasPool;
    private int width;
    private int height;
    private float clearRed = 1;
    private float clearGreen = 1;
    private float clearBlue = 1;
    private final FrameTimer frameTimer = new FrameTimer();

    GlSceneView(@Nullable GLContext context) {
        // Each holder the pool creates gets a new panel that listens to this scene.
        canvasPool = new PerContextCache<>(() -> new CanvasHolder(this));
        this.context = context;
    }

    public JComponent getCanvas() {
        return canvasPool.createComponent();
    }

    public void setClearColor(float r, float g, float b) {
        clearRed = r;
        clearGreen = g;
        clearBlue = b;
    }

    public abstract void updateProjection(GL2 gl);

    @Override public void init(GLAutoDrawable drawable) {
        initGl(drawable.getGL().getGL2());
    }

    @Override public void initGl(GL2 gl) {
        updateProjection(gl);
        gl.glEnable(GL2.GL_DEPTH_TEST);
        super.initGl(gl);
    }

    public void preRender(GL2 gl) {
    }

    @Override public void display(GLAutoDrawable drawable) {
        GL2 gl = drawable.getGL().getGL2();

        preRender(gl);

        // Alpha is always 0 here, and the default clear color is white.
        gl.glClearColor(clearRed, clearGreen, clearBlue, 0);
        gl.glClearDepth(1.0);
        gl.glClear(GL2.GL_COLOR_BUFFER_BIT | GL2.GL_DEPTH_BUFFER_BIT);

        renderOpaque(gl);
        // The transparent pass runs after the opaque one, so nodes drawn there land over the
        // finished opaque scene.
        renderTransparent(gl);

        frameTimer.tick();
    }

    @Override public void reshape(GLAutoDrawable drawable, int x, int y, int w, int h) {
        // The size is stored first because subclasses read getWidth and getHeight when they build
        // the projection.
        this.width = w;
        this.height = h;
        updateProjection(drawable.getGL().getGL2());
    }

    @Override public void dispose(GLAutoDrawable drawable) {

    }

    @Override public void notifyChanged() {
        canvasPool.forEach(holder -> ((CanvasHolder) holder).repaint());
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public FrameTimer getFrameTimer() {
        return frameTimer;
    }

    public abstract Vector3 unprojectPoint(Point2D screen, Vector3 planePoint, Vector3 planeNormal);

    public abstract Ray pickRay(Point2D screen);
}
