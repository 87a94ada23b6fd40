// Stand-in for the desktop host's main echogram view (the one the host's viewer shows), as against the other echogram
// views it opens.
package no.torteno.lsss.gui.echogram;

import no.torteno.korona.data.datamanager.DataFileSet;
import no.torteno.lsss.echogram.view.EchogramView;

public class PrimaryEchogramView extends EchogramView {

    public PrimaryEchogramView(DataFileSet dataFileSet, int width, int height, float topRange, float bottomRange) {
        super(dataFileSet, width, height, topRange, bottomRange);
    }
}
