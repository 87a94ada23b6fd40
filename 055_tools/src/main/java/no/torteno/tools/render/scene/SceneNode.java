/*
 * Base of the scene tree: each node has a parent group, an enabled flag and the GL resources it
 * owns. Camera lookup, invalidation and coordinate conversion walk up through the parents and stop
 * at the root group or at a node with no parent. init collects resources once and dispose releases
 * them. A node is renderable only while it is enabled and initialised.
 */
package no.torteno.tools.render.scene;

import com.jogamp.opengl.GL2;

import java.util.ArrayList;
import java.util.List;

import no.torteno.tools.graphics.GlResource;
import no.torteno.tools.math.geometry.Vector3;

import org.jetbrains.annotations.Nullable;

public abstract class SceneNode {

  @Nullable
  private GroupNode parent;
  @Nullable
  private List<GlResource> resources;
  private boolean enabled = true;

  protected SceneNode() {
  }

  @Nullable
  Camera findCamera() {
    return parent == null ? null : parent.findCamera();
  }

  @Nullable
  public GroupNode getParent() {
    return parent;
  }

  void setParent(@Nullable GroupNode newParent) {
    parent = newParent;
  }

  boolean isRenderable() {
    // resources is null before init and after dispose, which keeps the node out of update and
    // draw.
    return enabled && resources != null;
  }

  public void detach() {
    if (parent != null) {
      parent.remove(this);
    }
  }

  public boolean isEnabled() {
    return enabled;
  }

  public void setEnabled(boolean enabled) {
    // Only a real change invalidates, so setting the current value asks for no repaint.
    if (this.enabled != enabled) {
      this.enabled = enabled;
      invalidate();
    }
  }

  public void toggle() {
    setEnabled(!enabled);
  }

  public void invalidate() {
    if (parent != null) {
      parent.invalidate();
    }
  }

  public Vector3 toWorld(Vector3 local) {
    GroupNode p = parent;
    return p != null ? p.toWorld(local) : local;
  }

  public Vector3 toLocal(Vector3 world) {
    GroupNode p = parent;
    return p != null ? p.toLocal(world) : world;
  }

  /**
   * Runs only when the node is not initialised, so a repeated init does not collect twice.
   * List.copyOf makes the stored list unmodifiable.
   */
  void init(GL2 gl) {
    if (resources == null) {
      List<GlResource> collected = new ArrayList<>();
      collectResources(gl, collected);
      resources = List.copyOf(collected);
    }
  }

  /**
   * Subclasses add here each GlResource they create; the default adds nothing.
   */
  public void collectResources(GL2 gl, List<GlResource> resources) {
  }

  void dispose(GL2 gl) {
    List<GlResource> res = resources;
    if (res != null) {
      res.forEach(r -> r.release(gl));
      resources = null;
    }
  }

  protected abstract boolean update(GL2 gl);

  protected abstract void draw(GL2 gl);

}
