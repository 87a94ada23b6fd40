/*
 * Shared action listener for the toolbar's play buttons. It takes the pressed button from the
 * event, sets the stepper's direction and the animation's mode, and then starts the toolbar's
 * timer, which does the stepping. A button that has been deselected goes through the toolbar's
 * stop instead.
 */
package no.torteno.promus.lsss.clipping;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractButton;

/**
 * Starts playback when a play button is pressed: forward for the play buttons, backward for the
 * reverse ones, in the view's reduced-quality mode for the fast ones. Pressing a play button that
 * is no longer selected stops it.
 */
final class PlayButtonListener implements ActionListener {

    private final PingToolbar toolbar;
    private final boolean accelerated;

    PlayButtonListener(PingToolbar toolbar, boolean accelerated) {
        this.toolbar = toolbar;
        this.accelerated = accelerated;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        AbstractButton button = (AbstractButton) e.getSource();
        if (!button.isSelected()) {
            toolbar.stop();
            return;
        }
        // Only playGoodButton and playFastButton give forward; any other selected button plays
        // backward.
        toolbar.stepper.setDirection(button == toolbar.playGoodButton || button == toolbar.playFastButton);
        // The accelerated flag sets the animation's running mode, and update applies that mode
        // before the timer starts the first step.
        toolbar.controller.animation.setRunning(accelerated);
        toolbar.controller.animation.update();
        toolbar.playTimer.start();
    }
}
