/*
 * Holds the GPU-side data for drawing a ping, all read by PingRenderer: a float texture of
 * normalised sample values per beam, a colormap texture and an angle uniform block. The colormap
 * is reloaded when the color scale changes. On each view-state change the samples are normalised
 * into the texture, and the angle block is refilled if the beam layout object has changed. With no
 * ping, the texture holds a single zero value.
 */
package no.torteno.prombe.lsss.overlay;

import no.torteno.prombe.lsss.util.RenderUtils;
import no.torteno.tools.gl.UniformBlock;
import no.torteno.tools.property.PropertyKey;

/** Слой отображения данных профиля (ping). */
class PingOverlay extends OverlayBase {
    private final PingRenderer renderer;
    private final no.torteno.korona.color.scale.ColorScale dataSource;
    private final no.torteno.tools.gl.texture.FloatTexture texture =
            new no.torteno.tools.gl.texture.FloatTexture();
    private final no.torteno.tools.gl.texture.ColormapTexture colormap =
            new no.torteno.tools.gl.texture.ColormapTexture();
    private final UniformBlock angleBlock =
            new UniformBlock("AngleBlock", 0); // NON-NLS

    private no.torteno.prombe.model.beam.layout.BeamLayout settings;

    PingOverlay(PlotView host) {
        super(host, new PropertyKey("Ping")); // NON-NLS
        this.dataSource = host.getSession().getColorModel().getColorScale();
        this.renderer = new PingRenderer(this);

        // Filled from the host's current layout at construction, so the block has data before the
        // first update.
        settings = getSettings();
        angleBlock.setData(RenderUtils.toThetas(settings.getAngles()));
    }

    public PingRenderer getPingRenderer() {
        return renderer;
    }

    @Override
    public no.torteno.tools.gl.scene.Renderer getRenderer() {
        return getPingRenderer();
    }

    @Override
    protected void configure(no.torteno.tools.binding.Binder binder) {
        binder.bind(
                (no.torteno.tools.binding.Observable) dataSource.getObservable(),
                asListener(this::updateColormap)
        );
        binder.bind(
                getHost().getStateObservable(),
                asListener(this::updateData)
        );
        updateColormap();
        updateData();
    }

    @Override
    protected void onReset() {
        // A reset leaves one-entry placeholders rather than empty data.
        colormap.setColors(new int[1]);
        clearData();
    }

    private void updateColormap() {
        RenderUtils.loadColormap(dataSource.getColors(), colormap);
        requestRedraw();
    }

    private void updateData() {
        ViewState state = getHost().getState();

        if (state.ping == null) {
            clearData();
        } else {
            // Both the samples and the layout come from the same state snapshot.
            uploadData(state.ping, state.scale);
            setSettings(state.beamLayout);
        }

        requestRedraw();
    }

    private void clearData() {
        texture.setData(new float[1], 1, 1);
    }

    private void uploadData(no.torteno.korona.data.ping.Ping data, PlotScale scale) {
        int rangeCount = scale.getRangeCount();
        int sampleCount = scale.getSampleCount();

        // There is one row of sampleCount values per beam. Cells that are never written stay 0,
        // the same value as samples at or below the lower limit.
        float[] values = new float[rangeCount * sampleCount];

        no.torteno.tools.range.FloatRange range = dataSource.getSettings().getLimits().getRange();

        // The range count is used as the number of 1-based beams to read. A beam the ping lacks
        // leaves its row at zero.
        for (int beam = 1; beam <= rangeCount; beam++) {
            no.torteno.korona.data.ping.model.beam.Beam channel = data.getBeam(beam);
            if (channel == null) {
                continue;
            }

            int offset = (beam - 1) * sampleCount;

            float rangeMin = range.min;
            float rangeMax = range.max;
            float rangeSpan = range.getSpan();

            float[] samples = channel.getSamples();

            // The beam's sample offset shifts its samples within the row, so the index is the row
            // offset plus i plus the sample offset.
            int messureOffset = channel.getSampleOffset();
            for (int i = 0; i < samples.length; i++) {
                float value = samples[i];
                // Samples are mapped into 0 to 1 across the color scale limits. For example, with
                // limits 10 to 50, a value of 30 gives (30 - 10) / 40 = 0.5, 60 gives 1, and 5
                // stays 0.
                if (value <= rangeMin) {
                    continue;
                }
                if (value >= rangeMax) {
                    values[offset + i + messureOffset] = 1.0f;
                    continue;
                } else {
                    values[offset + i + messureOffset] = (value - rangeMin) / rangeSpan;
                }

            }
        }

        texture.setData(values, rangeCount, sampleCount);
    }

    private void setSettings(no.torteno.prombe.model.beam.layout.BeamLayout newSettings) {
        // This is a reference comparison, so a new layout object with equal content still refills
        // the block.
        if (settings == newSettings) {
            return;
        }

        settings = newSettings;
        angleBlock.setData(RenderUtils.toThetas(newSettings.getAngles()));
    }

    no.torteno.tools.gl.texture.FloatTexture getTexture() { return texture; }

    no.torteno.tools.gl.texture.ColormapTexture getColormap() { return colormap; }

    UniformBlock getAngleBlock() { return angleBlock; }
}
