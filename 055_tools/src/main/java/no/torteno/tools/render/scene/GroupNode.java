/*
 * Scene node holding an ordered list of children and passing init, dispose, update and draw on to
 * them. add and remove keep each child's parent link in step and tell the owning camera, if one is
 * found, about the change. update and draw visit only renderable children, and the result of
 * update decides whether draw does anything.
 */
package no.torteno.tools.render.scene;

import com.jogamp.opengl.GL2;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public sealed class GroupNode extends SceneNode permits RootGroup, TransformNode {

  /**
   * Loops over this list work on a snapshot, so adding or removing a child during a pass does not
   * disturb a running loop.
   */
  private final List<SceneNode> children = new CopyOnWriteArrayList<>();
  private boolean allUpdated;

  public List<SceneNode> getChildren() {
    return Collections.unmodifiableList(children);
  }

  public void add(SceneNode child) {
    // Detaching first takes the child out of its old group, so a node sits in one group only;
    // adding an existing child again moves it to the end.
    child.detach();
    children.add(child);
    child.setParent(this);
    Camera camera = findCamera();
    if (camera != null) {
      camera.nodeAdded();
    }
  }

  public void remove(SceneNode child) {
    Camera camera = findCamera();
    if (camera != null) {
      camera.nodeRemoved(child);
    }
    children.remove(child);
    child.setParent(null);
  }

  public void clear() {
    // The copy is needed because remove changes the list being walked.
    for (SceneNode sceneNode : List.copyOf(children)) {
      remove(sceneNode);
    }
  }

  boolean isAllUpdated() {
    return allUpdated;
  }

  @Override
  void init(GL2 gl) {
    super.init(gl);
    for (SceneNode child : children) {
      child.init(gl);
    }
  }

  @Override
  void dispose(GL2 gl) {
    super.dispose(gl);
    for (SceneNode child : children) {
      child.dispose(gl);
    }
  }

  @Override
  protected boolean update(GL2 gl) {
    // The result is true only if every renderable child returned true. Disabled or uninitialised
    // children do not count.
    boolean allDone = true;
    for (SceneNode child : children) {
      if (child.isRenderable()) {
        allDone &= child.update(gl);
      }
    }
    allUpdated = allDone;
    return allDone;
  }

  @Override
  protected void draw(GL2 gl) {
    // When every renderable child returned true from update, draw visits none of them.
    if (allUpdated) {
      return;
    }
    for (SceneNode child : children) {
      if (child.isRenderable()) {
        child.draw(gl);
      }
    }
  }
}
