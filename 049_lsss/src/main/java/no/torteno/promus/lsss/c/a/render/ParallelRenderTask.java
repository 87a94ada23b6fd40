/*
 * Accumulates every ping's masked samples into one SparseGrid with fork/join. computeResults
 * creates a SubTask for each ping mask and blocks in invokeAll. Each SubTask writes into the
 * Worker that the WorkerLocal hands to its thread, and each new Worker is registered in results.
 * The grids are then merged into the first worker's grid, which is returned. The result is empty
 * when cancelled, or when no worker was ever created.
 */
package no.torteno.promus.lsss.c.a.render;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.RecursiveTask;

import no.torteno.korona.util.index.sparse.SparseGrid;
import no.torteno.promus.echo.EchoConfiguration;
import no.torteno.promus.ping.PingMaskSet;
import no.torteno.korona.data.util.transform.PingTransform;
import no.torteno.promus.lsss.grid.Tracker;
import no.torteno.tools.concurrent.CancelToken;

public final class ParallelRenderTask extends RecursiveTask<Optional<SparseGrid>> {

    final CancelToken cancelToken;
    final no.torteno.promus.lsss.school.SchoolMask model;
    final Tracker grid;
    final PingTransform sampler;
    private final EchoConfiguration config;
    final boolean parallel;
    /**
     * Beam-width factors handed to addCorrectedSegments; they are used only when parallel is true.
     */
    float scaleX = 1f;
    float scaleY = 1f;
    /**
     * Copy-on-write because workers are appended from several pool threads at once.
     */
    final List<Worker> results = new CopyOnWriteArrayList<>();
    final ThreadLocal<Worker> workers = new WorkerLocal(this);

    /**
     * Construct a task with the given beam width scale factors.
     */
    public ParallelRenderTask(CancelToken tracker, no.torteno.promus.lsss.school.SchoolMask model, Tracker grid, PingTransform sampler, boolean parallel, float theta, float phi, EchoConfiguration config) {
        this(tracker, model, grid, sampler, parallel, config);
        this.scaleX = theta;
        this.scaleY = phi;
    }

    /**
     * Construct a task with beam width scale factors of 1.
     */
    public ParallelRenderTask(CancelToken tracker, no.torteno.promus.lsss.school.SchoolMask model, Tracker grid, PingTransform sampler, boolean parallel, EchoConfiguration config) {
        this.cancelToken = tracker;
        this.model = model;
        this.grid = grid;
        this.sampler = sampler;
        this.parallel = parallel;
        this.config = config;
    }

    protected Optional<SparseGrid> computeResults() {
        List<SubTask> subs = new ArrayList<>();
        for (PingMaskSet p : model.getPings()) {
            subs.add(new SubTask(p, config, this));
        }
        invokeAll(subs);
        // results stays empty when every SubTask returned before asking for a worker.
        if (results.isEmpty() || cancelToken.isCancelled()) {
            return Optional.empty();
        }
        // Merging mutates the first worker's grid, which also becomes the returned result.
        Worker worker = results.getFirst();
        for (int i = 1; i < results.size(); i++) {
            worker.merge(results.get(i));
        }
        return Optional.of(worker.accumulator);
    }

    @Override
    protected Optional<SparseGrid> compute() {
        return computeResults();
    }
}
