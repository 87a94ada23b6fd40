/*
 * Processes one ping mask for a ParallelRenderTask. It does nothing when the task is cancelled or
 * the frame cannot be fetched. Otherwise it adds either corrected or plain segments into the grid
 * of the current thread's Worker.
 */
package no.torteno.promus.lsss.c.a.render;

import java.util.concurrent.RecursiveAction;

import no.torteno.korona.data.ping.Ping;
import no.torteno.promus.echo.EchoConfiguration;
import no.torteno.promus.ping.PingMaskSet;
import no.torteno.tools.math.geometry.Transform;

final class SubTask extends RecursiveAction {

    private final PingMaskSet item;
    private final BeamCalculator calculator;
    private final ParallelRenderTask parent;

    SubTask(PingMaskSet item, EchoConfiguration config, ParallelRenderTask parent) {
        this.item = item;
        // Each subtask builds its own calculator from the shared configuration.
        this.calculator = new BeamCalculator(config);
        this.parent = parent;
    }

    @Override
    protected void compute() {
        if (parent.cancelToken.isCancelled()) {
            return;
        }
        Ping frame = parent.model.fetchFrame(item.getPingNtDate());
        if (frame == null) {
            return;
        }
        Transform transform = parent.sampler.getTransform(frame);
        if (parent.parallel) {
            // The first get on a thread creates and registers that thread's worker; parallel
            // chooses the corrected path with the task's scale factors.
            calculator.addCorrectedSegments(parent.workers.get().accumulator,
                    item, frame, transform, parent.scaleX, parent.scaleY);
        } else {
            calculator.addSegments(parent.workers.get().accumulator, item,
                    frame, transform);
        }
    }
}
