/*
 * Wraps a voxel accumulator so that partial results from parallel workers can be folded together
 * through merge.
 */
package no.torteno.promus.lsss.aspects;

import no.torteno.korona.gui.volume.mesh.VoxelAccumulator;

class Accumulator {

    final VoxelAccumulator accumulator;

    Accumulator(VoxelAccumulator accumulator) {
        this.accumulator = accumulator;
    }

    final void merge(Accumulator other) {
        accumulator.merge(other.accumulator);
    }
}
