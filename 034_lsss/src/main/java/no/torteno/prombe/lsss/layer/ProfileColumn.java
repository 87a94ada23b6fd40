/*
 * Stores slices so that getSlices returns them in PingIndex order, which BottomBlock relies on
 * when it pairs neighbouring slices. The start and stop indices are plain fields kept beside the
 * map.
 */
package no.torteno.prombe.lsss.layer;

import java.util.Collection;
import java.util.NavigableMap;
import java.util.TreeMap;

import no.torteno.korona.data.ping.PingIndex;

/**
 * Slices of one column, sorted by PingIndex, plus a base slice kept outside the map.
 */
final class ProfileColumn {

    private final Slice base;
    final NavigableMap<PingIndex, Slice> slicesByDepth = new TreeMap<>();

    /*
     * package
     */ ProfileColumn(Slice base) {
        this.base = base;
    }

    /*
     * package
     */ final void putSlice(PingIndex location, Slice slice) {
        // A second slice for the same PingIndex replaces the first.
        this.slicesByDepth.put(location, slice);
    }

    private Slice getSlice(PingIndex depth) {
        return slicesByDepth.get(depth);
    }

    /*
     * package
     */ Collection<Slice> getSlices() {
        // The returned view follows later putSlice calls.
        return slicesByDepth.values();
    }

    /*
     * package
     */ int getSliceCount() {
        return slicesByDepth.size();
    }

    /*
     * package
     */ Slice getBase() {
        return base;
    }

    /*
     * package
     */ long getFirstDepth() {
        // Returns the ping number of the first key, or 0 when the map is empty.
        return slicesByDepth.isEmpty() ? 0 : slicesByDepth.firstKey().getPingNumber();
    }

    /*
     * package
     */ long getLastDepth() {
        return slicesByDepth.isEmpty() ? 0 : slicesByDepth.lastKey().getPingNumber();
    }

    /**
     * Both start at 0 and change only through their setters.
     */
    private int startIndex = 0, stopIndex = 0;

    private void setStartIndex(int startIndex) {
        this.startIndex = startIndex;
    }

    /*
     * package
     */ final int getStartIndex() {
        return startIndex;
    }

    /*
     * package
     */ final int getStopIndex() {
        return stopIndex;
    }

    /*
     * package
     */ final void setStopIndex(int stopIndex) {
        this.stopIndex = stopIndex;
    }
}
