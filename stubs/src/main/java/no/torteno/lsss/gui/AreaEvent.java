// Stand-in for the desktop host's area event: an area the user dragged on a view and how it changes the selection.
package no.torteno.lsss.gui;

import java.awt.geom.Rectangle2D;

import no.torteno.tools.selection.SelectionMode;

public class AreaEvent {
    private final Rectangle2D area;
    private final SelectionMode mode;

    public AreaEvent(Rectangle2D area, SelectionMode mode) {
        this.area = area;
        this.mode = mode;
    }

    public Rectangle2D getArea() {
        return area;
    }

    public SelectionMode getMode() {
        return mode;
    }
}
