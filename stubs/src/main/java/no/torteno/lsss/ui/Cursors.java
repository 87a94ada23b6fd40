// Stand-in for the desktop host's mouse cursors: the host's cursor art is not here, so each is a system cursor.
package no.torteno.lsss.ui;

import java.awt.Cursor;

public final class Cursors {

    /** A brush that adds to a school. */
    public static final Cursor BRUSH_ADD = Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR);

    /** A brush that erases from the schools. */
    public static final Cursor BRUSH_ERASE = Cursor.getPredefinedCursor(Cursor.HAND_CURSOR);

    /** Edits a line (a depth limit). */
    public static final Cursor EDIT = Cursor.getPredefinedCursor(Cursor.N_RESIZE_CURSOR);

    private Cursors() {
    }
}
