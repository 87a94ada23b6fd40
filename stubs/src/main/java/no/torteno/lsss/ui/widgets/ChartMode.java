// Stand-in for the desktop host's modes of a category chart.
package no.torteno.lsss.ui.widgets;

public enum ChartMode {
    /** One bar: the source's value, split by the categories' shares. */
    SINGLE_VALUE,
    /** The source's value in a compact list. */
    COMPACT
}
