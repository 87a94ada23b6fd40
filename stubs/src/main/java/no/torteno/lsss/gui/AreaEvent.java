// Stand-in for the desktop host's area event: an area the user dragged on a view and how it changes the selection.
package no.torteno.lsss.gui;

import java.awt.geom.Rectangle2D;

import no.torteno.korona.data.util.region.ExtentFilter;
import no.torteno.korona.selection.SelectionRequest;
import no.torteno.tools.selection.SelectionMode;

/**
 * Also a selection request: its filter accepts the extents the area covers.
 */
public class AreaEvent extends SelectionRequest {
    private final Rectangle2D area;

    public AreaEvent(Rectangle2D area, SelectionMode mode, ExtentFilter filter) {
        super(filter, mode);
        this.area = area;
    }

    public Rectangle2D getArea() {
        return area;
    }
}
