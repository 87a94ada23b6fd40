/*
 * Plots mean Sv against range for the last three fans of the file under the engine cursor, one
 * smoothed series per fan. registerBindings ties updateChart to the cursor's change signal and
 * also runs it once at once. updateChart rebuilds the chart from buildFans and stores it in a
 * field. It pushes the chart to the panel only if the panel exists; a panel created later reads
 * the field through getChart.
 */
package no.torteno.promus.lsss.stress;

import java.util.ArrayList;
import java.util.List;

import no.torteno.korona.data.ping.acoustic.echogram.ChannelData;
import no.torteno.lsss.gui.PanelModule;
import no.torteno.lsss.echogram.OverlayContext;
import no.torteno.lsss.gui.ModulePanel;
import no.torteno.promus.echo.EchoConfiguration;
import no.torteno.promus.lsss.engine.PromusEngine;
import no.torteno.tools.axis.ChartBuilder;
import no.torteno.tools.axis.ChartUtil;
import no.torteno.tools.axis.SeriesSpec;
import no.torteno.tools.event.ListenerRegistry;
import no.torteno.tools.math.ArrayMath;
import no.torteno.tools.ui.LazyView;

import org.jfree.chart.JFreeChart;

/**
 * Plugin module showing Promus Sv values as a function of range, one series per fan.
 */
public final class FanChartView extends PanelModule {

  /**
   * The panel is built only on first request; until then updateChart just replaces the chart
   * field.
   */
  private final LazyView<FanChartPanel> panel =
      new LazyView<>(() -> new FanChartPanel(this));

  private final PromusEngine engine;

  private JFreeChart chart = ChartUtil.emptyChart();


  public FanChartView(StressPlugin plugin, OverlayContext<?> view) {
    super(plugin, view);
    engine = plugin.getPromusApp().getEngine();
  }

  @Override
  public LazyView<? extends ModulePanel> getPanels() {
    return panel;
  }

  @Override
  protected void registerBindings(ListenerRegistry listeners) {
    // warm_warm wraps updateChart as a listener; running it straight after registering makes the
    // chart match the current file before any cursor change.
    var warm_warm = createListener(this::updateChart);

    listeners.add(engine.getCursor().getChangeSignal(), warm_warm);
    warm_warm.run();
  }

  JFreeChart getChart() {
    return chart;
  }

  private void updateChart() {
    chart = new ChartBuilder(buildFans())
        .domainLabel("Range [m]")
        .rangeLabel("sv")
        .withLegend()
        .build();

    panel.ifCreated(FanChartPanel::refreshChart);
  }

  /**
   * Returns an empty list, and so an empty chart, when there is no current file, no
   * EchoConfiguration calibration or no reference beam.
   */
  private List<SeriesSpec> buildFans() {
    var file = engine.getCursor().getCurrent();

    if (file == null)
      return List.of();

    var fanCal = file.getCalibrations().get(EchoConfiguration.class);

    if (fanCal == null)
      return List.of();

    var displayed = new ArrayList<SeriesSpec>();

    var reference = file.getReferenceBeam();

    if (reference == null)
      return List.of();

    // Spacing between samples of the reference beam; it converts a sample index into a range and
    // sets the 25 m cut-off.
    float dr = reference.getSampleSpacing();

    final int nFans = 3;

    int numChannels = fanCal.getBeamCount();
    float[] data = new float[numChannels];

    // Covers the three fans ending at getLastFan, newest first: a last fan of 7 gives series for
    // fans 7, 6 and 5.
    int highChan = fanCal.getLastFan();
    int lowChan = highChan - (nFans - 1);

    for (int chan = highChan; chan >= lowChan; chan--) {
      var trend = new SeriesSpec("Fan " + chan);
      displayed.add(trend);
      // The fan's beams are read as numChannels consecutive file beams starting at this index;
      // beams the file does not return are kept as null and skipped.
      int range0 = fanCal.getBeamIndex(0, chan - 1);

      ChannelData[] signals = new ChannelData[numChannels];

      // b ends as the largest first sample plus sample count over the beams present, which bounds
      // the sample loop below.
      int b = 0;
      for (int i = 0; i < numChannels; i++) {
        var sideBeam = file.getBeam(range0 + i);
        signals[i] = sideBeam;
        if (sideBeam != null) {
          b = Math.max(b, sideBeam.getFirstSample() + sideBeam.getSampleCount());
        }
      }

      // Samples closer than 25 m are left out
      int start = Math.round(25 / dr);

      // ping counts sample indices here; each index yields the mean of the beams that hold that
      // sample, plotted at ping * dr metres.
      for (int ping = start; ping < b; ping++) {
        int n = 0;
        for (int i = 0; i < numChannels; i++) {
          ChannelData signal = signals[i];
          if (signal != null) {
            int nth = ping - signal.getFirstSample();
            // nth is the sample's position within this beam; indices outside the range tested here
            // add nothing to the mean.
            if (nth > 0 && nth < signal.getSampleCount()) {
              data[n++] = signal.getValues()[nth];
            }
          }
        }

        // An index that no beam covers adds no point, so a series can have gaps.
        if (n > 0) {
          float value = ArrayMath.mean(
              data, 0, n);
          trend.addPoint(ping * dr, value);
        }
      }

      // Ten smoothing passes are applied to each series after all its points are added.
      for (int i = 0; i < 10; i++) {
        trend.smooth();
      }
    }

    return displayed;
  }
}
