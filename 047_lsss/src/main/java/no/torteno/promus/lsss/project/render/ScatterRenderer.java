/*
 * Turns the selector's current sample into float and byte grid buffers. A pipeline listener, built
 * with the application environment's executor, runs onData whenever the selection, the exclusion
 * ranges, school additions or removals, or the update queue notify it, and also when the selected
 * school reports an aspect at 100 percent. start triggers the first run. onData draws an empty 1x1
 * float grid when there is no sample, the sample's range is excluded, or it has no GridSpec.
 * Otherwise it combines the school masks and fills both sinks, and every run ends by firing
 * changed.
 */
package no.torteno.promus.lsss.project.render;

import java.nio.ByteBuffer;
import java.nio.FloatBuffer;

import no.torteno.korona.data.model.Sample;
import no.torteno.korona.data.util.Samples;
import no.torteno.korona.view.layout.Layout;
import no.torteno.lsss.LsssApplication;
import no.torteno.promus.grid.model.GridSpec;
import no.torteno.promus.lsss.session.ExclusionRanges;
import no.torteno.promus.lsss.session.SampleSelector;
import no.torteno.promus.lsss.school.AspectEvent;
import no.torteno.promus.lsss.school.SchoolManager;
import no.torteno.promus.mask.GridBuffers;
import no.torteno.promus.mask.Mask;
import no.torteno.promus.mask.PingMask;
import no.torteno.tools.event.ChangeListener;
import no.torteno.tools.event.EventListener;
import no.torteno.tools.event.Listeners;
import no.torteno.tools.event.Notifier;
import no.torteno.tools.event.Signal;
import no.torteno.tools.graphics.buffer.ByteBufferSink;
import no.torteno.tools.graphics.buffer.FloatBufferSink;
import no.torteno.tools.range.Interval;

import org.jetbrains.annotations.Nullable;

public class ScatterRenderer {

    private final Signal changed = new Signal();

    private final SampleSelector settings;

    private final SchoolManager data;

    private final ExclusionRanges colorMap;

    private final RenderContext context;

    private final ChangeListener pipeline;

    private final FloatBufferSink floatOutput = new FloatBufferSink();

    private final ByteBufferSink byteOutput = new ByteBufferSink();

    public ScatterRenderer(final LsssApplication lsss,
            final SampleSelector sampleSource,
            final SchoolManager dataSource,
            final ExclusionRanges colorMap,
            final RenderContext mainCurve) {
        settings = sampleSource;
        data = dataSource;
        this.colorMap = colorMap;
        context = mainCurve;
        pipeline = Listeners.onExecutor(
                lsss.getEnvironment().getExecutor(),
                () -> this.onData(settings.getCurrent()));
        data.getEvents().addListener((EventListener) e -> {
            // The cast expects every event on this stream to be an AspectEvent; events for other
            // schools, or below exactly 100 percent, do not rerun the pipeline.
            final AspectEvent aspect = (AspectEvent) e;
            if (aspect.getSchool().equals(data.getSelectedSchool())
                    && aspect.getAspectPercent() == 100) {
                pipeline.listen();
            }
        });
        pipeline.listenTo(new Notifier[]{
            settings.getSelection(),
            (Notifier) colorMap.getChanges(),
            data.getSchoolsRemoved(),
            data.getSchoolsAdded(),
            (Notifier) data.getUpdateQueue()});
    }

    public void start() {
        pipeline.listen();
    }

    private void onData(@Nullable final Sample sample) {
        final Layout graphics = context.getSettings().getModel().getLayout();
        // A sample whose range lies within the exclusion ranges is treated the same as no sample.
        if (sample == null || colorMap.contains(sample.getRange())) {
            // Nothing to render, draw empty
            renderEmpty();
        } else {
            final GridSpec gridSpec = sample.getAttributes().get(GridSpec.class);
            if (gridSpec == null) {
                renderEmpty();
            } else {
                final PingMask pingData
                        = data.combineMasks(sample);
                // The combined mask is passed as the mask to both the float and byte conversions.
                renderData(gridSpec, sample, graphics.getRange(), pingData);
            }
        }
        // Fired on every path, including the empty ones, so listeners refresh after each run.
        changed.fire();
    }

    private void renderData(final GridSpec gridSpec,
            final Sample sample,
            final Interval range,
            final Mask pingData) {
        // The ping count is the sample's index span, and y0 gives both conversions and both sinks
        // the same start offset; an empty span falls back to the empty grid.
        final int nPings = Samples.endIndex(sample)
                - Samples.startIndex(sample);
        if (nPings > 0) {
            final int y0 = Samples.startIndex(sample);
            final FloatBuffer data
                    = GridBuffers.toFloatBuffer(gridSpec, sample, nPings,
                            range, pingData,
                            y0);
            floatOutput.update(data,
                    gridSpec.getColumns(), gridSpec.getRows(),
                    nPings, y0);
            final ByteBuffer bytes
                    = GridBuffers.toByteBuffer(gridSpec, sample,
                            nPings, pingData, y0);
            byteOutput.update(bytes,
                    gridSpec.getColumns(), gridSpec.getRows(),
                    nPings, y0);
        } else {
            renderEmpty();
        }
    }

    /**
     * Show nothing - no data
     */
    private void renderEmpty() {
        // Writes a single zero cell into the float sink only; the byte sink keeps whatever it last
        // held.
        floatOutput.update(
                FloatBuffer.wrap(new float[1]),
                1, 1, 1, 0);
    }

    public FloatBufferSink getFloatOutput() {
        return floatOutput;
    }

    public ByteBufferSink getByteOutput() {
        return byteOutput;
    }

    public Signal getChanged() {
        return changed;
    }

}
