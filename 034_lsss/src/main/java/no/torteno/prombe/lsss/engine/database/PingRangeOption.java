/*
 * Registers the PROMBE ping range as a storage option named "Prombe". Its enabled check calls
 * controller.hasStoredData, which runs the work-file merge, and activating it calls
 * controller.reload to store the selected segment.
 */
package no.torteno.prombe.lsss.engine.database;

import javax.swing.JComponent;

import no.torteno.lsss.gui.storage.StorageOption;

final class PingRangeOption extends StorageOption
{
    private final PingRangeController controller;

    PingRangeOption(PingRangeController controller)
    {
        super("Prombe", "PROMBE ping range");
        this.controller = controller;
    }

    @Override
    public JComponent getPanel()
    {
        // This option contributes no main panel and no side panel; both getters return null.
        return null;
    }

    @Override
    public JComponent getSidePanel()
    {
        return null;
    }

    @Override
    public boolean isEnabled()
    {
        return controller.hasStoredData();
    }

    @Override
    public void activate()
    {
        controller.reload();
    }
}
