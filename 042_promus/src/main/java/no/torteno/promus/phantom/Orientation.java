/*
 * Three orientation choices; toString returns each one's display label.
 */
package no.torteno.promus.phantom;

enum Orientation {
    HORIZONTAL("Horizontal"),
    VERTICAL("Vertical"),
    GENERAL("General");
    private final String label;

    Orientation(String label) {
        this.label = label;
    }

    @Override
    public String toString() {
        return label;
    }
}
