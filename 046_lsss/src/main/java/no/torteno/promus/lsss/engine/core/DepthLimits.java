/*
 * Keeps a minimum and a maximum limit value for every position in the data root's current data set
 * range, and saves them to or loads them from a dom4j element. The constructor listens for data
 * set changes; when the range differs from the one held, both arrays are rebuilt, filled with 15
 * and 150, and the change notifier fires. toElement writes a start position plus min and max text
 * blocks for a given range. fromElement maps the saved start back to a position and overwrites
 * array entries from that point. getRange pairs the two arrays' values at one position.
 */
package no.torteno.promus.lsss.engine.core;

import no.torteno.korona.data.dataset.DataRoot;
import no.torteno.korona.data.ping.AxisPosition;
import no.torteno.korona.data.ping.AxisUnit;
import no.torteno.korona.data.ping.PingPosition;
import no.torteno.korona.data.ping.PingRange;
import no.torteno.korona.data.util.arrays.LimitArray;
import no.torteno.tools.Tools;
import no.torteno.tools.observing.ChangeNotifier;
import no.torteno.tools.ranges.FloatRange;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.jspecify.annotations.Nullable;

/**
 * Minimum and maximum depth limits.
 *
 */
public final class DepthLimits {

    /**
     * Element and attribute names shared by toElement and fromElement; renaming any of them stops
     * previously saved elements from loading.
     */
    private static final String DEPTH_LIMITS = "depthLimits";
    private static final String START = "start";
    private static final String MIN = "min";
    private static final String MAX = "max";

    private final DataRoot root;
    private final ChangeNotifier changes;
    /**
     * Range that the current arrays cover; each data set change is compared with it to decide
     * whether to rebuild.
     */
    private PingRange sampleInfo;
    private LimitArray minLimits;
    private LimitArray maxLimits;

    /**
     * Initialize limits.
     *
     * @param root root
     */
    DepthLimits(DataRoot root) {
        this.changes = new ChangeNotifier();
        // Starting from the empty range keeps both arrays empty until the first data set arrives.
        this.sampleInfo = PingRange.EMPTY;
        this.minLimits = new LimitArray(this.sampleInfo);
        this.maxLimits = new LimitArray(this.sampleInfo);
        this.root = root;
        root.getDataSetChanges().addListener(dataSet -> {
            // An unchanged range returns early, so limits that were edited or loaded survive data
            // set events that keep the same range, and no change is fired.
            if (this.sampleInfo.equals(dataSet.getRange())) {
                return;
            }
            this.sampleInfo = dataSet.getRange();
            // New arrays replace the old ones, so callers holding arrays from getMinLimits or
            // getMaxLimits must fetch them again after a change notification.
            this.minLimits = new LimitArray(this.sampleInfo);
            this.minLimits.fill(15);
            this.maxLimits = new LimitArray(this.sampleInfo);
            this.maxLimits.fill(150);
            this.changes.fire();
        });
    }

    //<editor-fold defaultstate="collapsed" desc="Getters">
    /**
     * Gets change notifier.
     * Notified when minimum or maximum limits are changed.
     *
     * @return change notifier
     */
    public ChangeNotifier getChanges() {
        return changes;
    }

    /**
     * Gets minimum limits.
     *
     * @return minimum limits
     */
    public LimitArray getMinLimits() {
        return minLimits;
    }

    /**
     * Gets maximum limits.
     *
     * @return maximum limits
     */
    public LimitArray getMaxLimits() {
        return maxLimits;
    }

    /**
     * Gets depth limit range for given depth.
     *
     * @param depth depth
     * @return range
     */
    public FloatRange getRange(PingPosition depth) {
        // Both arrays are read at the same position; for example, untouched defaults give the
        // range 15 to 150.
        return FloatRange.of(minLimits.valueAt(depth), maxLimits.valueAt(depth));
    }

    //</editor-fold>
    //<editor-fold defaultstate="collapsed" desc="Data storage">
    /**
     * Saves depth limits with given sample parameters.
     *
     * @param info sample info
     * @return element
     */
    public Element toElement(PingRange info) {
        // The start is stored as the range start's STANDARD axis value written as a double, which
        // fromElement parses and locates again.
        Element element = DocumentHelper.createElement(DEPTH_LIMITS)
                .addAttribute(START, Double.toString(AxisUnit.STANDARD.toValue((AxisPosition) info.getStart())));
        element.addElement(MIN).setText(formatValues(minLimits, info));
        element.addElement(MAX).setText(formatValues(maxLimits, info));
        return element;
    }

    // Ten values per line, separated by spaces
    private static String formatValues(LimitArray limits, PingRange info) {
        final float[] values = limits.getValues();
        // Writing begins at the array index of the range start and covers info.size() values, so
        // only the requested range is saved.
        final int offset = limits.indexOf((PingPosition) info.getStart());
        final int length = info.size();
        // Capacity is a rough guess of ten characters per value.
        StringBuilder builder = new StringBuilder(10 * length);
        for (int index = 0; index < length; index++) {
            if (index > 0) {
                // A newline comes before every tenth value; for example, 25 values give lines of
                // 10, 10 and 5.
                builder.append((index % 10 == 0) ? '\n' : ' ');
            }
            builder.append(Tools.format(values[offset + index]));
        }
        return builder.toString();
    }

    /**
     * Loads depth limits from given element.
     *
     * @param element element
     */
    public void fromElement(Element element) {
        // A missing limits element or start attribute leaves both arrays untouched and fires
        // nothing.
        Element limitsElement = element.element(DEPTH_LIMITS);
        if (limitsElement == null) {
            return;
        }
        String startValue = limitsElement.attributeValue(START);
        if (startValue == null) {
            return;
        }
        // A malformed start value throws NumberFormatException from here.
        double start = Double.parseDouble(startValue);
        // The saved start is located through the root's base, so values land at the axis position
        // they were saved from, even if the current range starts somewhere else.
        PingPosition depth = root.getBase()
                .locate(start, AxisUnit.STANDARD);
        readValues(limitsElement.element(MIN), minLimits, depth);
        readValues(limitsElement.element(MAX), maxLimits, depth);
        // Fires even when only one of the min and max elements was present.
        changes.fire();
    }

    private void readValues(@Nullable Element element,
            LimitArray limits,
            PingPosition depth) {
        if (element == null) {
            return;
        }
        float[] values = limits.getValues();
        int offset = limits.indexOf(depth);
        // Splitting on runs of whitespace accepts both the spaces and the newlines written by
        // formatValues; leading whitespace would yield an empty first item, which parseFloat
        // rejects.
        var items = element.getText().split("\\s+");
        // At most the current range's size is read: extra items are ignored, and with fewer items
        // the remaining entries keep their values.
        int length = Math.min(items.length, sampleInfo.size());
        for (int index = 0; index < length; index++) {
            values[offset + index] =
                    Float.parseFloat(items[index]);
        }
    }
    //</editor-fold>
}
