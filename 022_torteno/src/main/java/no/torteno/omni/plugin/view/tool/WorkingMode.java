/*
 * Lists three drag behaviours, each carrying a label that toString returns, so a choice component
 * listing the constants shows those labels.
 */
package no.torteno.omni.plugin.view.tool;

/**
 * What a mouse drag does in the omni and vertical school views: pan the view, select schools, or edit them.
 */
public enum WorkingMode {
    PAN("Pan"),
    SELECT("Select"),
    EDIT("Edit");

    private final String label;

    WorkingMode(String label) {
        this.label = label;
    }

    /** The label the working mode choice shows. */
    @Override
    public String toString() {
        return label;
    }
}
