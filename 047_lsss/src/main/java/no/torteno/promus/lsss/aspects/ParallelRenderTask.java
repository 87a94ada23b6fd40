/*
 * Renders every ping of a school mask into voxels on a fork/join pool and merges the partial
 * results. compute forks one column task per ping, and each task adds into an accumulator private
 * to its worker thread. The thread-local creates that accumulator on first use and appends it to
 * the shared results list. After all subtasks finish, the first result absorbs the others and its
 * accumulator is returned. The result is empty when there is no data, nothing was produced, or the
 * run was cancelled.
 */
package no.torteno.promus.lsss.aspects;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.RecursiveTask;

import no.torteno.korona.gui.volume.mesh.VoxelAccumulator;
import no.torteno.promus.lsss.grow.SchoolMask;
import no.torteno.promus.lsss.grid.ObstructionGrid;
import no.torteno.promus.model.Ping;
import no.torteno.promus.model.PingPositionCalculator;
import no.torteno.promus.sonar.grid.GridSpec;
import no.torteno.tools.progress.ProgressListener;

/**
 * Task that builds the voxels of all pings of a school mask in parallel and
 * merges them into one accumulator.
 */
public class ParallelRenderTask extends RecursiveTask {

	final ProgressListener cancellation;
	final SchoolMask data;
	final ObstructionGrid model;
	final PingPositionCalculator projection;
	private final GridSpec settings;
	final boolean useBeamCorrection;
	/**
	 * Scale factors for beam widths, used only in beam-corrected mode; the default of 1 leaves the
	 * widths unchanged.
	 */
	float widthScale = 1.0F;
	float heightScale = 1.0F;

	/**
	 * Copy-on-write, because worker threads append to it concurrently while their accumulators are
	 * being created.
	 */
	final List<Accumulator> results = new CopyOnWriteArrayList<>();
	final ThreadLocal<Accumulator> holders = new HolderThreadLocal(this);

    public ParallelRenderTask(ProgressListener cancellation, SchoolMask data,
            ObstructionGrid model, PingPositionCalculator projection,
            boolean useBeamCorrection, float widthScale, float heightScale, GridSpec grid) {
        this(cancellation, data, model, projection, useBeamCorrection, grid);
		this.widthScale = widthScale;
		this.heightScale = heightScale;
    }

    public ParallelRenderTask(ProgressListener cancellation, SchoolMask data, ObstructionGrid model,
            PingPositionCalculator projection, boolean useBeamCorrection, GridSpec grid) {
        this.cancellation = cancellation;
        this.data = data;
        this.model = model;
        this.projection = projection;
        this.useBeamCorrection = useBeamCorrection;
        this.settings = grid;
    }

    protected Optional<VoxelAccumulator> computeResult() {

        List<ColumnTask> subtasks = new ArrayList<>();

        if (data == null) {
            return Optional.empty();
        }

        for (Ping ping : data.getPings()) {
            subtasks.add(new ColumnTask(ping, settings, this));
        }

        // invokeAll blocks until every column task has finished, so results is complete before
        // merging starts.
        invokeAll(subtasks);

        // If no task reached its accumulator, for example because every ping lacked data, there is
        // nothing to merge.
        if (results.isEmpty() || cancellation.isCancelled()) {
            return Optional.empty();
        }

        // Merging mutates the first accumulator in place, and that same accumulator object is the
        // one returned.
        Accumulator merged = results.get(0);
        for (int i = 1; i < results.size(); ++i) {
            merged.merge(results.get(i));
        }

        return Optional.of(merged.accumulator);
    }

    @Override
    protected Object compute() {
        return computeResult();
    }
}
