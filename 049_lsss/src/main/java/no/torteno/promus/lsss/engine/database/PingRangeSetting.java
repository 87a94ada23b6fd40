package no.torteno.promus.lsss.engine.database;

import javax.swing.JComponent;

import no.torteno.lsss.ui.range.PingRangeExtension;

/**
 * Offered operations on the range extension for the database updater.
 *
 */
final class PingRangeSetting extends PingRangeExtension {
    private final PingRangeController controller;

    PingRangeSetting(PingRangeController controller) {
        super("Promus", "PROMUS ping range");

        this.controller = controller;
    }

    @Override
    public JComponent getEditor() {
        // No editor or viewer component is offered.
        return null;
    }

    @Override
    public JComponent getViewer() {
        return null;
    }

    @Override
    public boolean isAvailable() {
        // Availability is answered by running the whole storing process. It is true only when that
        // succeeded.
        return controller.confirmRegrow();
    }

    @Override
    public void apply() {
        controller.regrowCurrent();
    }

}
