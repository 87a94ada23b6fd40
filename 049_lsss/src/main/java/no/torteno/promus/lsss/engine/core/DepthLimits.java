package no.torteno.promus.lsss.engine.core;

import no.torteno.korona.data.DataStore;
import no.torteno.korona.data.datamanager.DataFileSet;
import no.torteno.korona.data.ping.PingIndex;
import no.torteno.korona.data.ping.PingMapping;
import no.torteno.korona.data.ping.PingRange;
import no.torteno.korona.data.util.array.PositionValues;
import no.torteno.tools.event.ChangeSignal;
import no.torteno.tools.range.FloatInterval;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.jetbrains.annotations.Nullable;

/**
 * The map of min/max depth limits for the positions of the active calendar.
 */
public final class DepthLimits {
    /**
     * The root tag of the depth limits XML structure.
     */
    private static final String DEPTH_LIMITS_TAG = "depthLimits";
    private static final String START_ATTR = "start";
    private static final String MIN_TAG = "min";
    private static final String MAX_TAG = "max";
    /**
     * The grid used by the data.
     */
    private final DataStore source;
    private final ChangeSignal changed = new ChangeSignal();
    /**
     * The range used to build the limit arrays.
     */
    private PingRange current = PingRange.EMPTY;
    /**
     * The minimum limits.
     */
    private PositionValues minLimits = new PositionValues(current);
    /**
     * The maximum limits.
     */
    private PositionValues maxLimits = new PositionValues(current);

    /**
     * Until the first calendar change with a different range, both arrays cover
     * PingRange.EMPTY.
     */
    DepthLimits(final DataStore source) {
        this.source = source;
        // Rebuild the limits with default values when the calendar range changes
        source.getChanges()
                .addListener((DataFileSet ctx) -> {
                    // A calendar change with the same range keeps the current arrays, so values
                    // read by fromElement survive it.
                    PingRange range = ctx.isEmpty() ? PingRange.EMPTY : ctx.getTotalRange();
                    if (current.equals(range)) {
                        return;
                    }
                    current = range;
                    // New arrays replace the old ones; arrays taken earlier from getMinLimits or
                    // getMaxLimits keep their old values.
                    minLimits = new PositionValues(current);
                    minLimits.fill(15f);
                    maxLimits = new PositionValues(current);
                    maxLimits.fill(150f);
                    changed.fire();
                });
    }

    public ChangeSignal getChanged() {
        return changed;
    }

    public PositionValues getMinLimits() {
        return minLimits;
    }

    public PositionValues getMaxLimits() {
        return maxLimits;
    }

    /**
     * Retrieve the depth range at the given index.
     *
     * @param at The position to retrieve min and max values from
     * @return The range at the given position
     */
    public FloatInterval rangeAt(final PingIndex at) {
        // Min and max come from separate arrays at the same position; nothing keeps min at or
        // below max after an import.
        return FloatInterval.of(minLimits.valueAt(at), maxLimits.valueAt(at));
    }

    /**
     * Dump the contents of the depth limits to an XML element.
     * <p>
     * The values are separated by spaces, with a line break after every
     * ten values.
     *
     * @param range The range to write data for
     * @return The element containing depth limits
     */
    public Element toElement(final PingRange range) {
        // The start is written as its time in seconds; fromElement maps it back to the nearest ping
        // of the calendar.
        final Element element =
                DocumentHelper.createElement(DEPTH_LIMITS_TAG)
                              .addAttribute(START_ATTR,
                                            Double.toString(
                                                    range.lower.getInstant().toEpochMilli() / 1000.0));
        element.addElement(MIN_TAG)
               .setText(formatValues(minLimits, range));
        element.addElement(MAX_TAG)
               .setText(formatValues(maxLimits, range));
        return element;
    }

    private static String formatValues(final PositionValues limits,
                                       final PingRange range) {
        final float[] values = limits.values();
        // The range must lie within the limits range, or values[offset + i] throws
        // ArrayIndexOutOfBoundsException.
        final int offset = limits.indexOf(range.lower);
        final int len = range.length();
        // Reserve about ten characters per value, including the separator
        final StringBuilder builder = new StringBuilder(10 * len);
        for (int i = 0; i < len; i++) {
            if (i > 0) {
                // For 25 values this gives three lines holding 10, 10 and 5 values, breaking
                // before indexes 10 and 20.
                builder.append(i % 10 == 0 ? '\n' : ' ');
            }
            builder.append(values[offset + i]);
        }
        return builder.toString();
    }

    /**
     * Import data from the given element.
     *
     * @param element The element to load depth limits from
     */
    public void fromElement(final Element element) {
        // Looks for depthLimits as a child of the given element, whereas toElement returns the
        // depthLimits element itself.
        final Element map = element.element(DEPTH_LIMITS_TAG);
        if (map == null) {
            return;
        }

        final String startStr = map.attributeValue(START_ATTR);
        // A missing start attribute leaves both arrays unchanged and fires no change.
        if (startStr == null) {
            return;
        }

        // A non-numeric start throws NumberFormatException before anything is written.
        final double startInsecs = Double.parseDouble(startStr);
        final PingIndex startDepth = source.getCurrent().getClosestPingIndex(
                startInsecs * 1000, PingMapping.TIME);

        // Min and max are read independently; a missing tag leaves that array unchanged.
        readValues(map.element(MIN_TAG), minLimits, startDepth);
        readValues(map.element(MAX_TAG), maxLimits, startDepth);
        // Fires whenever the start attribute exists, even if both tags are missing.
        changed.fire();
    }

    private void readValues(@Nullable final Element element,
                            final PositionValues limits,
                            final PingIndex startDepth) {
        if (element == null) {
            return;
        }

        final float[] values = limits.values();
        final int offset = limits.indexOf(startDepth);
        final String[] lineData =
                element.getText().split("\\s+");
        // At most one value per ping of the current range is read and extra tokens are ignored.
        // Writing starts at the start position's index.
        final int endIdx = Math.min(lineData.length, values.length - offset);
        for (int i = 0; i < endIdx; i++) {
            final String value = lineData[i];
            values[offset + i] = Float.parseFloat(value);
        }
    }
}
