package no.torteno.tools.region;

import static org.junit.jupiter.api.Assertions.assertFalse;

import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;

import javax.swing.JPanel;

import no.torteno.tools.gl.shader.PerspectiveView;
import no.torteno.tools.math.geometry.Transform;
import no.torteno.tools.math.geometry.Vector3;

import org.junit.jupiter.api.Test;

class MouseCameraControllerTest {

    @Test
    void altDragStraightAwayFromTheCentreKeepsTheCameraFinite() {
        Transform transform = new Transform();
        PerspectiveView view = new PerspectiveView(null) {
            @Override public int getWidth() {
                return 800;
            }

            @Override public int getHeight() {
                return 600;
            }
        };
        MouseCameraController controller = new MouseCameraController(view, new CameraHost() {
            @Override public Transform getTransform() {
                return transform;
            }

            @Override public Vector3 getPivot() {
                return Vector3.ORIGIN;
            }

            @Override public boolean isBusy() {
                return false;
            }

            @Override public void setDragging(boolean dragging) {
            }

            @Override public void redraw() {
            }
        });
        // (1, 5) and (3, 15) from the centre lie on one line through it; their float dot product rounds above 1.
        JPanel canvas = new JPanel();
        int buttons = InputEvent.BUTTON1_DOWN_MASK | InputEvent.ALT_DOWN_MASK;
        controller.mousePressed(new MouseEvent(canvas, MouseEvent.MOUSE_PRESSED, 0, buttons, 401, 305, 1, false));
        controller.mouseDragged(new MouseEvent(canvas, MouseEvent.MOUSE_DRAGGED, 0, buttons, 403, 315, 0, false));
        assertFalse(Float.isNaN(transform.transformPoint(new Vector3(1, 0, 0)).x));
    }
}
