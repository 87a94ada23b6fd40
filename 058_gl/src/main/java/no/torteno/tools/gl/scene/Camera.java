package no.torteno.tools.gl.scene;

import com.jogamp.opengl.GL2;
import com.jogamp.opengl.GLAutoDrawable;
import com.jogamp.opengl.GLContext;
import com.jogamp.opengl.GLEventListener;

import java.awt.geom.Point2D;

import javax.swing.JComponent;

import no.torteno.tools.math.geometry.Ray;
import no.torteno.tools.ui.LazyView;

import org.jetbrains.annotations.Nullable;

/**
 * Projection and root group of a scene, drawn in the panel of getCanvas.
 */
public abstract class Camera implements GLEventListener {

    /**
     * Context the panel shares, or null.
     */
    @Nullable
    final GLContext sharedContext;
    private final ViewGroup root = new ViewGroup(this);
    private final LazyView<GlPanel> panel = new LazyView<>(() -> new GlPanel(this));
    private int width;
    private int height;
    private boolean dirty = true;
    private boolean childAdded;

    protected Camera(@Nullable GLContext sharedContext) {
        this.sharedContext = sharedContext;
    }

    /**
     * The panel showing this camera's scene, made on the first call.
     */
    public JComponent getCanvas() {
        return panel.getComponent();
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /**
     * The projection is set again at the next frame.
     */
    public void markDirty() {
        dirty = true;
        update();
    }

    /**
     * Repaints the panel, if there is one.
     */
    public void update() {
        panel.accessLater(GlPanel::repaint);
    }

    void onChildAdded() {
        childAdded = true;
        update();
    }

    void onChildRemoved(Node child) {
        update();
    }

    /**
     * Multiplies the projection matrix for the current width and height.
     */
    abstract void applyProjection(GL2 gl);

    /**
     * The ray through a screen point, in eye coordinates.
     */
    public abstract Ray screenToRay(Point2D point);

    /**
     * GL state for the frame, set after the projection and before the scene is drawn. Depth testing
     * is on by default.
     */
    public void setup(GL2 gl) {
        gl.glEnable(GL2.GL_DEPTH_TEST);
    }

    @Override
    public void init(GLAutoDrawable drawable) {
        dirty = true;
        childAdded = true;
    }

    @Override
    public void display(GLAutoDrawable drawable) {
        GL2 gl = drawable.getGL().getGL2();
        if (childAdded) {
            childAdded = false;
            root.init(gl);
        }
        if (dirty) {
            dirty = false;
            gl.glMatrixMode(GL2.GL_PROJECTION);
            gl.glLoadIdentity();
            applyProjection(gl);
            gl.glMatrixMode(GL2.GL_MODELVIEW);
        }
        gl.glLoadIdentity();
        setup(gl);
        gl.glClear(GL2.GL_COLOR_BUFFER_BIT | GL2.GL_DEPTH_BUFFER_BIT);
        root.prepare(gl);
        root.draw(gl);
        root.display(gl);
    }

    @Override
    public void reshape(GLAutoDrawable drawable, int x, int y, int width, int height) {
        this.width = width;
        this.height = height;
        dirty = true;
    }

    @Override
    public void dispose(GLAutoDrawable drawable) {
    }
}
