/*
 * While the mouse is over the store button, turns on the clipping controller and shows an interval
 * summary of the toolbar's visible survey range in every scatter view. On exit it turns clipping
 * off and clears the selection in all scatter views.
 */
package no.torteno.promus.lsss.ui.summary;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import no.torteno.promus.lsss.engine.database.summary.IntervalSummaryFacade;
import no.torteno.promus.lsss.clipping.ClippingController;

class StoreHoverListener extends MouseAdapter {

    final StoreToolbar toolbar;

    StoreHoverListener(StoreToolbar toolbar) {
        this.toolbar = toolbar;
    }

    @Override
    public void mouseEntered(MouseEvent e) {
        toolbar.context.getComponents().lookup(ClippingController.class
        ).setActive(true);
        toolbar.storeRange(new IntervalSummaryFacade(
                toolbar.context, toolbar.getSurvey()), null);
    }

    @Override
    public void mouseExited(MouseEvent e) {
        toolbar.context.getComponents().lookup(ClippingController.class
        ).setActive(false);
        toolbar.storeRange(null, null);

    }

}
