/*
 * Drives one GL panel. JOGL calls display, which frees removed nodes, initialises added ones,
 * reloads the projection when it changed, clears the buffers and draws the root group in an update
 * pass and then a draw pass. Scene nodes report additions and removals through nodeAdded and
 * nodeRemoved. Subclasses supply the projection through apply and picking through pickRay. Each
 * change only sets a flag or queues a node and asks for a repaint, so GL calls happen only inside
 * the GL callbacks.
 */
package no.torteno.tools.render.scene;

import com.jogamp.opengl.GL2;
import com.jogamp.opengl.GLAutoDrawable;
import com.jogamp.opengl.GLContext;
import com.jogamp.opengl.GLEventListener;

import java.awt.geom.Point2D;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JComponent;

import no.torteno.tools.math.geometry.Ray;
import no.torteno.tools.ui.LazyView;

import org.jetbrains.annotations.Nullable;

/**
 * Projection and root of a scene tree, drawn in the panel of getCanvas. Nodes added to the
 * root are initialised at the next frame; removed nodes release their GL objects there.
 */
public abstract class Camera implements GLEventListener {

  /**
   * Context the panel shares, or null.
   */
  @Nullable
  final GLContext context;
  private final RootGroup root = new RootGroup(this);
  private final LazyView<CanvasPanel> panel = new LazyView<>(() -> new CanvasPanel(this));
  /**
   * Removed nodes wait here until the next display, where their GL objects are freed while a
   * context is current.
   */
  private final List<SceneNode> removed = new CopyOnWriteArrayList<>();
  private int width;
  private int height;
  /**
   * Starts true so the first frame loads a projection.
   */
  private boolean projectionChanged = true;
  private boolean nodesAdded;
  private float[] background = {0f, 0f, 0f};

  protected Camera(@Nullable GLContext context) {
    this.context = context;
  }

  /**
   * The panel showing this camera's scene, made on the first call.
   */
  public JComponent getCanvas() {
    return panel.getComponent();
  }

  /**
   * The group the scene's nodes are added to.
   */
  public GroupNode getRoot() {
    return root;
  }

  /**
   * The colour the panel is cleared to before each frame.
   */
  public void setBackground(float red, float green, float blue) {
    background = new float[] {red, green, blue};
    requestRepaint();
  }

  public int getWidth() {
    return width;
  }

  public int getHeight() {
    return height;
  }

  int width() {
    return width;
  }

  int height() {
    return height;
  }

  /**
   * The projection is set again at the next frame.
   */
  void changed() {
    projectionChanged = true;
    requestRepaint();
  }

  void requestRepaint() {
    panel.accessLater(CanvasPanel::repaint);
  }

  /**
   * Draws the scene again at the next frame.
   */
  public void repaint() {
    requestRepaint();
  }

  void nodeAdded() {
    nodesAdded = true;
    requestRepaint();
  }

  void nodeRemoved(SceneNode node) {
    removed.add(node);
    requestRepaint();
  }

  /**
   * Multiplies the projection matrix for the current width and height.
   */
  abstract void apply(GL2 gl);

  /**
   * The ray through a screen point, in eye coordinates.
   */
  public abstract Ray pickRay(Point2D screen);

  /**
   * GL state for the frame, set after the projection and before the scene is drawn. Depth testing
   * is on by default.
   */
  public void drawContent(GL2 gl) {
    gl.glEnable(GL2.GL_DEPTH_TEST);
  }

  @Override
  public void init(GLAutoDrawable drawable) {
    // init runs whenever the GL context is created, so both the projection and the nodes' GL
    // objects are set up again.
    projectionChanged = true;
    nodesAdded = true;
  }

  @Override
  public void display(GLAutoDrawable drawable) {
    GL2 gl = drawable.getGL().getGL2();
    // The copy-on-write list iterates over a snapshot, so removing inside the loop is allowed.
    // Nodes removed meanwhile wait for the next frame.
    for (SceneNode node : removed) {
      node.dispose(gl);
      removed.remove(node);
    }
    if (nodesAdded) {
      nodesAdded = false;
      root.init(gl);
    }
    if (projectionChanged) {
      projectionChanged = false;
      // The projection is rebuilt from identity, and the matrix mode is left at model-view, which
      // the identity load below and the nodes then act on.
      gl.glMatrixMode(GL2.GL_PROJECTION);
      gl.glLoadIdentity();
      apply(gl);
      gl.glMatrixMode(GL2.GL_MODELVIEW);
    }
    gl.glLoadIdentity();
    drawContent(gl);
    gl.glClearColor(background[0], background[1], background[2], 1f);
    gl.glClear(GL2.GL_COLOR_BUFFER_BIT | GL2.GL_DEPTH_BUFFER_BIT);
    // The update pass draws what is finished there; the draw pass draws the rest.
    root.update(gl);
    root.draw(gl);
  }

  @Override
  public void reshape(GLAutoDrawable drawable, int x, int y, int width, int height) {
    // The size is only stored here; the projection that uses it is applied at the next display.
    this.width = width;
    this.height = height;
    projectionChanged = true;
  }

  @Override
  public void dispose(GLAutoDrawable drawable) {
    root.dispose(drawable.getGL().getGL2());
  }
}
