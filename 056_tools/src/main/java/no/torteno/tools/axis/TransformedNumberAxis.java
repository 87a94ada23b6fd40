/*
 * Extends the JFreeChart number axis so that data values sit on a transformed scale. A value goes
 * through forward, and the result is mapped linearly onto the plot area between the transformed
 * range bounds. Screen positions come back the same way in reverse, ending with inverse, so the
 * two conversions agree only when inverse undoes forward. Zooming and margins are also worked out
 * in the transformed space and then converted back to data values. Ticks are spaced evenly in data
 * values, and tick generation works only for a vertical axis.
 */
package no.torteno.tools.axis;

import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;

import no.torteno.tools.MathUtils;
import no.torteno.tools.math.NiceScale;
import no.torteno.tools.math.function.Function1D;
import no.torteno.tools.range.FloatInterval;

import org.jetbrains.annotations.Nullable;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.axis.NumberTick;
import org.jfree.chart.axis.Tick;
import org.jfree.chart.ui.RectangleEdge;
import org.jfree.chart.ui.TextAnchor;
import org.jfree.data.Range;

public class TransformedNumberAxis extends NumberAxis {

    private final Function1D forward;

    private final Function1D inverse;

    public TransformedNumberAxis(Function1D forward, Function1D inverse) {
        this(null, forward, inverse);
    }

    public TransformedNumberAxis(@Nullable String label, Function1D forward, Function1D inverse) {
        super(label);
        this.forward = forward;
        this.inverse = inverse;
    }

    /**
     * Two axes are equal only if the base axis settings match and both transform functions are
     * equal; hashCode mixes the same three parts.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof TransformedNumberAxis)) {
            return false;
        }
        if (!super.equals(o)) {
            return false;
        }
        TransformedNumberAxis other = (TransformedNumberAxis) o;
        return forward.equals(other.forward) && inverse.equals(other.inverse);
    }

    @Override
    public int hashCode() {
        return 31 * (31 * super.hashCode() + forward.hashCode()) + inverse.hashCode();
    }
    
    @Override
    public double valueToJava2D(double value, Rectangle2D area, RectangleEdge edge) {
        double transformedValue = forward.eval(value);
        Range range = getRange();
        double lower = forward.eval(range.getLowerBound());
        double upper = forward.eval(range.getUpperBound());
        double min, max;
        if (RectangleEdge.isTopOrBottom(edge)) {
            min = area.getMinX();
            max = area.getMaxX();
        } else if (RectangleEdge.isLeftOrRight(edge)) {
            // Vertical axes start at the bottom edge, since Java2D y grows downward, so the lower
            // bound maps to the largest y.
            min = area.getMaxY(); 
            max = area.getMinY();
        } else {
            throw new UnsupportedOperationException(edge.toString());
        }
        // If forward were log10, with range 1 to 100 and a horizontal area from x 0 to 200, the
        // value 10 gives transformed 1 between bounds 0 and 2. It lands at 0 + 0.5 * 200 = 100; an
        // inverted axis measures the same fraction back from max.
        if (isInverted()) {
            return max - (transformedValue - lower) / (upper - lower) * (max - min);
        } else {
            return min + (transformedValue - lower) / (upper - lower) * (max - min);
        }
    }
    
    @Override
    public double java2DToValue(double value, Rectangle2D area, RectangleEdge edge) {
        Range range = getRange();
        double lower = forward.eval(range.getLowerBound());
        double upper = forward.eval(range.getUpperBound());
        double min, max;
        if (RectangleEdge.isTopOrBottom(edge)) {
            min = area.getMinX();
            max = area.getMaxX();
        } else if (RectangleEdge.isLeftOrRight(edge)) {
            min = area.getMaxY();
            max = area.getMinY();
        } else {
            throw new UnsupportedOperationException(edge.toString());
        }
        // Undoes the linear mapping into the transformed range, after which inverse turns the
        // result back into a data value.
        double transformedValue;
        if (isInverted()) {
            transformedValue = upper - (value - min) / (max - min) * (upper - lower);
        } else {
            transformedValue = lower + (value - min) / (max - min) * (upper - lower);
        }
        return inverse.eval(transformedValue);
    }
    
    @Override
    protected List<Tick> refreshTicksHorizontal(Graphics2D g2, Rectangle2D area, RectangleEdge edge) {
        throw new UnsupportedOperationException("Not implemented for horizontal axis yet");
    }

    @Override
    protected List<Tick> refreshTicksVertical(Graphics2D g2, Rectangle2D area, RectangleEdge edge) {
        Range range = getRange();
        // Aims for roughly one tick per 50 pixels of height and never fewer than 3 intervals; a
        // 400-pixel axis gives 8.
        long n = Math.max(3, Math.round(area.getHeight() / 50));
        double tick = NiceScale.niceNumber(range.getLength() / n, false);
        String pattern = MathUtils.tickPattern(tick);
        List<Tick> tickList = new ArrayList<>();
        // Starts at the first multiple of the tick size at or above the lower bound and rebuilds
        // each next value from a rounded index, so rounding error does not build up; range 0.3 to
        // 1.2 with tick 0.5 gives 0.5 and 1.0.
        for (double x = Math.ceil(range.getLowerBound() / tick) * tick; x <= range.getUpperBound(); x = (Math.round(x / tick) + 1) * tick) {
            tickList.add(new NumberTick(x, MathUtils.format(pattern, x), TextAnchor.CENTER_RIGHT, TextAnchor.CENTER, 0.0));
        }
        return tickList;
    }

    @Override
    public void zoomRange(double lowerPercent, double upperPercent) {
        Range range = getRange();
        // The zoom percentages are fractions of the transformed span, so a zoom covers equal
        // screen distances whatever the transform.
        double lower = forward.eval(range.getLowerBound());
        double length = forward.eval(range.getUpperBound()) - lower;
        double newLower, newUpper;
        if (isInverted()) {
            newLower = lower + length * (1.0D - upperPercent);
            newUpper = lower + length * (1.0D - lowerPercent);
        } else {
            newLower = lower + length * lowerPercent;
            newUpper = lower + length * upperPercent;
        }

        double lowerValue = inverse.eval(newLower);
        double upperValue = inverse.eval(newUpper);

        // The new range is kept only if it is non-empty and finite; otherwise the axis is left as
        // it was.
        if (upperValue > lowerValue && !Double.isInfinite(upperValue - lowerValue)) {
            //create new range
            setRange(new Range(lowerValue, upperValue));
        }
    }

    public void updateMargins(FloatInterval plotRange, double margin) {
        if (plotRange.isEmpty()) {
            setLowerMargin(0);
            setUpperMargin(0);
            return;
        }
        // Here length and width hold the transformed lo and hi, and the margin is a fraction of
        // their span. Each end's extension is turned back into a share of plotRange.width() in
        // data values, the form NumberAxis margins take.
        double length = forward.eval(plotRange.lo);
        double width = forward.eval(plotRange.hi);
        double v = (width - length) * margin;
        setLowerMargin((plotRange.lo - inverse.eval(length - v)) / plotRange.width());
        setUpperMargin((inverse.eval(width + v) - plotRange.hi) / plotRange.width());
    }

}
