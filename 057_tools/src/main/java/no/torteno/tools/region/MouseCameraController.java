package no.torteno.tools.region;

import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;

import javax.swing.SwingUtilities;

import org.jetbrains.annotations.Nullable;

import no.torteno.tools.MathUtils;
import no.torteno.tools.math.geometry.Rotation;
import no.torteno.tools.math.geometry.Transform;
import no.torteno.tools.math.geometry.Vector3;
import no.torteno.tools.gl.shader.PerspectiveView;

/**
 * A 3D camera controller that performs rotation, panning and zooming using
 * mouse interaction with the canvas.
 *
 */
public class MouseCameraController implements MouseListener, MouseMotionListener, MouseWheelListener {

    private int dx, dy; // difference in x and y since last drag event
    private long lastTime = System.currentTimeMillis();
    private long elapsed = 0;
    private int lastX;
    private int lastY;
    private @Nullable InertiaTimer inertia;
    private final PerspectiveView view;
    final CameraHost host;

    public MouseCameraController(PerspectiveView view, CameraHost host) {
        this.view = view;
        this.host = host;
    }

    public void stopInertia() {
        if (inertia != null) {
            inertia.stop();
        }
    }

    public boolean isInertiaRunning() {
        return inertia != null && inertia.timer.isRunning();
    }

    @Override
    public void mouseClicked(MouseEvent e) {
    }

    @Override
    public void mousePressed(MouseEvent e) {
        // Sets the baseline for the next drag and halts any inertia spin.
        lastTime = System.currentTimeMillis();
        elapsed = 0;
        lastX = e.getX();
        lastY = e.getY();
        dx = 0;
        dy = 0;
        if (inertia != null) {
            inertia.stop();
        }
    }

    @Override
    public void mouseReleased(MouseEvent e) {
        // dt is the time since the last drag event, so pausing before release suppresses inertia.
        long now = System.currentTimeMillis();
        // Speed is in pixels per millisecond, so 2 pixels within 200 ms reaches 0.01. With dt 0,
        // any nonzero dx or dy divides to infinity and starts inertia.
        long dt = now - lastTime;
        // Read before inertia stops. On a slow release, dragging is cleared and a redraw forced
        // only if the host was busy.
        boolean wasBusy = host.isBusy();
        if (inertia != null) {
            inertia.stop();
        }
        // a quick release after a fast enough drag keeps the scene spinning
        if (dt < 200 && (Math.abs((float) dx / dt) >= 0.01 || Math.abs((float) dy / dt) >= 0.01)) {
            host.setDragging(true);
            // elapsed, the last drag interval, becomes the replay period.
            inertia = new InertiaTimer(this, e, (int) elapsed, dx, dy);
        } else {
            if (wasBusy) {
                host.setDragging(false);
                host.redraw();
            }
        }
    }

    @Override
    public void mouseEntered(MouseEvent e) {
        // Focus moves to the canvas on hover so it gets key events without a click.
        view.getCanvas().setFocusable(true);
        view.getCanvas().requestFocusInWindow();
    }

    @Override
    public void mouseExited(MouseEvent e) {
    }

    @Override
    public void mouseDragged(MouseEvent e) {
        // Only left-button drags move the camera; other buttons leave dx, dy and timing untouched.
        if (!SwingUtilities.isLeftMouseButton(e)) {
            return;
        }
        host.setDragging(true);

        // compute where the mouse now would be
        int newX = e.getX();
        int newY = e.getY();
        dx = newX - lastX;
        // Screen y grows downward, so dy is positive for upward motion.
        dy = lastY - newY;
        long now = System.currentTimeMillis();
        elapsed = now - lastTime;
        lastTime = now;

        if (!applyDrag(e, dx, dy)) {
            return;
        }

        // Updated only after applyDrag, since the ALT branch reads lastX and lastY as the drag
        // start.
        lastX = newX;
        lastY = newY;

        host.redraw();
    }

    /**
     * Applies one drag step to the host transform. Modifiers are checked in order ALT (roll),
     * SHIFT (pan), CTRL (move along z), none (orbit). Returns false and changes nothing for zero
     * movement. InertiaTimer also calls this with the release event.
     */
    final boolean applyDrag(MouseEvent e, int dx, int dy) {
        if (dx == 0 && dy == 0) {
            return false;
        }
        Transform transform = host.getTransform();
        // The pivot is mapped through the transform before rotating or panning around it.
        Vector3 pivot = transform.transformPoint(host.getPivot());

        if ((e.getModifiersEx() & InputEvent.ALT_DOWN_MASK) != 0) {
            // rotate around z axis
            float x = ((float) lastX / view.getWidth()) - 0.5f;
            // Positions are taken relative to the view center in -0.5..0.5, so the roll follows
            // the angle swept around that center.
            float y = ((float) lastY / view.getHeight()) - 0.5f;
            float x2 = x + (float) dx / view.getWidth();
            float y2 = y - (float) dy / view.getHeight();
            transform.rotateAround(rotationBetween(x, y, x2, y2), pivot);
        } else if ((e.getModifiersEx() & InputEvent.SHIFT_DOWN_MASK) != 0) {
            // pan
            Vector3 pointOnPlane = pixelToEye(lastX, lastY); // a point away from pivot so intersects perspective plane
            // compute where mouse moving intersects where the pivot is
            float t = pivot.z / pointOnPlane.z;
            // convert x,y movement of mouse to x,y movement inside perspective at the pivot
            Vector3 worldMove = new Vector3(dx, dy, 0).scale(t);
            // For example, a pivot at z -1000 and eye_z -500 give t = 2, so a 10-pixel drag
            // translates 20 units.
            transform.translate(worldMove);
        } else if ((e.getModifiersEx() & InputEvent.CTRL_DOWN_MASK) != 0) {
            // move along the z axis
            zoom(dy / 4, new Vector3(0, 0, 1));
        } else {
            // rotate the transform to make the scene rotate
            Vector3 rotationAxis = new Vector3(-dy, dx, 0).normalize();
            // The angle in degrees equals the drag length in pixels: a (3, 4) drag turns 5 degrees
            // about an axis perpendicular to the drag. Zero drags return earlier, so the axis is
            // never zero length.
            Rotation rotationAmount = Rotation.fromDegrees(MathUtils.hypot(dx, dy), rotationAxis);
            // rotate around pivot, that feels more intuitive and pleasing than rotating around origin
            transform.rotateAround(rotationAmount, pivot);
        }
        return true;
    }

    @Override
    public void mouseMoved(MouseEvent e) {
    }

    @Override
    public void mouseWheelMoved(MouseWheelEvent e) {
        // Moves along the ray through the pixel under the cursor, not the view center.
        Vector3 pointOnPlane = pixelToEye(e.getX(), e.getY());
        Vector3 direction = pointOnPlane.normalize();
        zoom(e.getWheelRotation(), direction);
    }

    /**
     * Each step moves 5% of the distance to the pivot: at distance 100, direction 1 moves 5 and -1
     * moves about -4.76, so in and out undo each other. CTRL drags pass dy / 4 with integer
     * division, so |dy| under 4 gives no movement.
     */
    private void zoom(int direction, Vector3 pointOnPlane) {
        Transform transform = host.getTransform();
        Vector3 translation = pointOnPlane.scale((float) (transform.distanceTo(host.getPivot()) * (Math.pow(1.05, direction) - 1)));
        transform.translate(translation);
        host.redraw();
    }

    /**
     * Eye-space point for a pixel, with the origin at the view center, y up and one unit per
     * pixel. For example, height 600 and fovY 90 put eye_z at -300.
     */
    private Vector3 pixelToEye(int x, int y) {
        float h = view.getHeight();
        float w = view.getWidth();
        float eye_y = h / 2 - y;
        float eye_x = x - w / 2;
        // z coordinate in eye space, derived from the vertical field of view
        float eye_z = (float) -(h / 2 / Math.tan(Math.toRadians(view.getFovY() / 2.0F)));
        return new Vector3(eye_x, eye_y, eye_z);
    }

    /**
     * Return the rotation that would rotate from points (x1,y1) to (x2,y2)
     * around Z axis.
     */
    private static Rotation rotationBetween(float x1, float y1, float x2, float y2) {
        // Equal points or a point at the center give no defined angle, so identity is returned
        // before normalizing.
        Vector3 prev = new Vector3(x1, y1, 0);
        Vector3 now = new Vector3(x2, y2, 0);
        if (prev.equals(now)) {
            return Rotation.IDENTITY;
        }
        if (prev.length() == 0 || now.length() == 0) {
            return Rotation.IDENTITY;
        }
        float sign = prev.perpDot(now);
        float f = (float) Math.acos(Math.max(-1.0F, Math.min(1.0F, prev.normalize().dot(now.normalize()))));
        if (sign > 0.0F) {
            f = -f;
        }
        return Rotation.fromDegrees(Math.toDegrees(f), new Vector3(0, 0, 1));
    }
}
