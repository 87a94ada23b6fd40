/*
 * Guava cache loader that, on a cache miss for a DataEntry, builds that ping's MaskSet by handing
 * the key to the RegionGrower it was made with.
 */
package no.torteno.selection.grow.ops;

import com.google.common.cache.CacheLoader;

import no.torteno.b.b.b.mask.MaskSet;
import no.torteno.profos.model.DataEntry;

/**
 * Builds a ping's candidate mask when the grower's cache first asks for it.
 */
final class MaskLoader extends CacheLoader<DataEntry, MaskSet> {

    private final RegionGrower grower;

    MaskLoader(RegionGrower grower) {
        this.grower = grower;
    }

    @Override
    public MaskSet load(DataEntry key) {
        return grower.buildMask(key);
    }
}
