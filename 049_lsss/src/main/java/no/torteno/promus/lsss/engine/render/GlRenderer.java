/*
 * Turns the current ping into a float sample volume and a byte school mask volume for a volume
 * renderer. A trigger on the application executor watches the data source, clock changes and the
 * growth session's depth, time and selection sources, and runs onData with the ping current at run
 * time. onData clears or fills the buffers and then fires listeners. A GL context is created with
 * the instance, or is null when headless or creation fails, and destroy releases it.
 */
package no.torteno.promus.lsss.engine.render;

import com.jogamp.opengl.GLContext;

import java.util.logging.Level;

import no.torteno.korona.data.ping.Ping;
import no.torteno.korona.data.util.PingUtils;
import no.torteno.korona.view.ViewManager;
import no.torteno.korona.view.display.DisplayInfo;
import no.torteno.lsss.LsssContext;
import no.torteno.promus.lsss.engine.DataFileLabels;
import no.torteno.promus.common.render.VolumeSampler;
import no.torteno.promus.echo.EchoConfiguration;
import no.torteno.promus.ping.GridBuffers;
import no.torteno.promus.ping.PingMaskSet;
import no.torteno.promus.lsss.engine.core.DepthCursor;
import no.torteno.promus.lsss.grow.GrowthSession;
import no.torteno.tools.Environment;
import no.torteno.tools.gl.GlContexts;
import no.torteno.tools.gl.buffer.ByteVolumeBuffer;
import no.torteno.tools.gl.buffer.FloatVolumeBuffer;
import no.torteno.tools.logging.Log;
import no.torteno.tools.range.ValueRange;
import no.torteno.tools.event.ChangeSignal;
import no.torteno.tools.signal.Trigger;
import no.torteno.tools.signal.Triggers;

import org.jetbrains.annotations.Nullable;

/**
 * Glue to have the triD layer facilities be available to a VolumeRenderer.
 *
 */
public final class GlRenderer {
    /**
     * Fired after every onData, whether the frame was rendered or cleared.
     */
    private final ChangeSignal listeners = new ChangeSignal();

    private final DepthCursor dataSource;
    private final GrowthSession stateSource;
    private final DataFileLabels clock;
    private final ViewManager sink;

    private final Trigger pipeline;

    private final FloatVolumeBuffer buffer = new FloatVolumeBuffer();
    private final ByteVolumeBuffer colorBuffer = new ByteVolumeBuffer();

    /**
     * Initialized with the instance, before the constructor body runs.
     */
    @Nullable
    private final GLContext context = createContext();

    public GlRenderer(LsssContext app, DepthCursor dataSource,
            GrowthSession stateSource, DataFileLabels clock, ViewManager sink) {
        this.dataSource = dataSource;
        this.stateSource = stateSource;
        this.clock = clock;
        this.sink = sink;

        pipeline = Triggers.create(app.getModel().getExecutor(), () -> {
            onData(this.dataSource.getCurrent());
        });

        stateSource.getStatusChanges().addListener(change -> {
            // Changes for other schools are ignored; only the current school reaching progress 100
            // re-arms the pipeline.
            if (!change.getSchool().equals(stateSource.getCurrentSchool())) {
                return;
            }

            if (change.getProgress() == 100) {
                pipeline.listen();
            }
        });

        pipeline.watch(this.dataSource.getSource(), this.clock.getChanged(), stateSource.getDepthSource(), stateSource.getTimeSource(), stateSource.getSelectionChanged());
    }

    public void destroy() {
        if (context != null) {
            context.destroy();
        }
    }

    /** {@link #destroy()}, as the engine's stop names it. */
    public void dispose() {
        destroy();
    }

    @Nullable
    private static GLContext createContext() {
        if (Environment.isHeadless()) {
            return null;
        }

        // Errors during creation are logged as a warning and give null, so the renderer carries on
        // without a context.
        try {
            return GlContexts.create("GL2");
        } catch (Error err) {
            Log.LOGGER.log(Level.WARNING, "Error creating GL context", err);
            return null;
        }
    }

    @Nullable
    public GLContext getContext() {
        return context;
    }

    public void listen() {
        pipeline.listen();
    }

    private void onData(@Nullable Ping current) {
        DisplayInfo displayInfo = sink.getActiveView().getDisplay().getInfo();

        // A missing ping or one whose id the clock excludes gives an empty frame.
        if (current == null || clock.isExcluded(current.getId())) {
            clearFrame();
        } else {
            // A ping without setup, or without an echo configuration, also gives an empty frame.
            EchoConfiguration echo = current.getSetup() == null ? null
                    : current.getSetup().getComponent(EchoConfiguration.class);

            if (echo == null) {
                clearFrame();
            } else {
                PingMaskSet schools = stateSource.createGrid(current);
                renderFrame(echo, current, displayInfo.getDepthRange(), schools);
            }
        }

        listeners.fire();
    }

    private void renderFrame(EchoConfiguration echo, Ping current, ValueRange limits, PingMaskSet schools) {
        // Depth count is end minus start sample, e.g. start 20 and end 120 give 100 depths from
        // sample 20; zero or fewer clears the frame.
        int depths = PingUtils.getEndSample(current)
                - PingUtils.getStartSample(current);
        if (depths > 0) {
            int start = PingUtils.getStartSample(current);
            float[] bFloats = VolumeSampler.sampleValues(echo, current, depths, limits, start);
            buffer.set(bFloats, echo.getSectorSize(), echo.getRowCount(), depths, start);

            byte[] colors = GridBuffers.buildByteMask(echo, current, depths, schools, start).array();
            colorBuffer.set(colors, echo.getSectorSize(), echo.getRowCount(), depths, start);
        } else {
            clearFrame();
        }
    }

    private void clearFrame() {
        // Only the float buffer is reset, to a single 1x1x1 zero value; the color buffer keeps its
        // last content.
        buffer.set(new float[1], 1, 1, 1, 0);
    }

    public FloatVolumeBuffer getBuffer() {
        return buffer;
    }

    public ByteVolumeBuffer getColorBuffer() {
        return colorBuffer;
    }

    public ChangeSignal getListeners() {
        return listeners;
    }
}
