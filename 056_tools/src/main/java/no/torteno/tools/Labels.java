/*
 * Formats column and pane labels, adding a unit in square brackets when one is given.
 */
package no.torteno.tools;

/**
 * Labels of values as tables and detail panes show them.
 */
public final class Labels {

    private Labels() {
    }

    /**
     * The label with its unit, when it has one: "Volume [m^3]".
     */
    public static String formatLabel(String label, String unit) {
        // A null or empty unit leaves the label alone: ("Depth", null) gives "Depth".
        return unit == null || unit.isEmpty() ? label : label + " [" + unit + "]";
    }
}
