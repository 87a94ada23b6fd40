/*
 * Shows the current ping's frame as a colour-mapped image. The colour scale's range normalises the
 * frame values into a 2D float texture, and the colour map is sampled into a 1D int texture.
 * CompositeRenderer combines the two. A colour scale change reloads both, because the range
 * affects normalisation and the map affects lookup; a new ping reloads only the frame data.
 */
package no.torteno.omni.node;

import com.jogamp.opengl.GL2;

import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.util.List;

import no.torteno.korona.color.scale.ColorScale;
import no.torteno.tools.graphics.GlResource;
import no.torteno.tools.param.ParameterName;
import no.torteno.tools.observable.Listener;
import no.torteno.tools.texture.FloatTexture2D;
import no.torteno.tools.texture.IntTexture1D;

public final class TextureNode extends OverlayLayer {

    private final ColorScale source;
    private final FloatTexture2D textureData = new FloatTexture2D();
    private final IntTexture1D textureState = new IntTexture1D();
    
    /**
     * Holds 1024 colour samples, refilled by refresh on every colour scale change.
     */
    private final int[] pixels = new int[1024];
    private final CompositeRenderer renderer;

    public TextureNode(PingCanvas host, ParameterName info) {
        super(host, info);

        this.source = host.getPlayback().getCamera().getColorScale();

        this.renderer = new CompositeRenderer(textureData, textureState);

        refresh();
        source.changes().addListener(() -> {
            uploadTexture();
            refresh();
        });
        host.pingObservable().addListener((Listener) this::uploadTexture);
    }

    @Override
    public void collectResources(GL2 gl, List<GlResource> resources) {
        renderer.drawLayers(gl, resources);
    }

    @Override
    protected void draw(GL2 gl) {
        renderer.drawRotatedPing(gl, this.getView());
    }

    private void uploadTexture() {
        var ping = this.getPing();
        if(ping == null) {
            return;
        }

        var analysis = ping.getFrame();

        int width = analysis.getRows();
        int height = analysis.getColumns();
        float[] texels = new float[width * height];
        int currentTexel = 0;

        var range = source.getRange();
        float min = range.lo;
        float scale = range.width();

        for(float[] row : analysis.getFrameGrid().getValues()) {
            for(float value : row) {
                // Maps range.lo to 0 and range.hi to 1; a range of 10 to 30 turns 20 into 0.5.
                // Values are written row after row, in the order getValues returns them.
                texels[currentTexel++] = (value - min) / scale;
            }
        }

        textureData.setData(FloatBuffer.wrap(texels), width, height);
    }

    private void refresh() {
        source.getColorMap().fill(pixels, false);

        textureState.setData(IntBuffer.wrap(pixels));
        invalidate();
    }
}
