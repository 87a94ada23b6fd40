/*
 * Fork-join action that runs all row band tasks with invokeAll, so the caller's invoke returns
 * only after every band has been rendered.
 */
package no.torteno.promus.depthrange;

import java.util.List;
import java.util.concurrent.RecursiveAction;

class RenderTaskGroup extends RecursiveAction {

    final List<RowRenderTask> tasks;
    final HeatmapRenderer renderer;

    RenderTaskGroup(HeatmapRenderer renderer, List<RowRenderTask> tasks) {
        this.renderer = renderer;
        this.tasks = tasks;
    }

    @Override
    protected void compute() {
        invokeAll(tasks);
    }

}
