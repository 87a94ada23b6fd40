/*
 * Sums the sample counts of all pings in a frame and adds that sum to the exporter's sampleCount
 * parameter.
 */
package no.torteno.promus.export;

import no.torteno.korona.computation.ComputationContext;
import no.torteno.korona.computation.FrameTask;
import no.torteno.korona.data.model.DataSource;
import no.torteno.korona.data.model.Frame;
import no.torteno.korona.data.model.acoustic.ping.AcousticData;

final class SampleCounterTask extends FrameTask {

    private final SampleCounter exporter;

    SampleCounterTask(SampleCounter exporter, ComputationContext context, DataSource input) {
        super(exporter, context, input);
        this.exporter = exporter;
    }

    @Override
    protected void process(Frame frame) {
        // Summed as int. Totals above Integer.MAX_VALUE wrap here and in the addition below.
        int pingCount = frame.pings()
                .mapToInt(AcousticData::getSampleCount)
                .sum();
        int count = exporter.sampleCount.getIntValue() + pingCount;
        exporter.sampleCount.setIntValue(count);
    }
}
