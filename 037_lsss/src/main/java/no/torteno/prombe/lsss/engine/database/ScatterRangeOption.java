/*
 * Storage option labelled Prombe that has no panels and forwards hasData and reload to
 * ScatterManager.
 */
package no.torteno.prombe.lsss.engine.database;

import javax.swing.JComponent;

import no.torteno.lsss.storage.options.StorageOption;

/**
 * The scatter data bound to the box representing the current ping range.
 */
class ScatterRangeOption extends StorageOption {

    private final ScatterManager manager;

    ScatterRangeOption(ScatterManager manager) {
        super("Prombe", "Prombe ping range");
        this.manager = manager;
    }

    @Override
    public JComponent createPanel() {
        return null;
    }

    @Override
    public JComponent createOptionsPanel() {
        return null;
    }

    @Override
    public boolean hasData() {
        // This is not a cheap query: it runs the full store with its progress dialog and returns
        // whether that completed.
        return manager.hasLoadedData();
    }

    public void reload() {
        manager.reload();
    }

}
