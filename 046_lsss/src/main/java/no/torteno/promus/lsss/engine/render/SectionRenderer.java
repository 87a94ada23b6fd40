/*
 * Turns the selected ping into two buffers: a texture of sample values scaled to the display value
 * range and a color buffer built from the sample source's mask. One updater runs onSampleChanged
 * whenever the depth selection, visibility, or the source's data, settings or mask change, and
 * also on events of type 100 from the current source. Each pass clears the buffers when there is
 * no sample, the sample is hidden, or it lacks a SampleInfo header; otherwise it fills both
 * buffers for the rows from the ping's start index to its end index. The change notifier fires
 * after every pass. A GL context is created when possible and destroyed by dispose.
 */
package no.torteno.promus.lsss.engine.render;

import com.jogamp.opengl.GLContext;

import java.util.logging.Level;

import no.torteno.korona.data.ping.Ping;
import no.torteno.korona.data.util.PingUtil;
import no.torteno.korona.graphics.GraphicsSettings;
import no.torteno.korona.graphics.display.ColorSettings;
import no.torteno.lsss.Engine;
import no.torteno.lsss.view.Visibility;
import no.torteno.promus.data.format.records.SampleInfo;
import no.torteno.promus.data.rendering.ColorMask;
import no.torteno.promus.data.rendering.SampleColorMask;
import no.torteno.promus.data.rendering.SampleRasterizer;
import no.torteno.promus.lsss.engine.core.DepthSelection;
import no.torteno.promus.lsss.sampling.source.SampleSource;
import no.torteno.tools.Tools;
import no.torteno.tools.graphics.GlContexts;
import no.torteno.tools.graphics.buffers.ColorBuffer;
import no.torteno.tools.graphics.buffers.TextureBuffer;
import no.torteno.tools.logging.Logs;
import no.torteno.tools.observing.ChangeNotifier;
import no.torteno.tools.observing.Listener;
import no.torteno.tools.observing.Listeners;
import no.torteno.tools.ranges.FloatRange;
import no.privenix.lsss.api.util.observing.Observable;

import org.jspecify.annotations.Nullable;

/**
 * Renders section from time span.
 *
 */
public final class SectionRenderer {

    private final ChangeNotifier changes;
    private final DepthSelection depthSelection;
    private final SampleSource sampleSource;
    private final Visibility visibility;
    private final GraphicsSettings renderSettings;
    private final TextureBuffer textureBuffer;
    private final ColorBuffer colorBuffer;
    /**
     * Single trigger for re-rendering; it is built with the engine's executor, and every observed
     * source and refresh call go through it.
     */
    private final Listener updater;
    /**
     * Null in headless mode or when context creation failed.
     */
    private final @Nullable GLContext glContext;

    /**
     * Create renderer.
     *
     * @param engine        engine
     * @param depthSelection depth selection
     * @param sampleSource  sample source
     * @param visibility    sample visibility
     * @param renderSettings render settings
     */
    public SectionRenderer(Engine engine,
            DepthSelection depthSelection,
            SampleSource sampleSource,
            Visibility visibility,
            GraphicsSettings renderSettings) {
        this.changes = new ChangeNotifier();
        this.textureBuffer = new TextureBuffer();
        this.colorBuffer = new ColorBuffer();
        this.glContext = createGlContext();
        this.depthSelection = depthSelection;
        this.sampleSource = sampleSource;
        this.visibility = visibility;
        this.renderSettings = renderSettings;
        this.updater = Listeners.create(
                engine.getContext().getExecutor(),
                () -> onSampleChanged(this.depthSelection.getSample()));
        this.sampleSource.getEvents().addListener(event -> {
            // Events from any source other than the current one, or of another type, do not
            // trigger a render.
            if (event.getSource().equals(
                    this.sampleSource.getCurrent())
                    && event.getType() == 100) {
                updater.listen();
            }
        });
        // Registered after every field is assigned, so a callback never sees an unset field.
        this.updater.observe(new Observable[]{
                this.depthSelection.getSampleObservable(),
                this.visibility.getChanges(),
                this.sampleSource.getDataChanges(),
                this.sampleSource.getSettingsChanges(),
                this.sampleSource.getMaskChanges()});
    }

    /**
     * Dispose rendering.
     */
    public void dispose() {
        if (glContext != null) {
            // Only the GL context is released; the buffers and listeners are left as they are.
            glContext.destroy();
        }
    }

    private static @Nullable GLContext createGlContext() {
        // Headless environments skip GL entirely and get a null context.
        if (Tools.isHeadless()) {
            return null;
        }
        try {
            return GlContexts.create("GL2");
        } catch (Error ex) {
            Logs.LOGGER.log(Level.WARNING, "Error creating GL context", ex);
        }
        return null;
    }

    //<editor-fold defaultstate="collapsed" desc="Getters">
    /**
     * Gets GL context.
     *
     * @return GL context
     */
    public @Nullable GLContext getGlContext() {
        return glContext;
    }


    /**
     * Refresh rendering.
     */
    public void refresh() {
        // Only asks the updater to run; the render happens through it, not within this call.
        updater.listen();
    }

    //</editor-fold>
    //<editor-fold defaultstate="collapsed" desc="Rendering">
    private void onSampleChanged(@Nullable Ping sample) {
        // The value range is read again on every pass, so the current color settings apply at the
        // next update.
        ColorSettings settings = renderSettings.getCurrent().getDisplay().getColorSettings();
        // A hidden position is treated like no selection and clears the buffers.
        if (sample == null
                || visibility.isHidden(sample.getPosition())) {
            clearBuffers();
        } else {
            SampleInfo info = sample
                    .getHeader()
                    .get(SampleInfo.class);
            if (info == null) {
                clearBuffers();
            } else {
                SampleColorMask mask = sampleSource.createMask(sample);
                renderSamples(info, sample,
                        settings.getValueRange(),
                        mask
                );
            }
        }
        // Fires on every pass, including passes that only cleared the buffers.
        changes.fire();
    }

    private void renderSamples(SampleInfo info,
            Ping sample,
            FloatRange range,
            ColorMask mask) {
        // The row count is the end index minus the start index; for example, start 20 and end 120
        // give 100 rows, written from offset 20.
        int depthCount = PingUtil.getEndIndex(sample) - PingUtil
                .getStartIndex(sample);
        // A count of zero or less clears instead of rasterizing.
        if (depthCount > 0) {
            int offset = PingUtil
                    .getStartIndex(sample);
            float[] values = SampleRasterizer.toValues(info,
                    sample, depthCount,
                    range, offset
            );
            // Values and colors use the same columns, rows, count and offset, so the two buffers
            // line up row for row.
            textureBuffer.update(values,
                    info.getColumnCount(),
                    info.getRowCount(), depthCount, offset
            );
            byte[] colors = SampleRasterizer.toColors(
                    info, sample, depthCount,
                    mask, offset
            );
            colorBuffer.update(colors,
                    info.getColumnCount(),
                    info.getRowCount(), depthCount, offset
            );
        } else {
            clearBuffers();
        }
    }

    private void clearBuffers() {
        // Writes a 1 by 1 texture holding a single zero; the color buffer keeps its previous
        // contents.
        textureBuffer.update(
                new float[1], 1, 1,
                1, 0
        );
    }

    //</editor-fold>

    /**
     * Gets sample values as texture image.
     *
     * @return texture buffer
     */
    public TextureBuffer getTextureBuffer() {
        return textureBuffer;
    }

    /**
     * Gets sample colors as texture image.
     *
     * @return color buffer
     */
    public ColorBuffer getColorBuffer() {
        return colorBuffer;
    }


    /**
     * Gets change notifier.
     * Notified when texture buffer is updated.
     *
     * @return change notifier
     */
    public ChangeNotifier getChanges() {
        return changes;
    }

}
