/*
 * Phantom directory selector that, when the directory changes, gives the new directory to the
 * owner's phantom file set, updates that set for the owner's data range and rebuilds the owner's
 * offset map; its file chooser also takes the host's chooser preferences.
 */
package no.torteno.promus.lsss.config;

import javax.swing.JFileChooser;

import no.torteno.lsss.LsssHost;
import no.torteno.lsss.core.config.app.DirectorySetting;
import no.torteno.lsss.core.config.project.DirectorySelector;

class PhantomDirectorySelector extends DirectorySelector {

    final PromusDataSetConfig owner;
    
    PhantomDirectorySelector(PromusDataSetConfig owner, String description, DirectorySetting settingId,
            LsssHost host) {
        this.owner = owner;
        super(description, settingId, host);
    }

    @Override
    protected void onDirectoryChanged() {
        owner.positionLayers.setDirectory(getDirectory());
        owner.positionLayers.update(false, owner.getDataRange());
        owner.updateOffsetMap();
    }
    
    @Override
    public void configureChooser(JFileChooser c) {
        // The host's chooser settings are applied after the base setup, so they win wherever both
        // set the same property.
        super.configureChooser(c);
        getHost().getPreferences().getFileChooserSettings().apply(c);
    }
}
