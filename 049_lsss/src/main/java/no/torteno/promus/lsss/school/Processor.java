/*
 * Receives one loaded ping together with its index and the run's cancel token.
 */
package no.torteno.promus.lsss.school;

import no.torteno.korona.data.ping.PingIndex;
import no.torteno.korona.data.ping.Ping;
import no.torteno.tools.concurrent.CancelToken;

public interface Processor
{
  void accept(Ping _ping, PingIndex _sample, CancelToken _cancel);
}
