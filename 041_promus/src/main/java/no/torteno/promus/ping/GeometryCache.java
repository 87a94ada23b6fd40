package no.torteno.promus.ping;

import com.google.common.cache.CacheBuilder;
import com.google.common.cache.LoadingCache;

import java.util.Arrays;

import no.torteno.korona.data.model.content.beam.Beam;
import no.torteno.promus.sector.BeamTable;
import no.torteno.tools.math.geometry.Vector3f;

/**
 * Caches the 3D coordinates of all points.
 */
public final class GeometryCache
{
    /**
     * Values are weakly held. An unused GeometryCache may be discarded, losing its points, and is
     * rebuilt on the next forDataset call.
     */
    private static final LoadingCache<BeamTable, GeometryCache> cache = 
        CacheBuilder.newBuilder().weakValues().build(new GeometryCacheLoader());
    private final BeamTable dataset;
    private final Vector3f[][] points;
    
    GeometryCache(BeamTable dataset)
    {
        this.dataset = dataset;
        points = new Vector3f[dataset.getArrayCount()][];
        // All slots share one empty array. It is never written to, only replaced when a beam
        // grows.
        Arrays.fill(points, new Vector3f[0]);
    }
    
    /**
     * Gets the cache for the given beam table dataset.
     * 
     * @param dataset The beam table dataset
     * @return Cache for coordinates in the beam table
     */
    public static GeometryCache forDataset(BeamTable dataset)
    {
        return cache.getUnchecked(dataset);
    }
    
    /**
     * Gets the beam table position at the given beam and sample index.
     * 
     * @param beam The beam
     * @param index The sample index
     * @return The position of the sample in 3D coordinates
     */
    public Vector3f getPoint(Beam beam, int index)
    {
        int beamNo = beam.getChannel();
        // Negative indices are computed directly, without caching
        if (index < 0)
            return dataset.locate(index*beam.getSampleSpacing(), beamNo);
        
        // Channels start at 1, so beam n uses slot n - 1.
        Vector3f[] pointsInBeam = points[beamNo - 1];
        if (index >= pointsInBeam.length)
        {
            int xPointsInBeam = pointsInBeam.length;
            // The array grows to at least the beam's sample count, so the first request fills the
            // whole beam. With 500 samples, a request for index 10 computes points 0 to 499.
            pointsInBeam = Arrays.copyOf(pointsInBeam, Math.max(beam.getSampleCount(),
                index + 1));
            for (int idx = xPointsInBeam; idx < pointsInBeam.length; idx++)
            {
                // Cached points keep the spacing of the beam that filled them. A later beam with
                // the same channel but another spacing gets those same points.
                pointsInBeam[idx] = dataset.locate(idx*beam.getSampleSpacing(), beamNo);
            }
            points[beamNo - 1] = pointsInBeam;
        }
        return pointsInBeam[index];
    }
}
