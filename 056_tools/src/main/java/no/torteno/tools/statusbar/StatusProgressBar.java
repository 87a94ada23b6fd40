/*
 * Progress bar whose tooltip text is fetched from its owner each time Swing asks, whatever the
 * mouse position.
 */
package no.torteno.tools.statusbar;

import java.awt.event.MouseEvent;

import javax.swing.JProgressBar;

@SuppressWarnings({"NonSerializableFieldInSerializableClass"})
class StatusProgressBar extends JProgressBar {
    final TipProvider owner;

    StatusProgressBar(TipProvider owner, int min, int max) {
        super(min, max);
        this.owner = owner;
    }

    @Override
    public String getToolTipText(MouseEvent event) {
        return owner.getTipText();
    }
}
