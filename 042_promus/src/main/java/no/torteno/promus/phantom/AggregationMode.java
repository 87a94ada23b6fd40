/*
 * Three aggregation choices; toString returns each one's display label.
 */
package no.torteno.promus.phantom;

enum AggregationMode {
    NONE("None"),
    AVERAGE("Average"),
    MAX("Max");
    private final String label;

    AggregationMode(String label) {
        this.label = label;
    }

    @Override
    public String toString() {
        return label;
    }
}
