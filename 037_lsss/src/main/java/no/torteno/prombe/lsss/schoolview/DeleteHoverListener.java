/*
 * Turns the database's delete preview on while the pointer is over the owner's Delete button, but
 * only if that button is enabled, and turns it off when the pointer leaves.
 */
package no.torteno.prombe.lsss.schoolview;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class DeleteHoverListener extends MouseAdapter {
    final PingButtonPanel owner;

    DeleteHoverListener(PingButtonPanel owner) {
        this.owner = owner;
    }

    @Override
    public void mouseEntered(MouseEvent e) {
        if (this.owner.deleteButton.isEnabled()) {
            this.owner.engine.getDatabase().getPreview().setDeletePreview(true);
        }
    }

    @Override
    public void mouseExited(MouseEvent e) {
        // Exit clears the preview without checking the button, so a preview started before the
        // button was disabled still ends.
        this.owner.engine.getDatabase().getPreview().setDeletePreview(false);
    }
}
