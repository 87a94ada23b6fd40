/*
 * Prepares the ping echogram for the shader. Each beam's decibel samples are normalized into a 2D
 * float texture, the colour scale goes into a 1D colormap texture, and the sector angles go into a
 * uniform block. Async listeners redo the colormap when the colour scale changes, and redo the
 * texture and angles when the display state changes. A reset or a missing ping shrinks the ping
 * texture to a single zero texel. The renderer binds these three resources on every frame.
 */
package no.torteno.prombe.lsss.angle;

import java.nio.FloatBuffer;
import java.nio.IntBuffer;

import no.torteno.korona.data.ping.Ping;
import no.torteno.korona.data.ping.acoustic.echogram.ChannelData;
import no.torteno.korona.view.ViewSettings;
import no.torteno.prombe.beams.SectorGrid;
import no.torteno.prombe.lsss.visualizer.AngleUtil;
import no.torteno.tools.event.ListenerRegistry;
import no.torteno.tools.gl.UniformBlock;
import no.torteno.tools.render.scene.SceneNode;
import no.torteno.tools.texture.IntTexture1D;
import no.torteno.tools.texture.FloatTexture2D;
import no.torteno.tools.param.ParameterName;
import no.torteno.tools.range.FloatInterval;

final class PingLayer
extends OverlayLayer {
    private final FloatTexture2D pingTexture = new FloatTexture2D();
    private final IntTexture1D colormapTexture = new IntTexture1D();
    private final ViewSettings dataSource;
    private final PingRenderer renderer;
    /**
     * Holds the last grid whose angles were uploaded. It is compared by reference, so the block is
     * rebuilt only for a new grid object.
     */
    private SectorGrid pingConfig;
    private final UniformBlock angleBlock = new UniformBlock("AngleBlock", 0);

    PingLayer(PingDisplay owner) {
        super(owner, new ParameterName("Ping"));
        this.dataSource = owner.getEngine().getViewSettings();
        this.renderer = new PingRenderer(this);
        this.pingConfig = this.getConfig();
        // The block is filled at construction, so it holds angles before any state event arrives.
        this.angleBlock.setData(AngleUtil.allToSignedRadians(this.pingConfig.getAngles()));
    }

    public PingRenderer getPingRenderer() {
        return this.renderer;
    }

    protected void registerListeners(ListenerRegistry subs) {
        subs.register(this.asyncListener(this::updateColormap), this.dataSource.getColorScale().changes());
        subs.register(this.asyncListener(this::refreshData), this.getScreen().getStateSubject());
        this.updateColormap();
        this.refreshData();
    }

    protected void reset() {
        // Reset leaves a one-entry colormap of 0 alongside the one-texel ping texture.
        this.colormapTexture.setData(IntBuffer.wrap(new int[1]));
        this.clearTexture();
    }

    private void updateColormap() {
        // Only the colormap texture is reloaded here; the ping data is left as it is.
        AngleUtil.loadColormap(this.dataSource.getColorScale().getColorMap(), this.colormapTexture);
        this.requestRedraw();
    }

    private void refreshData() {
        PingState state = this.getScreen().getState();
        if (state.ping == null) {
            this.clearTexture();
        } else {
            this.uploadPingData(state.ping, state.geometry);
            this.setPingConfig(state.sectorGrid);
        }
        this.requestRedraw();
    }

    private void clearTexture() {
        this.pingTexture.setData(FloatBuffer.wrap(new float[1]), 1, 1);
    }

    // Values are normalized to 0..1 between the colour scale limits; values at or below the minimum stay 0
    private void uploadPingData(Ping ping, PingGeometry geometry) {
        float value;
        int nRanges = geometry.getRingCount();
        int nSamples = geometry.getSampleCount();
        // The array is laid out beam by beam, nSamples floats per beam. Beams without channel data
        // stay all zero.
        float[] intensities = new float[nRanges * nSamples];
        FloatInterval levels = this.dataSource.getColorScale().getRange();
        // Beams are numbered from 1 to match getChannel, while row offsets start at 0.
        for (int beam = 1; beam <= nRanges; ++beam) {
            ChannelData ts = ping.getChannel(beam);
            if (ts == null) continue;
            int offset = (beam - 1) * nSamples;
            float minValue = levels.lo;
            float maxValue = levels.hi;
            float delta = levels.width();
            float[] samples = ts.getDecibelValues();
            // The channel's first sample index shifts its samples along the beam's row.
            int tileOffset = ts.getFirstSampleIndex();
            for (int sample = 0; sample < samples.length; ++sample) {
                value = samples[sample];
                if (value <= minValue) continue;
                if (value >= maxValue) {
                    intensities[offset + sample + tileOffset] = 1.0f;
                    continue;
                }
                // For example, a scale of -70..-30 and a sample of -50 give 20 / 40 = 0.5.
                intensities[offset + sample + tileOffset] = (value - minValue) / delta;
            }
        }
        this.pingTexture.setData(FloatBuffer.wrap(intensities), nRanges, nSamples);
    }

    private void setPingConfig(SectorGrid config) {
        if (this.pingConfig == config) {
            return;
        }
        this.pingConfig = config;
        this.angleBlock.setData(AngleUtil.allToSignedRadians(config.getAngles()));
    }

    FloatTexture2D getPingTexture() {
        return this.pingTexture;
    }

    IntTexture1D getColormapTexture() {
        return this.colormapTexture;
    }

    UniformBlock getAngleBlock() {
        return this.angleBlock;
    }

    @Override
    public SceneNode getRenderer() {
        return this.getPingRenderer();
    }
}
