// Stand-in for the desktop host's render context of a phantom echogram: the phantom files it shows and the plug-in's
// file selection beside the echogram.
package no.torteno.lsss.view.echogram.layer;

import no.torteno.korona.data.datamanager.DataFileSet;
import no.torteno.lsss.LsssContext;
import no.torteno.lsss.layers.FileSelection;
import no.torteno.lsss.phantom.echogram.PhantomFileManager;

public record RenderContext(LsssContext host, PhantomFileManager fileManager, FileSelection fileSelection) {
    /** The phantom pings shown now. */
    public DataFileSet getData() {
        return fileManager.getData();
    }
}
