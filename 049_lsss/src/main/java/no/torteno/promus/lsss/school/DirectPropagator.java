package no.torteno.promus.lsss.school;

import java.util.Optional;

import no.torteno.korona.data.ping.PingIndex;
import no.torteno.korona.data.ping.Ping;
import no.torteno.promus.lsss.engine.core.DepthLimits;
import no.torteno.promus.lsss.grow.GrowthSession;
import no.torteno.promus.lsss.grow.School;
import no.torteno.promus.ping.PingMaskSet;
import no.torteno.korona.data.source.DataContext;
import no.torteno.tools.math.geometry.Transform;
import no.torteno.tools.progress.ProgressMonitor;

/**
 * Propagator bound to a single ping, ranking samples by their distance to the given surface.
 */
public final class DirectPropagator extends Propagator
{
  private final PingMaskSet grid;
  private final Ping data;

  public DirectPropagator(Ping _data,
                          GrowParameters _growParameters,
                          Transform _model,
                          DepthLimits _limits,
                          Optional<GrowthSession> _growthSession,
                          Optional<School> _school
  )
  {
    super(_growParameters, new DataContext(_data.getSetup(), java.util.List.of()), new DistanceCost(_model), _limits, _growthSession, _school);

    grid = new PingMaskSet(_data);
    data = _data;
  }

  @Override
  public void expand(PingIndex _ping, int _columnNo, int _rowNo, int sampleNo)
  {
    spread(_ping, _columnNo, _rowNo, sampleNo);
  }

  public PingMaskSet getGrid()
  {
    return grid;
  }

  /** Grows from a seed while the monitor's task is not cancelled. */
  public void start(ProgressMonitor monitor, PingIndex _ping, int _columnNo, int _rowNo, int _sampleNo)
  {
    start(monitor.getCancel(), _ping, _columnNo, _rowNo, _sampleNo);
  }

  /** The ping's grown mask after {@link #start}, its channels updated. */
  public PingMaskSet stepAhead()
  {
    return grid;
  }

  @Override
  public PingMaskSet gridOf(PingIndex _ping)
  {
    // Any other echo sample throws, so this never returns null.
    checkKey(_ping);
    return grid;
  }

  private void checkKey(PingIndex _ping)
  {
    if (!_ping.equals(data.getPingIndex())) {
      throw new IllegalArgumentException();
    }
  }

  @Override
  public void onQueueDrained()
  {
    // Runs after every drain. trySeed starts one drain per tested location, so the update can run
    // several times on the same grid.
    grid.update();
  }

  @Override
  protected Ping frameOf(PingIndex _ping)
  {
    checkKey(_ping);
    return data;
  }
}
