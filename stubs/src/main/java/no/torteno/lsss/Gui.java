// Stand-in for the desktop host's user interface: its main window, which dialogs are placed over.
package no.torteno.lsss;

import java.awt.Frame;

import org.jetbrains.annotations.Nullable;

public class Gui {
    @Nullable
    private final Frame frame;

    public Gui(@Nullable Frame frame) {
        this.frame = frame;
    }

    /**
     * The main window, or null when the host runs without one.
     */
    @Nullable
    public Frame getFrame() {
        return frame;
    }
}
