/*
 * Turns the current ping's Sv values into a channel-by-sample float texture, normalised to the
 * display Sv scale. It also keeps a colormap texture in step with the document's colour settings
 * and exports the ping definition's angles to a uniform block. PingRenderer2 reads all three
 * through the getters when it draws. Palette changes re-upload only the colormap, while tool state
 * changes rebuild the sample texture. initResources puts one-element placeholders in both textures
 * so they hold data before the first state arrives.
 */
package no.torteno.prombe.lsss.ping;

import java.nio.FloatBuffer;
import java.nio.IntBuffer;

import no.torteno.korona.data.echo.Ping;
import no.torteno.korona.data.echo.raw.channel.ChannelData;
import no.torteno.korona.display.ColorSettings;
import no.torteno.prombe.lsss.dialog.ValueConversions;
import no.torteno.prombe.model.transducer.PingDefinition;
import no.torteno.tools.event.EventSource;
import no.torteno.tools.event.ListenerRegistry;
import no.torteno.tools.graphics.UniformBlock;
import no.torteno.tools.graphics.scene.Renderer;
import no.torteno.tools.graphics.texture.ColormapTexture;
import no.torteno.tools.graphics.texture.DataTexture;
import no.torteno.tools.param.ToggleParameter;
import no.torteno.tools.range.FloatRange;

class PingLayer extends BaseLayer {

    private final PingRenderer2 renderer;

    private final DataTexture sampleTexture = new DataTexture();
    private final ColormapTexture colormapTexture = new ColormapTexture();

    private final ColorSettings dataSource;

    private PingDefinition selectedPing;
    private final UniformBlock angleBlock = new UniformBlock("AngleBlock", 0);

    PingLayer(PingTool tool) {
        super(tool, new ToggleParameter("Ping"));
        this.dataSource = tool.getSession().getDocument().getColorSettings();
        renderer = new PingRenderer2(this);
        // The angle block is filled at construction from getScan(), so it has angle values before
        // any ping state exists.
        this.selectedPing = getScan();
        ValueConversions.exportValues(selectedPing, angleBlock);
    }

    public PingRenderer2 updateVisibility() {
        return renderer;
    }

    @Override
    protected void registerListeners(ListenerRegistry r) {
        r.register((EventSource) dataSource.getChanges(), createListener(this::uploadPalette));
        r.register(getContext().getStateChanges(), createListener(this::updateSamples));
    }

    @Override
    protected void updateResources() {
        uploadPalette();
        updateSamples();
    }

    @Override
    protected void initResources() {
        colormapTexture.setData(IntBuffer.allocate(1));
        clearSamples();
    }

    private void uploadPalette() {
        ValueConversions.fillBuffer(dataSource.getColormap(), colormapTexture);
        requestRedraw();
    }

    private void updateSamples() {
        PingState state = getContext().getState();
        // Gives a one-texel texture when there is no ping data, either because nothing is selected
        // or because the ping has no definition.
        if (state.pingData == null) {
            clearSamples();
        } else {
            fillSampleBuffer(state.pingData, state.geometry, state.pingDefinition);
            setPing(state.pingDefinition);
        }
        requestRedraw();
    }

    private void clearSamples() {
        sampleTexture.setData(FloatBuffer.allocate(1), 1, 1);
    }

    /**
     * Channel ch is 1-based and fills the block that starts at (ch-1)*numSamples. The texture is
     * numChannels wide and numSamples high. Missing channels, and Sv values at or below the scale
     * minimum, keep the array default of 0. Values at or above the maximum become 1, and values in
     * between scale linearly: with a minimum of -80 and a span of 50, an Sv of -55 gives 0.5.
     */
    private void fillSampleBuffer(Ping ping, PingGeometry geo, PingDefinition ping_def) {
        int numChannels = ping_def.getChannelCount();
        int numSamples = geo.getSampleCount();
        float[] f_sv = new float[numChannels * numSamples];
        FloatRange e_range = this.dataSource.getDisplaySettings().getSvScale().getRange();
        for (int ch = 1; ch <= numChannels; ++ch) {
            ChannelData data = ping.getChannel(ch);
            if (data != null) {
                int coff = (ch - 1) * numSamples;
                float min = e_range.min;
                float max = e_range.max;
                float range = e_range.span();
                float[] sv = data.getSv();
                for (int i = 0; i < sv.length; ++i) {
                    float f = sv[i];
                    if (f <= min) {
                    } else if (f >= max) {
                        f_sv[coff + i] = 1.0f;
                    } else {
                        f_sv[coff + i] = (f - min) / range;
                    }
                }
            }
        }
        this.sampleTexture.setData(FloatBuffer.wrap(f_sv), numChannels, numSamples);
    }

    private void setPing(PingDefinition p) {
        // Skips the re-export when the same definition object is already current. The check
        // compares identity, not equality.
        if (this.selectedPing == p) {
            return;
        }
        this.selectedPing = p;
        ValueConversions.exportValues(selectedPing, angleBlock);
    }

    DataTexture getColorTexture() {
        return sampleTexture;
    }

    ColormapTexture getTextureUnit() {
        return colormapTexture;
    }

    UniformBlock getAngleBlock() {
        return angleBlock;
    }

    @Override
    public Renderer getRenderer() {
        return updateVisibility();
    }

}
