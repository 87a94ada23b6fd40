/*
 * Gives each worker thread its own accumulator, created on first use from the owning task's grid
 * minimum, maximum and cell size, and appended to the owner's results for later merging.
 */
package no.torteno.promus.lsss.aspects;

import no.torteno.korona.gui.volume.mesh.VoxelAccumulator;

class HolderThreadLocal extends ThreadLocal {

    final ParallelRenderTask owner;

    HolderThreadLocal(ParallelRenderTask owner) {
        this.owner = owner;
    }

    protected Accumulator createHolder() {
        Accumulator holder = new Accumulator(new VoxelAccumulator(
                owner.model.getMinimum(),
                owner.model.getMaximum(),
                owner.model.getCellSize()));
        owner.results.add(holder);
        return holder;
    }

    @Override
    protected Object initialValue() {
        return createHolder();
    }
}
