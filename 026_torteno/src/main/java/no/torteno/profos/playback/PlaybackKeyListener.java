/*
 * Turns keyboard and mouse-wheel input on the omni view into playback and display actions. The
 * arrow keys step or toggle play through the playback panel. F flips the texture mode, R and B
 * toggle the ring and radial overlays, and Home refreshes the hover state. The wheel zooms, or
 * steps through tracks while Shift is held.
 */
package no.torteno.profos.playback;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseWheelEvent;

import no.torteno.profos.data.model.StepDirection;
import no.torteno.plot.polar.RadialLines;
import no.torteno.plot.polar.RingLayer;
import no.torteno.b.omni.nodes.OmniView;
import no.torteno.tools.swing.InputAdapter;

class PlaybackKeyListener extends InputAdapter {

    private final PlaybackPanel playbackPanel;
    private final OmniView model;

    PlaybackKeyListener(PlaybackPanel playbackPanel, OmniView model) {
        this.playbackPanel = playbackPanel;
        this.model = model;
    }

    @Override
    public void keyPressed(KeyEvent ev) {
        // Any held modifier, even Shift alone, makes the key ignored, so only bare keys act.
        if (ev.getModifiersEx() != 0)
            return;
        switch (ev.getKeyCode()) {
            case KeyEvent.VK_LEFT:
                playbackPanel.step(StepDirection.BACKWARD);
                break;
            case KeyEvent.VK_RIGHT:
                playbackPanel.step(StepDirection.FORWARD);
                break;
            case KeyEvent.VK_UP:
                playbackPanel.togglePlay(PlayMode.PLAY_FORWARD);
                break;
            case KeyEvent.VK_DOWN:
                playbackPanel.togglePlay(PlayMode.PLAY_BACKWARD);
                break;
            case KeyEvent.VK_F:
                boolean isFixed = model.textureVisible.get();
                model.textureVisible.set(!isFixed);
                break;
            case KeyEvent.VK_R:
                model.findOverlay(RingLayer.class).toggle();
                break;
            case KeyEvent.VK_B:
                model.findOverlay(RadialLines.class).toggle();
                break;
            case KeyEvent.VK_HOME:
                model.refreshHover();
                break;
        }
    }

    @Override
    public void mouseWheelMoved(MouseWheelEvent ev) {
        // The zoom factor is 1.1 raised to the rotation: one notch gives 1.1, minus one about
        // 0.909, two notches 1.21. Shift alone steps through tracks, and any other mix of
        // modifiers does nothing.
        if (ev.getModifiersEx() == 0) {
            // Zoom on mouse rotate
            model.zoomAt(ev.getPoint(), (float) Math.pow(1.1, ev.getWheelRotation()));
        } else if (ev.getModifiersEx() == InputEvent.SHIFT_DOWN_MASK) {
            // Step through the tracks by the wheel rotation
            playbackPanel.stepBy(ev.getWheelRotation());
        }
    }

}
