// Stand-in for the processing engine's view axis.
package no.torteno.korona.view.axes;

public class Axis {
    private final AxisTransform transform;

    public Axis(AxisTransform transform) {
        this.transform = transform;
    }

    public AxisTransform getTransform() {
        return transform;
    }
}
