/*
 * Adds the voxels of one ping to the accumulator of the current worker thread, as one forked
 * subtask of a parallel render. Cancellation, ping data, projection and beam-correction settings
 * all come from the shared owning task.
 */
package no.torteno.promus.lsss.aspects;

import java.util.concurrent.RecursiveAction;

import no.torteno.korona.data.echo.PingData;
import no.torteno.promus.model.Ping;
import no.torteno.promus.sonar.grid.GridSpec;
import no.torteno.tools.math.geometry.PingProjection;

class ColumnTask extends RecursiveAction {

    private final Ping ping;
    private final VolumeCalculator calculator;
    private final ParallelRenderTask task;

    ColumnTask(Ping ping, GridSpec settings, ParallelRenderTask task) {
        this.ping = ping;
        this.calculator = new VolumeCalculator(settings);
        this.task = task;
    }

    @Override
    protected void compute() {
        // Checked once, before any work: a cancelled run returns before the thread's accumulator
        // is fetched, so none is created for this task.
        if (task.cancellation.isCancelled()) {
            return;
        }

        // The mask's time is used to look up the ping data, and a ping without data adds nothing.
        PingData sample = task.data.getPing(ping.getTime());
        if (sample == null) {
            return;
        }

        PingProjection projection = task.projection.project(sample);

        if (task.useBeamCorrection) {
            calculator.addBeamSamples(task.holders.get().accumulator, ping, sample, projection,
                    task.widthScale, task.heightScale);
        } else {
            calculator.addSamples(task.holders.get().accumulator, ping, sample, projection);
        }
    }
}
