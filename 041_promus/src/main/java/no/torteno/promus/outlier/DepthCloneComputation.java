/*
 * For each ping without a dep0 datagram, builds one from the PromusPing on the configured channel,
 * copying its time, depths and qualities. A ping that already has dep0 is left unchanged, and a
 * message goes to standard output. A ping with no matching PromusPing gets nothing.
 */
package no.torteno.promus.outlier;

import no.torteno.korona.computation.Analysis;
import no.torteno.korona.computation.DatagramComputation;
import no.torteno.korona.data.model.DataDescriptor;
import no.torteno.korona.data.model.PingData;
import no.torteno.korona.data.raw.Dep0Datagram;
import no.torteno.promus.sector.PromusPing;

final class DepthCloneComputation extends DatagramComputation {
  private final CloneDep1ToDep0Module module;

  DepthCloneComputation(CloneDep1ToDep0Module module, Analysis analysis, DataDescriptor od) {
    super(module, analysis, od);
    this.module = module;
  }

  @Override
  protected void process(PingData datagram) {
    Dep0Datagram dep0 = datagram.getDep0();
    if (dep0 != null) {
      System.out.println("problem, already dep0 present before CloneDep1ToDep0");
    } else {
      PromusPing ping = datagram.get(PromusPing.class,
          module.channelParameter.getValue());
      if (ping != null) {
        dep0 = new Dep0Datagram(ping.getTime());
        dep0.setDepths(ping.getDepths());
        dep0.setQualities(ping.getQualities());
        datagram.add(dep0);
      }
    }
  }
}
