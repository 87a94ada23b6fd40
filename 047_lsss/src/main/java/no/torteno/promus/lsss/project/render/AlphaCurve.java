/*
 * Holds a 1024-entry alpha table indexed by depth, where indexOf maps a depth to an entry by
 * normalising it against the view layout's range. The constructor seeds the table; recompute,
 * resetToDefaults, fillRamp and shift reshape it, valueAt reads it, and toXml and fromXml save and
 * restore it. When the shared alpha property changes, every entry is capped at the new alpha.
 * recompute, resetToDefaults, fromXml and the alpha listener fire the changed signal, but fillRamp
 * and shift do not.
 */
package no.torteno.promus.lsss.project.render;

import java.util.Arrays;

import no.torteno.korona.view.ScatterView;
import no.torteno.korona.view.ViewSettings;
import no.torteno.tools.Formatter;
import no.torteno.tools.event.ChangeListener;
import no.torteno.tools.event.Property;
import no.torteno.tools.event.Signal;
import no.torteno.tools.range.Interval;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;

/**
 * Alpha values as a function of depth
 */
public class AlphaCurve {

    private static final String ELEMENT_NAME = "AlphaValues";

    private final float[] values = new float[1024];

    private final ViewSettings scatterSource;

    private final Property<Float> alphaSource;

    private final Signal changed = new Signal();

    AlphaCurve(final ViewSettings sourceSettings, final Property<Float> settingsSource) {
        scatterSource = sourceSettings;
        alphaSource = settingsSource;
        // Seeds a flat band at three quarters of the current alpha between depths -60 and -50; all
        // other entries stay 0.
        final float v = .75f * getAlpha();
        fillRamp(-60, v, -50, v);
        alphaSource.changes().addListener((ChangeListener) () -> {
            // Alphas have been adjusted, make sure our values are below alpha
            for (int i = 0; i < values.length; ++i) {
                values[i] = Math.min(values[i], getAlpha());
            }
            notifyChanged();
        });
    }

    public float getAlpha() {
        return alphaSource.get();
    }

    public void notifyChanged() {
        changed.fire();
    }

    /**
     * Recompute
     */
    public void recompute() {
        final float alpha = getAlpha();
        final Interval surface
                = scatterSource.getModel().getLayout().getBounds();
        final float bottomDepth = surface.min;
        final float surfaceDepth = surface.max;
        // Indices are clamped to [0, length], so an index equal to length simply leaves its loop
        // empty.
        final int g = Math.max(0, Math.min(indexOf(surfaceDepth - 7), values.length));
        final int r = Math.max(0, Math.min(indexOf(surfaceDepth), values.length));
        final int y = Math.max(0, Math.min(indexOf(surfaceDepth + 5), values.length));
        final int b = Math.max(0, Math.min(indexOf(bottomDepth + 12), values.length));
        // Loop order matters because later loops overwrite earlier ones: full alpha from g, 5%
        // from y, a linear fall from r to y, a quadratic rise from b to g, and 5% below b.
        for (int i = g; i < values.length; ++i) {
            values[i] = alpha;
        }
        for (int i = y; i < values.length; ++i) {
            values[i] = .05f * alpha;
        }
        // Falls linearly from alpha at r towards 5% of alpha at y: with r = 100, y = 110, alpha =
        // 0.25 and i = 105, r1 / (r - y) = 0.5, giving 0.25 - 0.11875 = 0.13125. When r equals y
        // the loop is empty, so the division is never reached.
        for (int i = r; i < y; ++i) {
            final float r1 = r - i;
            final float d = (y - r) * (y - r);
            values[i] = alpha
                    - (.95f * alpha * r1 / (r - y));
        }
        final float d = (g - b) * (g - b);
        // Rises quadratically from 5% of alpha at b towards alpha at g: with b = 0, g = 10, alpha
        // = 0.25 and i = 5, b1 squared over d is 0.25, giving 0.059375 + 0.0125 = 0.071875. When b
        // equals g the loop is empty, so d = 0 is never used.
        for (int i = b; i < g; ++i) {
            final float b1 = b - i;
            values[i] = .95f * alpha * b1 * b1 / d + .05f * alpha;
        }
        for (int i = 0; i < b; ++i) {
            values[i] = .05f * alpha;
        }
        notifyChanged();
    }

    /**
     * Same shape as recompute but at fixed depths -70, -42, -35 and -30. These indices are
     * clamped to [0, length] as in recompute.
     */
    public void resetToDefaults() {
        final float alpha = getAlpha();
        final int g = Math.max(0, Math.min(indexOf(-42), values.length));
        final int r = Math.max(0, Math.min(indexOf(-35), values.length));
        final int y = Math.max(0, Math.min(indexOf(-30), values.length));
        final int b = Math.max(0, Math.min(indexOf(-70), values.length));
        for (int i = g; i < values.length; ++i) {
            values[i] = alpha;
        }
        for (int i = y; i < values.length; ++i) {
            values[i] = .05f * alpha;
        }
        for (int i = r; i < y; ++i) {
            final float r1 = r - i;
            final float d = (y - r) * (y - r);
            values[i] = alpha
                    - (.95f * alpha * r1 / (r - y));
        }
        final float d = (g - b) * (g - b);
        for (int i = b; i < g; ++i) {
            final float b1 = b - i;
            values[i] = .95f * alpha * b1 * b1 / d + .05f * alpha;
        }
        for (int i = 0; i < b; ++i) {
            values[i] = .05f * alpha;
        }
        notifyChanged();
    }

    public Signal getChanged() {
        return changed;
    }

    /**
     * Fill part of alpha map with a linear ramp.
     */
    public void fillRamp(final float aDepth,
            final float aAlpha,
            final float bDepth,
            final float bAlpha) {
        if (aDepth > bDepth) {
            fillRamp(bDepth, bAlpha, aDepth, aAlpha);
            return;
        }
        final int aIndex = indexOf(aDepth);
        final int bIndex = indexOf(bDepth);
        final float ma = getAlpha();
        // Step per entry; it is 0 when both depths fall in one entry. For indices 10 to 14 with
        // alphas 0 and 0.2 the step is 0.05, writing 0, 0.05, 0.1, 0.15 and 0.2.
        final float a = (aIndex == bIndex) ? 0 : ((bAlpha - aAlpha) / (bIndex - aIndex));
        float x = aAlpha;
        for (int i = aIndex; i <= bIndex; ++i, x += a) {
            // Entries outside the table are skipped while x still advances, so the visible part
            // keeps the slope; each written value is clamped to [0, current alpha].
            if (i >= 0 && i < values.length) {
                values[i] = Formatter.clamp(x, 0.0f, ma);
            }
        }
    }

    /**
     * Shift alpha curve
     */
    public void shift(final float sourceDepth,
            final float targetDepth) {
        final int aSource = indexOf(sourceDepth);
        final int aTarget = indexOf(targetDepth);
        // Offset is counted in table entries: offset 3 moves entries 0..1020 to 3..1023 and zeroes
        // 0..2, and a negative offset moves entries down and zeroes the tail.
        final int offset = aTarget - aSource;
        if (offset >= 0) {
            System.arraycopy(// copy in from start
                    values, 0,
                    values, offset,
                    values.length - offset);
            final float v = 0;
            Arrays.fill(values, 0, offset, v); // reset old part
        } else {
            final int go = -offset;
            System.arraycopy(// copy out from offset
                    values, go,
                    values, 0,
                    values.length - go);
            final float v = 0;
            Arrays.fill(values, values.length - go, values.length, v); // reset old part
        }
    }

    /**
     * Returns alpha value at depth
     *
     * @param loc depth
     * @return alpha
     */
    public float valueAt(final float loc) {
        final int a = indexOf(loc);
        if (a >= 0 && a < values.length) {
            return values[a];
        } else {
            return 0;
        }
    }

    private int indexOf(final float loc) {
        final Interval limits = ((ScatterView) scatterSource.getView())
                .getModel().getLayout().getRange();
        final double n = limits.normalize(loc);
        // Floor rather than a cast, so depths just below the range give -1 instead of 0 and read
        // as outside the table.
        return (int) Math.floor(n * values.length);
    }

    /**
     * Creates XML representation for an element
     *
     * @return element with contents added
     */
    public Element toXml() {
        // Values are separated by spaces, with a newline before every hundredth entry, so 1024
        // values take 11 lines.
        final StringBuilder sb = new StringBuilder(10 * values.length);
        for (int i = 0; i < values.length; ++i) {
            if (i > 0) {
                // Write newline every 100 values
                sb.append(i % 100 == 0 ? '\n' : ' ');
            }
            sb.append(Formatter.format(values[i]));
        }
        return DocumentHelper.createElement(ELEMENT_NAME).addText(sb.toString());
    }

    public void fromXml(final Element e) {
        // Splitting on any whitespace reads both the spaces and the newlines that toXml writes.
        // Extra tokens are ignored, entries past the last token keep their values, and a
        // non-numeric token makes parseFloat throw.
        final String[] reals = e.getText().trim().split("\\s+");
        final int n = Math.min(reals.length, values.length);
        for (int i = 0; i < n; ++i) {
            values[i] = Float.parseFloat(reals[i]);
        }
        notifyChanged();
    }

}
