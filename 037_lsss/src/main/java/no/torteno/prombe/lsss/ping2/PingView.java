/*
 * Builds and holds the GPU-side data that PingShaderRenderer binds to draw a PingVolume. This data
 * is the vertex buffers of slice quads, a 1D clip-bounds texture filled from the colormap, and a
 * uniform block of transducer angle values. updateFromVolume takes the volume's current series,
 * recomputes the largest slice extents, rebuilds the four vertex buffers and fits the bounding-box
 * layer to the slice corners. Until it runs after a load, the view keeps drawing the previous
 * series. applyHeader refreshes the colormap data, and an engine listener re-exports the angle
 * block on each engine change.
 */
package no.torteno.prombe.lsss.ping2;

import java.util.ArrayList;
import java.util.List;

import no.torteno.prombe.lsss.engine.context.EngineState;
import no.torteno.tools.gl.UniformBlock;
import no.torteno.tools.gl.VertexBuffer;
import no.torteno.tools.gl.texture.Texture1D;

/**
 * View that draws the pings collected by a {@link PingVolume} in 3D.
 */
class PingView extends PingViewBase {
    
    private final PingShaderRenderer renderer;

    /**
     * Captured from the volume at construction and replaced on each updateFromVolume.
     * PingVolume.load swaps its own series, so this reference is stale until then.
     */
    private PingSeries series;
    private final BoundingBoxLayer pingTarget;
    
    /**
     * Largest extents across the slices of the series, zero until updateFromVolume runs. addSlice
     * sizes every quad to them, and the shader receives them as uniforms.
     */
    private float maxRange = 0.0f;
    private float maxXDim = 0.0f;
    private float maxYDim = 0.0f;
    
    private final PingVolume volume;
    private final EngineState engine;
    
    // gl block for sending angle data
    private final UniformBlock angleBlock
            = new UniformBlock("AngleBlock", 0);

    // gl buffer objects for passing data to the volume shader
    private final VertexBuffer frontCoords = new VertexBuffer();
    private final VertexBuffer backCoords = new VertexBuffer();
    private final VertexBuffer frontTexCoords = new VertexBuffer();
    private final VertexBuffer backTexCoords = new VertexBuffer();
    private final Texture1D clipBounds = new Texture1D();
    /**
     * Kept from the last colormap whose lower threshold was non-null. It is 0 until then.
     */
    private float colormapLowerCutoff;
    
    
    PingView(SurveyLayer owner, PingVolume volume, EngineState engine,
            no.torteno.korona.display.DisplayContext context, BoundingBoxLayer pingTarget) {
        super(owner, new no.torteno.tools.options.Label("Ping"));
        this.pingTarget = pingTarget;
        this.volume = volume;
        this.series = volume.getState();
        this.engine = engine;
        
        // Angle data is exported once here and again on each engine listener call, so the block
        // follows changes to the transducer settings.
        no.torteno.prombe.lsss.dialog.ValueConversions.exportValues(this.engine.getTransducerSettings(), angleBlock);

        // The renderer takes this view as the source of every buffer, texture and value it binds.
        this.renderer = new PingShaderRenderer(this);
        
        this.engine.getListeners().addListener(() -> {
            no.torteno.prombe.lsss.dialog.ValueConversions.exportValues(this.engine.getTransducerSettings(), angleBlock);
        });
        
        this.applyHeader(context);
    }

    @Override
    no.torteno.tools.gl.render.Renderer getRenderer() {
        return renderer;
    }

    /**
     * Rewrites clipBounds from the colormap. The cutoff changes only when the colormap has a lower
     * threshold; otherwise the previous value stays.
     */
    void applyHeader(no.torteno.korona.display.DisplayContext context) {
        no.torteno.prombe.lsss.dialog.ValueConversions.fillBuffer(context.getColormap(),
                clipBounds);

        no.torteno.korona.display.colors.ColorThreshold tv = context.getColormap().getLowerThreshold();
        if (tv != null)
            this.colormapLowerCutoff = no.torteno.prombe.lsss.dialog.ValueConversions.readTemperature(tv);
    }
    
    void updateFromVolume() {
        
        series = volume.getState();
        
        // maxRange and maxYDim both take the largest range length, while maxXDim takes the largest
        // range length times scale. With slices of range 50 at scale 0.8 and range 40 at scale
        // 1.5, maxRange is 50 and maxXDim is 60.
        maxRange = 0.0f;
        maxXDim = 0.0f;
        maxYDim = 0.0f;
        for (PingSample s : series.getSamples()) {
            maxRange = Math.max(maxRange, s.getSlice().getRangeLength());
            maxXDim = Math.max(maxXDim, s.getSlice().getRangeLength() * s.getSlice().getScale());
            maxYDim = Math.max(maxYDim, s.getSlice().getRangeLength());
        }
        // buildGeometry also rewrites all four vertex buffers. The box is fitted to the returned
        // corner points, placed by the transform of the origin slice.
        pingTarget.fit(buildGeometry(), series.getOrigin().getTransform());
    }
    
    /**
     * Walks the samples in key order. For each consecutive pair it adds the newer slice to the
     * front lists and the older one to the back lists, so front and back entries pair up vertex by
     * vertex. With 4 samples the pairs come at ping 1, 2 and 3, giving front positions 0.25, 0.5,
     * 0.75 and back positions 0, 0.25, 0.5. That is nine vertices per buffer and 24 fit points.
     * Fewer than two samples leave all buffers empty.
     */
    private List<no.torteno.tools.math.geometry.Vector3> buildGeometry() {
        List<no.torteno.tools.math.geometry.Vector3> fitBox = new ArrayList<>();
        
        List<no.torteno.tools.math.geometry.Vector3> frontCoordVector = new ArrayList<>();
        List<no.torteno.tools.math.geometry.Vector3> backCoordVector = new ArrayList<>();
        List<no.torteno.tools.math.geometry.Vector3> frontTexVector = new ArrayList<>();
        List<no.torteno.tools.math.geometry.Vector3> backTexVector = new ArrayList<>();
        
        PingSample previousSlice = null;
        int ping = 0;
        for (PingSample s : series.getSamples()) {
            if (previousSlice != null) {
                addSlice(frontCoordVector, frontTexVector, (float)ping / series.size(), s, fitBox);
                addSlice(backCoordVector, backTexVector, (ping - 1f) / series.size(), previousSlice, fitBox);
            }
            previousSlice = s;
            ++ping;
        }
        frontCoords.setData(frontCoordVector);
        backCoords.setData(backCoordVector);
        frontTexCoords.setData(frontTexVector);
        backTexCoords.setData(backTexVector);
        return fitBox;
    }
    
    /**
     * Places a quad of maxXDim by maxYDim in the slice plane, with x centred on zero and y running
     * from 0 down to -maxYDim, and maps it through the slice transform. Texture y and z are scaled
     * so the slice's own extent maps to 0..1. With xDim equal to maxXDim texture y spans 0 to 1,
     * and with xDim half of maxXDim it spans -0.5 to 1.5. pos, the slice's place along the series,
     * becomes texture x.
     */
    private void addSlice(List<no.torteno.tools.math.geometry.Vector3> coordVector,
            List<no.torteno.tools.math.geometry.Vector3> texXVector, float pos, PingSample s, 
            List<no.torteno.tools.math.geometry.Vector3> fitBox) {
        float xDim = s.getSlice().getRangeLength() * s.getSlice().getScale();
        float yDim = s.getSlice().getRangeLength();
        
        // adds three corners of the quad as coordinates; all four corners are remembered to fit the box
        no.torteno.tools.math.geometry.Vector3 p0 = s.getTransform().transformPoint(new no.torteno.tools.math.geometry.Vector3(-maxXDim * 0.5f, -maxYDim,  0.0f));
        fitBox.add(p0);
        coordVector.add(p0);
        texXVector.add(new no.torteno.tools.math.geometry.Vector3(pos, 0.5f * (1.0f - maxXDim / xDim), 1.0f - maxYDim / yDim));

        no.torteno.tools.math.geometry.Vector3 p1 = s.getTransform().transformPoint(new no.torteno.tools.math.geometry.Vector3( maxXDim * 0.5f, -maxYDim,  0.0f));
        fitBox.add(p1);
        coordVector.add(p1);
        texXVector.add(new no.torteno.tools.math.geometry.Vector3(pos, 0.5f * (1.0f + maxXDim / xDim), 1.0f - maxYDim / yDim));
        
        no.torteno.tools.math.geometry.Vector3 p2 = s.getTransform().transformPoint(new no.torteno.tools.math.geometry.Vector3( maxXDim * 0.5f,  0.0f,  0.0f));
        fitBox.add(p2);
        coordVector.add(p2);
        texXVector.add(new no.torteno.tools.math.geometry.Vector3(pos, 0.5f * (1.0f + maxXDim / xDim), 1.0f));

        no.torteno.tools.math.geometry.Vector3 p3 = s.getTransform().transformPoint(new no.torteno.tools.math.geometry.Vector3(-maxXDim * 0.5f,  0.0f,  0.0f));
        fitBox.add(p3);
    }
    
    /**
     * The renderer draws only while this count is above one.
     */
    int getSliceCount() {
        return series.size();
    }

    BoundingBoxLayer getPingTarget() {
        return pingTarget;
    }

    float getMaxRange() {
        return maxRange;
    }

    float getMaxXDim() {
        return maxXDim;
    }

    float getMaxYDim() {
        return maxYDim;
    }

    PingVolume getVolume() {
        return volume;
    }

    UniformBlock getAngleBlock() {
        return angleBlock;
    }

    VertexBuffer getFrontCoords() {
        return frontCoords;
    }

    VertexBuffer getBackCoords() {
        return backCoords;
    }

    VertexBuffer getFrontTexCoords() {
        return frontTexCoords;
    }

    VertexBuffer getBackTexCoords() {
        return backTexCoords;
    }

    Texture1D getClipBounds() {
        return clipBounds;
    }

    float getColormapLowerCutoff() {
        return colormapLowerCutoff;
    }
    
}
