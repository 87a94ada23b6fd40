// Stand-in for the processing engine's transform of a view axis: the value shown at each axis position, and the
// position at the axis centre.
package no.torteno.korona.view.axes;

import java.util.function.Function;

public class AxisTransform {
    /** A position on the axis. */
    public static final class Position {
        public final float value;

        public Position(float value) {
            this.value = value;
        }
    }

    private final Function<Float, Float> function;
    private final Position center;

    public AxisTransform(Function<Float, Float> function, Position center) {
        this.function = function;
        this.center = center;
    }

    public Function<Float, Float> getFunction() {
        return function;
    }

    public Position getCenter() {
        return center;
    }
}
