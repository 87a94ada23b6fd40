/*
 * Converts an anchor y to a box's lower edge: TOP with y 100 and height 16 gives 84.
 */
package no.torteno.tools.graphics;

public enum VAlign {
    BOTTOM,
    CENTER,
    TOP;

    public final double startFor(double y, double height) {
        return switch (this) {
            case BOTTOM -> y;
            case CENTER -> y - height / 2;
            case TOP -> y - height;
        };
    }
}
