package no.torteno.tools.axis;

/**
 * Wrapper class for pairs of {@link AxisSpec}.
 */
public class AxisScalePair {
    private final AxisSpec first;
    private final AxisSpec second;

    /**
     * Constructor specifying two {@link AxisSpec}s.
     *
     * @param first x-axis
     * @param second y-axis
     */
    public AxisScalePair(AxisSpec first,
                         AxisSpec second) {
        this.first = first;
        this.second = second;
    }

    /**
     * Create a pair with no scale.
     *
     * @return pair
     */
    public static AxisScalePair createPair() {
        // Both slots share the one empty AxisSpec instance.
        AxisSpec p = AxisSpec.empty();
        return new AxisScalePair(p, p);
    }

    /**
     * Whether the first axis is empty.
     *
     * @return true if the first axis is empty
     */
    public boolean isTrivial() {
        // Only the first axis is checked, so a non-empty second axis does not make the pair
        // non-trivial.
        return first.isEmpty();
    }

    /**
     * First axis.
     *
     * @return axis
     */
    public AxisSpec getFirst() {
        return first;
    }

    /**
     * Second axis.
     *
     * @return axis
     */
    public AxisSpec getSecond() {
        return second;
    }
}
