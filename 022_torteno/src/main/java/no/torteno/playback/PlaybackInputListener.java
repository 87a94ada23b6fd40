package no.torteno.playback;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseWheelEvent;

import no.torteno.profos.model.Direction;
import no.torteno.omni.node.RingGridLayer;
import no.torteno.omni.node.SpokeGridLayer;
import no.torteno.omni.node.shape.OmniScene;
import no.torteno.tools.ui.InputAdapter;

/**
 * Keyboard and mouse-wheel input for the {@link OmniScene} view. Left and right step
 * frames, up and down start or stop playback, Home calls the selection notification,
 * F toggles the fix mode and B and R toggle the spoke and ring layers. The mouse wheel
 * zooms, and with Shift held it steps through the frames.
 */
final class PlaybackInputListener extends InputAdapter {

    private final PlaybackPanel panel;
    private final OmniScene displayOptions;

    PlaybackInputListener(PlaybackPanel panel, OmniScene displayOptions) {
        this.panel = panel;
        this.displayOptions = displayOptions;
    }

    /**
     * Keys not listed below fall through to the empty default and do nothing.
     */
    @Override
    public void keyPressed(KeyEvent event) {
        switch (event.getKeyCode()) {
            case KeyEvent.VK_F -> {
                // toggle a fix mode in the display options
                displayOptions.trackingEnabled.setValue(
                        !displayOptions.trackingEnabled.getValue());
            }
            case KeyEvent.VK_HOME -> {
                displayOptions.notifySelection();
            }
            case KeyEvent.VK_B -> {
                // toggle the spokes
                displayOptions.getLayer(SpokeGridLayer.class).toggle();
            }
            case KeyEvent.VK_R -> {
                // toggle the rings
                displayOptions.getLayer(RingGridLayer.class).toggle();
            }
            // frame playback
            case KeyEvent.VK_LEFT -> {
                panel.stepOnce(Direction.BACKWARD);
            }
            case KeyEvent.VK_RIGHT -> {
                panel.stepOnce(Direction.FORWARD);
            }
            // Pressing Up again while playing forward stops playback, because requestPlay toggles.
            case KeyEvent.VK_UP -> {
                panel.requestPlay(PlayMode.PLAY_FORWARD);
            }
            case KeyEvent.VK_DOWN -> {
                panel.requestPlay(PlayMode.PLAY_BACKWARD);
            }
            default -> {
            }
        }
    }

    @Override
    public void mouseWheelMoved(MouseWheelEvent event) {
        // Exact equality: a plain wheel zooms and Shift alone steps. Any other held modifier,
        // including a held mouse button, does nothing.
        int value = event.getModifiersEx();
        if (value == 0) {
            // zooming in and out around the mouse position
            displayOptions.zoom(event.getPoint(),
                    (float) Math.pow(1.1, event.getWheelRotation()));
        } else if (value == InputEvent.SHIFT_DOWN_MASK) {
            // step through the timeline
            panel.stepFrames(event.getWheelRotation());
        }
    }

}
