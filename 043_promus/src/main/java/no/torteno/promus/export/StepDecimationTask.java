/*
 * Replaces a frame's depth marks with one DepthMark per ping, holding the average that
 * PingStatistics computes over a step scaled to the ping's length.
 */
package no.torteno.promus.export;

import no.torteno.korona.computation.ComputationContext;
import no.torteno.korona.computation.TransformTask;
import no.torteno.korona.computation.statistics.PingStatistics;
import no.torteno.korona.data.display.DepthMark;
import no.torteno.korona.data.model.DataSource;
import no.torteno.korona.data.model.Frame;

final class StepDecimationTask extends TransformTask {

    private final StepDecimation stepper;

    StepDecimationTask(StepDecimation stepper,
            ComputationContext context, DataSource input) {
        super(stepper, context, input);
        this.stepper = stepper;
    }

    @Override
    protected void decimate(Frame frame) {
        // Old marks are removed first, so the frame ends up with only marks from this pass.
        frame.removeAll(DepthMark.class);
        frame.pings()
                .forEach(ping -> {
                    // Integer division: 39 samples with step length 20 gives 1, and 19 gives 0, so
                    // that ping is skipped.
                    int adjustedStep = ping.getSampleCount() / stepper.stepLength.getIntValue();
                    if (adjustedStep > 0) {
                        float average = PingStatistics.average(ping, adjustedStep);
                        // The mark takes the frame time, the channel narrowed to short, and the
                        // average between two zero values.
                        frame.add(new DepthMark(
                                frame.getTime(), (short) ping.getChannel(),
                                0f, average, 0f
                        ));
                    }
                });
    }
}
