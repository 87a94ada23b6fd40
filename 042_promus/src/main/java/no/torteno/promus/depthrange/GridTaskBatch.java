/*
 * Fork-join action that starts all given subtasks together and returns only after every one has
 * finished.
 */
package no.torteno.promus.depthrange;

import java.util.List;
import java.util.concurrent.RecursiveAction;

class GridTaskBatch extends RecursiveAction {

    private final List tasks;
    private final GridderBase owner;

    GridTaskBatch(GridderBase owner, List tasks) {
        this.owner = owner;
        this.tasks = tasks;
    }

    @Override
    protected void compute() {
        invokeAll(tasks);
    }

}
