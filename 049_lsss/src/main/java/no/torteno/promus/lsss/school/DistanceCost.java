/*
 * Cost is the negated Z of the sample's vertex after the stored model transform, so a lower
 * transformed Z gives a higher cost.
 */
package no.torteno.promus.lsss.school;

import no.torteno.korona.data.ping.Ping;
import no.torteno.korona.data.ping.acoustic.echogram.ChannelData;
import no.torteno.promus.echo.EchoConfiguration;
import no.torteno.tools.math.geometry.Transform;
import no.torteno.tools.math.geometry.Vector3;

import org.jetbrains.annotations.Nullable;

public final class DistanceCost implements CostFunction
{
  private final Transform model;

  public DistanceCost(Transform _model)
  {
    model = _model;
  }

  @Override
  public float cost(Ping _ping, @Nullable ChannelData _sample, int _channel, EchoConfiguration _promusData)
  {
    // A null sample falls back to the origin, so its cost is the negated Z of the model's
    // transformed origin.
    Vector3 location = _sample == null ? Vector3.ORIGIN : _promusData.getVertexCache().vertexFor(_sample, _channel);
    float value = model.transformZ(location);
    return -value;
  }
}
