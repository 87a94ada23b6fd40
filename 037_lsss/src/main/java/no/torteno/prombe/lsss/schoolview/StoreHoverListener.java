/*
 * Turns the database's store preview on while the pointer is over an enabled Store button, and off
 * when the pointer leaves.
 */
package no.torteno.prombe.lsss.schoolview;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class StoreHoverListener extends MouseAdapter {
    final PingButtonPanel owner;

    StoreHoverListener(PingButtonPanel owner) {
        this.owner = owner;
    }

    @Override
    public void mouseEntered(MouseEvent e) {
        if (this.owner.storeButton.isEnabled()) {
            this.owner.engine.getDatabase().getPreview().setStorePreview(true);
        }
    }

    @Override
    public void mouseExited(MouseEvent e) {
        // Exit always clears the preview, even if the button was disabled while the pointer was
        // over it.
        this.owner.engine.getDatabase().getPreview().setStorePreview(false);
    }
}
