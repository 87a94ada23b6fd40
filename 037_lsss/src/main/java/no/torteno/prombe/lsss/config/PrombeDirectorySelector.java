/*
 * A directory selector that keeps the owning PrombeDataSetSettings in step with its chosen
 * directory. It also lets the core GUI decorate its file chooser.
 */
package no.torteno.prombe.lsss.config;

import javax.swing.JFileChooser;

import no.torteno.lsss.LsssCore;
import no.torteno.lsss.core.config.data.DirectorySelector;
import no.torteno.lsss.core.config.files.DataDirectory;

class PrombeDirectorySelector extends DirectorySelector {

    final PrombeDataSetSettings settings;

    PrombeDirectorySelector(PrombeDataSetSettings settings, String description, DataDirectory filter, LsssCore engineConfig) {
        super(description, filter, engineConfig);
        this.settings = settings;
    }

    /**
     * On each change, the phantom selection is pointed at the new directory and disabled for the
     * current selection range. The merged file map is then rebuilt, which fires a selection change
     * only if the map differs.
     */
    protected void onDirectoryChanged() {
        settings.selectionManager.setDirectory(getDirectory());
        settings.selectionManager.setEnabled(false, settings.getSelectionRange());
        settings.updateSelection();
    }

    @Override
    public void configureChooser(JFileChooser chooser) {
        super.configureChooser(chooser);
        getCore().getGui().getFileChooserDecorator().decorate(chooser);
    }

}
