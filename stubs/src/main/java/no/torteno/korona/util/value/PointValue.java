// Stand-in for the processing engine's point value (no.torteno.korona.util.value).
package no.torteno.korona.util.value;

import java.awt.geom.Point2D;

import no.torteno.tools.param.ParameterName;

import org.jspecify.annotations.Nullable;

/**
 * A point of a result, written as "x y"; not set until computed.
 */
public class PointValue extends Value {

    private @Nullable Point2D point;

    public PointValue(ParameterName label) {
        super(label, "", "%.6f");
    }

    public @Nullable Point2D getPoint() {
        return point;
    }

    public void set(Point2D point) {
        this.point = point;
    }

    @Override
    public boolean isValid() {
        return point != null;
    }

    @Override
    protected String toText() {
        return point.getX() + " " + point.getY();
    }

    @Override
    protected void fromText(String text) {
        String[] xy = text.split("\\s+");
        point = new Point2D.Double(Double.parseDouble(xy[0]), Double.parseDouble(xy[1]));
    }
}
