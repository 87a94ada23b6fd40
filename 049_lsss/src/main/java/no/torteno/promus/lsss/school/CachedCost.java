package no.torteno.promus.lsss.school;

import java.util.HashMap;
import java.util.Map;

import no.torteno.korona.data.ping.PingIndex;
import no.torteno.korona.data.ping.Ping;
import no.torteno.korona.data.ping.acoustic.echogram.ChannelData;
import no.torteno.promus.core.volume.ProjectionProvider;
import no.torteno.promus.echo.EchoConfiguration;
import no.torteno.tools.math.geometry.Transform;
import no.torteno.tools.math.geometry.Vector3;

import org.jetbrains.annotations.Nullable;

/**
 * Cost is the negated height through the ping's transform (its depth below the surface). The transform is
 * computed once per echo sample and reused on later calls.
 */
public final class CachedCost implements CostFunction
{
  /**
   * Entries are never removed, so the cache grows with every distinct echo sample seen.
   */
  private final Map<PingIndex, Transform> cache = new HashMap<>();
  private final ProjectionProvider source;

  public CachedCost(ProjectionProvider _source)
  {
    source = _source;
  }

  @Override
  public float cost(Ping _ping, @Nullable ChannelData _sample, int _channel, EchoConfiguration _promusData)
  {
    Vector3 location = _sample == null ? Vector3.ORIGIN : _promusData.getVertexCache().vertexFor(_sample, _channel);
    Transform transform = cache.get(_ping.getPingIndex());
    if (transform == null) {
      transform = source.forData(_ping).getTransform();
      cache.put(_ping.getPingIndex(), transform);
    }
    return -transform.transformZ(location);
  }
}
