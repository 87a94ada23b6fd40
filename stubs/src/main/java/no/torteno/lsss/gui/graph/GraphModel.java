// Stand-in for the desktop host's interpretation graph model: the entries the graph shows and its layout.
package no.torteno.lsss.gui.graph;

import java.util.Collection;

import no.torteno.korona.attribute.Attributed;
import no.torteno.korona.graph.GraphCell;

public abstract class GraphModel {

    /** The entries shown, one row each. */
    public abstract Collection<? extends Attributed> getEntries();

    public int getLeftMargin() {
        return 0;
    }

    public int getRightMargin() {
        return 0;
    }

    public abstract float getHeightScale(boolean scaled);

    public abstract float getCellWidth(GraphCell cell, int index, boolean scaled);
}
