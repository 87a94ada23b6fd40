/*
 * Draws a triangle mesh through per-channel values of a ping. setData stores the sector
 * configuration and a map from each PromusPing channel to its value, then fires a change. draw
 * returns early until both are present. For each sector and each beam position from 1, draw joins
 * the point at that index with the configuration's adjacent-sector and next-beam points, giving
 * two triangles per cell. At the first and last drawn positions it adds side walls, and any
 * triangle with a corner lacking a value is skipped.
 */
package no.torteno.promus.ping;

import com.jogamp.opengl.GL2;

import java.util.Map;
import java.util.stream.Collectors;

import no.torteno.korona.data.item.ValueItem;
import no.torteno.korona.data.model.Ping;
import no.torteno.promus.sector.PromusPing;
import no.torteno.promus.sector.PromusSectorConfig;
import no.torteno.tools.graphics.GlDrawing;
import no.torteno.tools.graphics.scene.SceneObject;
import no.torteno.tools.math.geometry.Vector3f;
import org.jetbrains.annotations.Nullable;

/**
 * Renders a PROMUS surface as a triangle mesh in the 3D view.
 */
public final class SurfaceRenderer extends SceneObject
{
    /**
     * RGBA colors handed to GlDrawing.beginTriangles for fill, lines and background.
     */
    private static final float[] fillColor = {0.8f, 0.9f, 0.8f, 1.0f};
    
    private static final float[] lineColor = {0f, 0f, 0f, 1f};

    private static final float[] backgroundColor = {0.9f, 0.9f, 0.9f, 1f};
    
    /** Beam table data for a ping */
    @Nullable
    private PromusSectorConfig data;
    
    /** Ping values by beam index */
    private Map<Integer, Float> valuesByIndex = Map.of();
    
    /**
     * Creates a new empty surface renderer. Data must be assigned using the
     * {@link #setData} method.
     */
    SurfaceRenderer()
    {
    }

    @Override
    public void draw(GL2 gl)
    {
        // Both must be set by setData; an empty map draws nothing.
        if (data == null || valuesByIndex.isEmpty())
            return;

        GlDrawing.beginTriangles(gl, fillColor, lineColor, backgroundColor);
        for (int i = 0; i < data.getSectorCount(); i++)
        {
            for (int j = 1; j < data.getBeamsPerSector(); j++)
            {
                // Flat index of the cell's base point: sector 2 with 32 beams per sector and j = 1
                // gives 65; j starts at 1, so position 0 of a sector is never a base index.
                int idx = j + i*data.getBeamsPerSector();
                Vector3f pIdx = pointAt(idx);
                Vector3f pAt = pointAt(data.adjacentSectorIndex(idx));
                Vector3f pRight = pointAt(data.nextBeamIndex(idx));
                if (pIdx != null && pAt != null && pRight != null)
                    GlDrawing.triangle(gl, pIdx, pAt, pRight);
                // Second triangle of the cell, sharing the pAt–pRight edge with the first.
                Vector3f pNext = pointAt(data.adjacentSectorIndex(idx + 1));
                if (pAt != null && pNext != null && pRight != null)
                    GlDrawing.triangle(gl, pAt, pNext, pRight);
                // Draw side "walls"
                if (j == 1 || j == data.getBeamsPerSector() - 1)
                {
                    // A wall needs all four corners, so a missing value at any of them removes
                    // that wall segment.
                    if (pIdx != null && pAt != null && pRight != null && pNext != null)
                    {
                        Vector3f side = pIdx.subtract(pAt);
                        // Slope of the pIdx–pAt edge in x–y; the translation (5, -5·slope) has
                        // zero dot product with (dx, dy), so it is perpendicular to that edge.
                        float slope = side.getX()/side.getY();
                        float translateX = 5;
                        float translateY = -translateX*slope;
                        Vector3f translation = new Vector3f(translateX, translateY, 0);
                        Vector3f corner1, corner2, corner3, corner4;
                        // At j = 1 the wall runs from the pIdx–pAt edge to an offset copy; at the
                        // last position it runs from pRight–pNext, using the same offset taken
                        // from the pIdx–pAt edge.
                        if (j == 1)
                        {
                            corner3 = pIdx;
                            corner4 = pAt;
                            corner1 = pIdx.subtract(translation);
                            corner2 = pAt.subtract(translation);
                        }
                        else
                        {
                            corner1 = pRight;
                            corner2 = pNext;
                            corner3 = corner1.subtract(translation);
                            corner4 = corner2.subtract(translation);
                        }
                        GlDrawing.triangle(gl, corner1, corner2, corner3);
                        GlDrawing.triangle(gl, corner2, corner4, corner3);
                    }
                }
            }
        }
        GlDrawing.endTriangles(gl);
    }
    
    @Nullable
    private Vector3f pointAt(int index)
    {
        // Only channels with a PromusPing value yield a point; others return null and their
        // triangles are skipped.
        Float depth = valuesByIndex.get(index);
        if (depth != null)
        {
            // Holds because draw checks data first; the assert only runs when assertions are
            // enabled.
            assert data != null;
            return data.locate(depth, index);
        }
        else
            return null;
    }
    
    /**
     * Sets the rendered data.
     * 
     * @param data Beam table data for the surface
     * @param ping The ping data
     */
    void setData(PromusSectorConfig data, Ping ping)
    {
        this.data = data;
        // toUnmodifiableMap throws if two PromusPing items share a channel or if a value is null.
        this.valuesByIndex = ping.stream(PromusPing.class)
            .collect(Collectors.toUnmodifiableMap(PromusPing::getChannel,
                ValueItem::getValue));
        // Raised after both fields are replaced, so a listener sees consistent data.
        fireChanged();
    }
}
