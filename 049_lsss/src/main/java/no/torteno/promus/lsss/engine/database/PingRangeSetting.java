/*
 * Offers the PROMUS ping range as an option of the storage service, passing its enabled state and
 * activation on to the controller's confirmRegrow and regrowCurrent; it supplies no main or side
 * panel.
 */
package no.torteno.promus.lsss.engine.database;

import javax.swing.JComponent;

import no.torteno.lsss.gui.storage.StorageOption;

/**
 * Offered operations on the range extension for the database updater.
 *
 */
final class PingRangeSetting extends StorageOption {
    private final PingRangeController controller;

    PingRangeSetting(PingRangeController controller) {
        super("Promus", "PROMUS ping range");

        this.controller = controller;
    }

    @Override
    public JComponent getPanel() {
        return null;
    }

    @Override
    public JComponent getSidePanel() {
        return null;
    }

    @Override
    public boolean isEnabled() {
        return controller.confirmRegrow();
    }

    @Override
    public void activate() {
        // Regrows the range currently visible in the viewer through storeRegrow.
        controller.regrowCurrent();
    }

}
