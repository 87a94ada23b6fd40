/*
 * Turns mouse input on a view into camera moves. Left-drag rotates about the pivot, Alt-drag rolls
 * about the view axis, Shift-drag pans, and Ctrl-drag and the wheel zoom. Each drag event applies
 * the step since the last applied position to the camera transform and requests a redraw. A quick
 * release starts a Swing timer that keeps replaying the last step, a fling, until the next press.
 * The camera's interacting flag is set while dragging or flinging and is cleared by a release that
 * starts no fling.
 */
package no.torteno.tools.graphics;

import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;

import javax.swing.SwingUtilities;
import javax.swing.Timer;

import no.torteno.tools.MathUtils;
import no.torteno.tools.render.scene.PerspectiveCamera;
import no.torteno.tools.math.geometry.Rotation;
import no.torteno.tools.math.geometry.Vector3;

import org.jetbrains.annotations.Nullable;

public final class CameraMouseController implements MouseListener, MouseMotionListener, MouseWheelListener {

    private long pressTime;
    private int pressX, pressY;
    /**
     * Time between the two most recent drag events, reused as the fling timer period.
     */
    private long dragIntervalMs;

    private int deltaX, deltaY;
    private @Nullable Timer flingTimer;

    private final PerspectiveCamera viewport;
    private final Camera camera;

    public CameraMouseController(PerspectiveCamera viewport, Camera camera) {
        this.viewport = viewport;
        this.camera = camera;
    }

    private void startFling(MouseEvent e, int dt, int dx, int dy) {
        final var dxMax = 10;
        final var dyMax = 10;

        // Each axis is clamped to plus or minus 10 pixels, so a last step of (25, -3) replays as
        // (10, -3). Ticks come no faster than every 50 ms.
        final var dx1 = Math.clamp(dx, -dxMax, dxMax);
        final var dy1 = Math.clamp(dy, -dyMax, dyMax);
        var delay = Math.max(dt, 50);
        // Each tick reuses the release event, so the modifier keys held at release choose the drag
        // mode for the whole fling.
        flingTimer = new Timer(delay, ev -> {
            applyDrag(e, dx1, dy1);
            camera.requestRedraw();
        });
        flingTimer.start();
    }

    public void stopFling() {
        final var timer = flingTimer;
        if (timer != null) {
            timer.stop();
        }
    }

    public boolean isFlinging() {
        var timer = flingTimer;
        return timer != null && timer.isRunning();
    }

    @Override
    public void mouseClicked(MouseEvent e) {
    }

    @Override
    public void mousePressed(MouseEvent e) {
        pressTime = System.currentTimeMillis();
        dragIntervalMs = 0;
        pressX = e.getX();
        pressY = e.getY();
        deltaX = 0;
        deltaY = 0;
        stopFling();
    }

    @Override
    public void mouseReleased(MouseEvent e) {
        final var releaseTime = System.currentTimeMillis();
        // mouseDragged overwrites pressTime, so dt measures from the last drag event rather than
        // from the original press.
        final var dt = releaseTime - pressTime;
        final var wasInteracting = camera.isInteracting();
        stopFling();
        // A fling needs a release within 200 ms of the last movement and a speed of at least 0.01
        // pixels per ms on one axis. A 3 pixel step with dt 100 gives 0.03, which qualifies.
        if (dt < 200 && (Math.abs((float) deltaX / dt) >= 0.01 || Math.abs((float) deltaY / dt) >= 0.01)) {
            camera.setInteracting(true);
            startFling(e, (int) dragIntervalMs, deltaX, deltaY);
        } else if (wasInteracting) {
            camera.setInteracting(false);
            camera.requestRedraw();
        }
    }

    @Override
    public void mouseEntered(MouseEvent e) {
        viewport.getCanvas().setFocusable(true);
        viewport.getCanvas().requestFocusInWindow();
    }

    @Override
    public void mouseExited(MouseEvent e) {
    }

    @Override
    public void mouseDragged(MouseEvent e) {
        if (SwingUtilities.isLeftMouseButton(e)) {
            camera.setInteracting(true);
            final var x = e.getX();
            final var y = e.getY();
            deltaX = x - pressX;
            deltaY = pressY - y;
            final var time = System.currentTimeMillis();
            dragIntervalMs = time - pressTime;
            pressTime = time;
            if (!applyDrag(e, deltaX, deltaY)) {
                return;
            }
            pressX = x;
            pressY = y;
            camera.requestRedraw();
        }
    }

    private boolean applyDrag(MouseEvent e, int dx, int dy) {
        if (dx == 0 && dy == 0) {
            return false;
        }
        final var t0 = camera.getTransform();
        final var pivot1 = t0.transformPoint(camera.getPivot());
        if ((e.getModifiersEx() & InputEvent.ALT_DOWN_MASK) != 0) { // trackball rotation
            final var r = 0.5f; // screen centre in normalized coordinates
            // Points are fractions of the canvas size measured from its centre, so a press at
            // (400, 300) on an 800 by 600 canvas gives (0, 0).
            final var x0 = (float) pressX / viewport.getWidth() - r;
            final var y0 = (float) pressY / viewport.getHeight() - r;
            final var x1 = x0 + (float) dx / viewport.getWidth();
            final var y1 = y0 - (float) dy / viewport.getHeight();
            final var rot = trackballRotation(x0, y0, x1, y1);
            final var t1 = t0.rotateAbout(rot, pivot1);
            camera.setTransform(t1);
        } else if ((e.getModifiersEx() & InputEvent.SHIFT_DOWN_MASK) != 0) { // translation parallel to screen
            final var pressPoint = screenToSphere(pressX, pressY); // view-space point under the press position
            final var f = pivot1.getZ() / pressPoint.getZ(); // how much the drag distance should be scaled
            // Both depths are negative view-space z. With the image plane at -519.6 and the pivot
            // at -10, a 100 pixel drag moves about 1.92 units.
            final var t1 = t0.translate(new Vector3(dx, dy, 0f).scale(f));
            camera.setTransform(t1);
        } else if ((e.getModifiersEx() & InputEvent.CTRL_DOWN_MASK) != 0) { // zoom by drag up/down
            // Integer division drops steps under 4 pixels, so Ctrl-drags of 1 to 3 pixels give no
            // zoom but still redraw.
            final var dz = dy / 4;
            zoom(dz, new Vector3(0f, 0f, 1f));
        } else {
            // The axis lies in the screen plane, perpendicular to the drag. The angle is the drag
            // length, one degree per pixel, in the same unit trackballRotation passes.
            final var normal = new Vector3(-dy, dx, 0f).normalize();
            final var rot = Rotation.fromAxisAngle(MathUtils.hypot(dx, dy), normal);
            final var t1 = t0.rotateAbout(rot, pivot1);
            camera.setTransform(t1);
        }
        return true;
    }

    @Override
    public void mouseMoved(MouseEvent e) {
    }

    @Override
    public void mouseWheelMoved(MouseWheelEvent e) {
        final var direction = screenToSphere(e.getX(), e.getY()).normalize();
        zoom(e.getWheelRotation(), direction);
    }

    private void zoom(int dz, Vector3 dir) {
        final var t0 = camera.getTransform();
        final var pivotDepth = t0.depthAt(camera.getPivot());
        // One unit moves 5 percent of the pivot depth along dir: dz 1 gives 0.05 and dz -1 about
        // -0.048.
        final var f = Math.pow(1.05, dz) - 1;
        final var t1 = t0.translate(dir.scale((float) (pivotDepth * f)));
        camera.setTransform(t1);
        camera.requestRedraw();
    }

    // view-space point on the image plane for a screen coordinate, derived from the vertical field of view
    private Vector3 screenToSphere(int x, int y) {
        final var height = (float) viewport.getHeight();
        final var width = (float) viewport.getWidth();
        final var yScr = height / 2f - y;
        final var xScr = x - width / 2f;
        // The image plane sits where half the canvas height spans half the vertical field of view.
        // With 600 pixels at 60 degrees z is about -519.6, so the canvas centre maps to (0, 0,
        // -519.6).
        final var zScr = -(float) ((height / 2f) / Math.tan(Math.toRadians(viewport.getFovY() / 2f)));
        return new Vector3(xScr, yScr, zScr);
    }

    /**
     * Rotation about the view axis by the signed angle between the two points, measured from the screen centre.
     */
    private static Rotation trackballRotation(float x0, float y0, float x1, float y1) {
        final var u = new Vector3(x0, y0, 0f);
        final var v = new Vector3(x1, y1, 0f);
        if (u.equals(v) || u.length() == 0 || v.length() == 0) {
            return Rotation.IDENTITY;
        }
        final var f = u.perpDot(v);
        // Clamping keeps rounding from pushing the dot product outside the domain of acos. The
        // sign of the perp-dot product then picks the direction.
        var theta = (float) Math.acos(Math.clamp(u.normalize().dot(v.normalize()), -1f, 1f));
        if (f > 0) {
            theta = -theta;
        }
        return Rotation.fromAxisAngle(Math.toDegrees(theta), new Vector3(0f, 0f, 1f));
    }
}
