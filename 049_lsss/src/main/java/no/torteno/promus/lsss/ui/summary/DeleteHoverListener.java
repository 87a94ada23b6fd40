/*
 * While the mouse is over the delete button, shows in every scatter view the stored ranges found
 * in the toolbar's visible survey range, and clears that preview when the mouse leaves.
 */
package no.torteno.promus.lsss.ui.summary;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class DeleteHoverListener extends MouseAdapter {

    final StoreToolbar toolbar;

    DeleteHoverListener(StoreToolbar toolbar) {
        this.toolbar = toolbar;
    }

    @Override
    public void mouseEntered(MouseEvent e) {
        toolbar.storeRange(null,
                toolbar.storeDatabase.getRanges().findStored(
                        toolbar.getSurvey())
        );
    }

    @Override
    public void mouseExited(MouseEvent e) {
        toolbar.storeRange(null, null);
    }

}
