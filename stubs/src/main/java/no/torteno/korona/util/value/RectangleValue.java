// Stand-in for the processing engine's rectangle value (no.torteno.korona.util.value).
package no.torteno.korona.util.value;

import java.awt.geom.Rectangle2D;

import no.torteno.tools.param.ParameterName;

import org.jspecify.annotations.Nullable;

/**
 * A rectangle of a result, written as "x y width height"; not set until computed.
 */
public class RectangleValue extends Value {

    private @Nullable Rectangle2D rectangle;

    public RectangleValue(ParameterName label, String unit, String format) {
        super(label, unit, format);
    }

    /** The rectangle; an empty one (at the origin) until computed. */
    public Rectangle2D getRectangle() {
        return rectangle != null ? rectangle : new Rectangle2D.Double();
    }

    public void set(Rectangle2D rectangle) {
        this.rectangle = rectangle;
    }

    @Override
    public boolean isValid() {
        return rectangle != null;
    }

    @Override
    protected String toText() {
        return rectangle.getX() + " " + rectangle.getY() + " " + rectangle.getWidth() + " " + rectangle.getHeight();
    }

    @Override
    protected void fromText(String text) {
        String[] v = text.split("\\s+");
        rectangle = new Rectangle2D.Double(Double.parseDouble(v[0]), Double.parseDouble(v[1]),
                Double.parseDouble(v[2]), Double.parseDouble(v[3]));
    }
}
