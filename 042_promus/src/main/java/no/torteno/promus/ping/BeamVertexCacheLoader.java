/*
 * A Guava cache loader that creates a new BeamVertexCache for each geometry key on its first
 * lookup.
 */
package no.torteno.promus.ping;

import com.google.common.cache.CacheLoader;

import no.torteno.promus.echo.SectorGeometry;

class BeamVertexCacheLoader extends CacheLoader<SectorGeometry, BeamVertexCache> {
  @Override
  public BeamVertexCache load(SectorGeometry key) {
    return new BeamVertexCache(key);
  }
}
