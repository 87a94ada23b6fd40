/*
 * An immutable three-integer key that compares by value, so samples in the same three bins share
 * one entry in hash-based collections.
 */
package no.torteno.promus.ping;

import java.util.Objects;

/**
 * The cell a sample falls in: its range bin, horizontal angle bin and vertical angle bin.
 */
public class BinKey {

    public final int rangeBin;
    public final int angleBin;
    public final int radialBin;

    public BinKey(int rangeBin, int angleBin, int radialBin) {
        this.rangeBin = rangeBin;
        this.angleBin = angleBin;
        this.radialBin = radialBin;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof BinKey other
                && rangeBin == other.rangeBin && angleBin == other.angleBin && radialBin == other.radialBin;
    }

    @Override
    public int hashCode() {
        // Hashes exactly the fields equals compares, which keeps the two consistent.
        return Objects.hash(rangeBin, angleBin, radialBin);
    }
}
