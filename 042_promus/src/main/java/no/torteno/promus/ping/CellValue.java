package no.torteno.promus.ping;

/**
 * Class to hold information about count and weight.
 */
public class CellValue {

    /**
     * Total values in bin.
     */
    public final int count;
    /**
     * Weighted counts in bin.
     */
    public final double weight;

    /**
     * Package-private, so only code in this package can create values.
     */
    CellValue(int count, double weight) {
        this.count = count;
        this.weight = weight;
    }

}
