package no.torteno.promus.ping;

import com.google.common.cache.CacheBuilder;
import com.google.common.cache.LoadingCache;

import java.util.Arrays;

import no.torteno.korona.data.ping.acoustic.echogram.ChannelData;
import no.torteno.promus.echo.SectorGeometry;
import no.torteno.tools.math.geometry.Vector3;

/**
 * Per-geometry cache of vertices, keyed by channel and sample index and grown on demand.
 */
public class BeamVertexCache {

  // Cache of beam cache objects indexed by "SectorGeometry"
  private static final LoadingCache<SectorGeometry, BeamVertexCache> CACHE = CacheBuilder
      .newBuilder()
      .weakValues()
      .build(new BeamVertexCacheLoader());

  // Cache key, i.e. the creator of the values
  private final SectorGeometry key;

  // Cached cartesian vectors for the vertices
  private final Vector3[][] vectors;

  /**
   * Creates a new instance of a cartesian vertex cache for the given geometry.
   *
   * @param key The geometry that owns the cache
   */
  BeamVertexCache(SectorGeometry key) {
    this.key = key;
    // One row per channel. Channel numbers are 1-based, so channel n uses row n-1.
    vectors = new Vector3[key.getSize()][];
    // Every row starts as the same zero-length array. Rows are replaced, never written into.
    Arrays.fill(vectors, new Vector3[0]);
  }

  /**
   * Get the cache instance for a given beam.
   *
   * @param key The geometry of the beam
   * @return The BeamVertexCache
   */
  public static BeamVertexCache get(SectorGeometry key) {
    return CACHE.getUnchecked(key);
  }

  /**
   * Retrieve the vertex of the given echogram as a cartesian vector.
   *
   * @param channel The channel whose location is queried
   * @param indexAlongBeam    The index the beam
   * @return The scatter vertex
   */
  public Vector3 vertexFor(ChannelData channel, int indexAlongBeam) {
    int channelNo = channel.getChannel();
    // Negative indices are computed on each call and never cached.
    if (indexAlongBeam < 0)
      return key.computePoint(channel.getSampleDistance() * indexAlongBeam, channelNo);
    Vector3[] vertices = vectors[channelNo -1];
    if (indexAlongBeam >= vertices.length) {
      int old = vertices.length;
      // Grows to at least the channel's sample count. Example: an empty row, count 500 and index 3
      // compute 500 vertices at once.
      vertices = Arrays.copyOf(vertices, Math.max(channel.getSampleCount(), indexAlongBeam+1));
      for (int i = old; i < vertices.length; ++i) {
        vertices[i] = key.computePoint(channel.getSampleDistance() * i, channelNo);
      }
      vectors[channelNo -1] = vertices;
    }
    return vertices[indexAlongBeam];
  }
}
