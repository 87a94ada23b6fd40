// Stand-in for the desktop host's storage option: one kind of data a plug-in offers the host's store dialog.
package no.torteno.lsss.gui.storage;

import javax.swing.JComponent;

import org.jetbrains.annotations.Nullable;

public abstract class StorageOption {
    private final String id;
    private final String title;

    protected StorageOption(String id, String title) {
        this.id = id;
        this.title = title;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    /** The option's settings in the dialog, or null for none. */
    @Nullable
    public abstract JComponent getPanel();

    /** What the dialog shows beside the options, or null for nothing. */
    @Nullable
    public abstract JComponent getSidePanel();

    /** Whether the option can be chosen now. */
    public abstract boolean isEnabled();

    /** Stores the option's data. */
    public abstract void activate();
}
