/*
 * Fork-join unit that grids one slice of a frame, meaning a run of channel records plus the
 * counted records whose index falls in that run, by handing both to the owner's gridSamples.
 */
package no.torteno.promus.depthrange;

import java.util.List;
import java.util.concurrent.RecursiveAction;

import no.torteno.korona.data.ping.acoustic.echogram.ChannelData;
import no.torteno.promus.echo.CountedRecord;

class GridSubTask extends RecursiveAction {

    private final List<ChannelData> samples;
    private final List<CountedRecord> cellSamples;
    private final GridderBase owner;

    GridSubTask(GridderBase owner, final List<ChannelData> samples, final List<CountedRecord> cellSamples) {
        this.owner = owner;
        this.samples = samples;
        this.cellSamples = cellSamples;
    }

    @Override
    protected void compute() {
        owner.gridSamples(samples, cellSamples);
    }

}
