/*
 * Holds the slices of one loaded ping window, keyed and ordered by PingKey. It also keeps the
 * origin slice and the voxel width and height, which PingVolume sets after a load and reuses when
 * uploading masks.
 */
package no.torteno.prombe.lsss.ping2;

import java.util.Collection;
import java.util.NavigableMap;
import java.util.TreeMap;

import no.torteno.korona.data.ping.PingKey;

class PingSeries {
    
    private final PingSample origin;
    /**
     * Package-visible so PingVolume can read the first, last and all keys directly. Adding a key
     * that is already present replaces its sample.
     */
    final NavigableMap<PingKey, PingSample> samples = new TreeMap<>();
    private int width = 0;
    private int height = 0;
    
    PingSeries(PingSample origin) {
        this.origin = origin;
    }
    
    final void addSample(PingKey id, PingSample sample) {
        samples.put(id, sample);
    }
    
    PingSample getSample(PingKey id) {
        return samples.get(id);
    }
    
    Collection<PingSample> getSamples() {
        return samples.values();
    }
    
    int size() {
        return samples.size();
    }
    
    PingSample getOrigin() {
        return origin;
    }
    
    final int getWidth() {
        return width;
    }

    void setWidth(int width) {
        this.width = width;
    }

    final int getHeight() {
        return height;
    }

    final void setHeight(int height) {
        this.height = height;
    }
    
    /**
     * Returns the index of the first key, or 0 when empty. getEndTime does the same for the last
     * key.
     */
    long getStartTime() {
        return samples.isEmpty() ? 0 : samples.firstKey().getIndex();
    }
    
    long getEndTime() {
        return samples.isEmpty() ? 0 : samples.lastKey().getIndex();
    }
    

}
