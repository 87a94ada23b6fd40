package no.torteno.tools.range;

/** Range between a lower and an upper bound. */
public class Span<E extends Comparable<? super E>> extends Range2<E> {

    /**
     * SortedRangeMap.entries() uses this for each mapped interval from lower to upper.
     */
    public Span(E lower, E upper) {
        super(lower, upper);
    }

}
