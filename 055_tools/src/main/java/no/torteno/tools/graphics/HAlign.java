/*
 * Converts an anchor x to a box's left edge: CENTER with x 100 and width 40 gives 80.
 */
package no.torteno.tools.graphics;

public enum HAlign {
    LEFT,
    CENTER,
    RIGHT;

    public final double startFor(double x, double width) {
        return switch (this) {
            case LEFT -> x;
            case CENTER -> x - width / 2;
            case RIGHT -> x - width;
        };
    }
}
