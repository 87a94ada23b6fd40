/*
 * Defines a per-sample cost for a channel of a ping, where the sample may be null.
 */
package no.torteno.promus.lsss.school;

import no.torteno.korona.data.ping.Ping;
import no.torteno.korona.data.ping.acoustic.echogram.ChannelData;
import no.torteno.promus.echo.EchoConfiguration;

import org.jetbrains.annotations.Nullable;

public interface CostFunction
{
  float cost(Ping _ping, @Nullable ChannelData _sample, int _channel, EchoConfiguration _promusData);
}
