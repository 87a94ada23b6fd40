/*
 * Group node that places its children under a translation, rotation and uniform scale. In the GL
 * passes the transform is multiplied onto the current matrix around the children's update and
 * draw, and push and pop restore the matrix afterwards. toWorld and toLocal apply the same
 * transform in software and then continue through the parent chain.
 */
package no.torteno.tools.render.scene;

import com.jogamp.opengl.GL2;

import no.torteno.tools.math.geometry.Rotation;
import no.torteno.tools.math.geometry.Transform;
import no.torteno.tools.math.geometry.Vector3;

public final class TransformNode extends GroupNode {

  private Transform transform = new Transform();

  public Transform getTransform() {
    return transform;
  }

  public void setTransform(Transform transform) {
    this.transform = transform;
  }

  public void translate(Vector3 offset) {
    setTransform(transform.translate(offset));
  }

  public void rotate(Rotation rotation) {
    setTransform(transform.rotate(rotation));
  }

  public void scaleBy(float factor) {
    setTransform(transform.scale(factor));
  }

  @Override
  public Vector3 toWorld(Vector3 local) {
    // Local-to-world applies this transform first and then the parents' transforms; toLocal undoes
    // them in the reverse order.
    Vector3 outer = transform.transformPoint(local);
    GroupNode p = getParent();
    return p != null ? p.toWorld(outer) : outer;
  }

  @Override
  public Vector3 toLocal(Vector3 world) {
    GroupNode p = getParent();
    Vector3 outer = p != null ? p.toLocal(world) : world;
    return transform.inverseTransformPoint(outer);
  }

  @Override
  protected boolean update(GL2 gl) {
    gl.glPushMatrix();
    applyTransform(gl);
    boolean done = super.update(gl);
    gl.glPopMatrix();
    return done;
  }

  @Override
  protected void draw(GL2 gl) {
    // When every child finished in update, the matrix push and pop are skipped too, matching
    // GroupNode.draw.
    if (isAllUpdated()) {
      return;
    }
    gl.glPushMatrix();
    applyTransform(gl);
    super.draw(gl);
    gl.glPopMatrix();
  }

  /**
   * The calls run in the order translate, rotate, scale, so a child point is scaled, then rotated,
   * then moved. Point (1,0,0) with scale 2, no rotation and translation (0,1,0) ends up at
   * (2,1,0).
   */
  private void applyTransform(GL2 gl) {
    Vector3 pos = transform.translation();
    gl.glTranslatef(pos.x, pos.y, pos.z);
    gl.glMultMatrixf(transform.rotation().matrix().toArray(), 0);
    float factor = transform.scaleFactor();
    gl.glScalef(factor, factor, factor);
  }
}
