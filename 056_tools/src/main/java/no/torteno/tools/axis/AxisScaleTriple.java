package no.torteno.tools.axis;

/**
 * Wrapper around three {@link AxisSpec}s.
 */
public class AxisScaleTriple extends AxisScalePair {
    /**
     * The inherited isTrivial looks only at the first axis, never at this one.
     */
    private final AxisSpec third;

    /**
     * Constructor.
     *
     * @param first x-axis
     * @param second y-axis
     * @param third z-axis
     */
    public AxisScaleTriple(AxisSpec first, AxisSpec second, AxisSpec third) {
        super(first, second);
        this.third = third;
    }

    /**
     * Create triple with no scaling.
     *
     * @return triple
     */
    public static AxisScaleTriple createTriple() {
        // All three slots share one empty AxisSpec instance.
        AxisSpec p = AxisSpec.empty();
        return new AxisScaleTriple(p, p, p);
    }

    /**
     * Get third axis.
     *
     * @return axis
     */
    public AxisSpec getThird() {
        return third;
    }
}
