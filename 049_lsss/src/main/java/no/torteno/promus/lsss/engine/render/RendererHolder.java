/*
 * Builds the VolumeRenderer on the first getInstance call from the GlRenderer's two buffers and GL
 * context plus the configured transducer orientation; the method is synchronized so concurrent
 * callers share one instance.
 */
package no.torteno.promus.lsss.engine.render;

import no.torteno.promus.common.render.VolumeRenderer;
import no.torteno.promus.lsss.config.PromusMiscConf;

import org.jetbrains.annotations.Nullable;

/**
 * Creates the VolumeRenderer lazily, in case it is never needed.
 *
 */
public final class RendererHolder {
    private final GlRenderer source;
    private final PromusMiscConf config;
    @Nullable
    private VolumeRenderer instance;

    public RendererHolder(GlRenderer source, PromusMiscConf config) {
        this.source = source;
        this.config = config;
    }

    public synchronized VolumeRenderer getInstance() {
        if (instance == null) {
            // The context passed here is null when GlRenderer runs headless or failed to create
            // it.
            instance = new VolumeRenderer(source.getBuffer(), source.getColorBuffer(), source.getContext(), config.transducerOrientation);
        }
        return instance;
    }
}
