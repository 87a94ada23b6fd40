package no.torteno.promus.lsss.school;

import java.util.HashMap;
import java.util.Map;

import no.torteno.korona.data.echo.EchoSample;
import no.torteno.korona.data.echo.Ping;
import no.torteno.korona.data.echo.acoustic.beam.Beam;
import no.torteno.promus.model.data.promus.PromusData;
import no.torteno.promus.model.grid.PingTransformer;
import no.torteno.tools.math.geom.Transform3D;
import no.torteno.tools.math.geom.Vector3f;

import org.jetbrains.annotations.Nullable;

/**
 * Cost is the negated distance through the ping's transform. The transform is computed once per
 * echo sample and reused on later calls.
 */
public final class CachedCost implements CostFunction
{
  /**
   * Entries are never removed, so the cache grows with every distinct echo sample seen.
   */
  private final Map<EchoSample, Transform3D> cache = new HashMap<>();
  private final PingTransformer source;

  public CachedCost(PingTransformer _source)
  {
    source = _source;
  }

  @Override
  public float cost(Ping _ping, @Nullable Beam _sample, int _channel, PromusData _promusData)
  {
    Vector3f location = _sample == null ? Vector3f.ZERO : _promusData.getGeometry().positionOf(_sample, _channel);
    Transform3D f = cache.get(_ping.getEchoSample());
    if (f == null) {
      f = source.transformOf(_ping);
      cache.put(_ping.getEchoSample(), f);
    }
    return -f.distanceTo(location);
  }
}
