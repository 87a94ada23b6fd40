/*
 * Thread-local source of Workers for one task. Each thread's first get creates a grid sized from
 * the tracker's width, height and layer thickness. The new worker is registered in the owner's
 * results so the task can merge it later.
 */
package no.torteno.promus.lsss.c.a.render;

import no.torteno.korona.util.index.sparse.SparseGrid;

class WorkerLocal extends ThreadLocal {

    final ParallelRenderTask owner;

    WorkerLocal(ParallelRenderTask owner) {
        this.owner = owner;
    }

    protected Worker createWorker() {
        Worker worker = new Worker(new SparseGrid(new SparseGrid.Axis(0, owner.grid.getWidthMetres()),
                new SparseGrid.Axis(0, owner.grid.getHeightMetres()), new SparseGrid.Axis(0, owner.grid.getLayerThickness())));
        owner.results.add(worker);
        return worker;
    }

    @Override
    protected Object initialValue() {
        return createWorker();
    }
}
