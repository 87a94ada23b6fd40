/*
 * Pairs an echo segment with the fan number of the line it belongs to, so a connected block can
 * hold segments from several fans. Equality and hashing use both values, so list and set lookups
 * recognise an entry that was already added.
 */
package no.torteno.promus.filter;

import no.torteno.promus.echo.EchoSegment;

class BlockEntry {

    private final EchoSegment sample;
    private final int fanNumber;

    BlockEntry(EchoSegment sample, int fanNumber) {
        this.sample = sample;
        this.fanNumber = fanNumber;
    }

    public EchoSegment getSample() {
        return sample;
    }

    public int getFanNumber() {
        return fanNumber;
    }

    @Override
    public int hashCode() {
        return 31 * fanNumber + sample.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof BlockEntry)) {
            return false;
        }
        BlockEntry be = (BlockEntry) obj;
        return this.fanNumber == be.fanNumber && this.sample.equals(be.sample);
    }
}
