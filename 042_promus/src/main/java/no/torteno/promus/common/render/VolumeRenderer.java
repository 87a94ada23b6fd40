/*
 * Holds what a volume draw needs: the sample values, the school mask, an optional GL context and
 * the orientation parameter. The constructor only stores them and does no GL work.
 */
package no.torteno.promus.common.render;

import com.jogamp.opengl.GLContext;

import no.torteno.tools.gl.buffer.ByteVolumeBuffer;
import no.torteno.tools.gl.buffer.FloatVolumeBuffer;
import no.torteno.tools.param.FloatParameter;

import org.jetbrains.annotations.Nullable;

/**
 * Draws a ping as a volume: its sample values and its school mask, turned by the transducer's orientation. The
 * context is null when there is no GL (headless).
 */
public class VolumeRenderer {

    private final FloatVolumeBuffer values;
    private final ByteVolumeBuffer mask;
    /**
     * Null without GL, so any use of it must check first.
     */
    @Nullable
    private final GLContext context;
    private final FloatParameter orientation;

    public VolumeRenderer(FloatVolumeBuffer values, ByteVolumeBuffer mask, @Nullable GLContext context,
            FloatParameter orientation) {
        this.values = values;
        this.mask = mask;
        this.context = context;
        this.orientation = orientation;
    }
}
