/*
 * Draws three rows of time-interval bars on a chart: scatter intervals, merged model ranges, and
 * pelagic 2D table intervals. createLayer converts each interval to pixel positions through the
 * chart's time scale and passes the three lists to BarLayer. The first list is drawn at full
 * height and the other two as 10-pixel strips along the bottom. The panel repaints when either
 * scatter factory, the page time selection, or the model changes.
 */
package no.torteno.prombe.lsss.view.chart;

import java.util.List;
import java.util.function.Function;
import java.util.stream.Collectors;

import no.torteno.korona.data.model.TimeRange;
import no.torteno.korona.graphics.scale.Scale;
import no.torteno.lsss.gui.Layer;
import no.torteno.lsss.gui.PluginContext;
import no.torteno.lsss.view.page.chart.ChartPage;
import no.torteno.lsss.view.page.chart.layer.LayerPanel;
import no.torteno.prombe.lsss.PrombePlugin;
import no.torteno.prombe.lsss.engine.database.ScatterFactory;
import no.torteno.prombe.lsss.engine.database.ScatterManager;
import no.torteno.prombe.lsss.engine.database.tables.ScatterType;
import no.torteno.tools.events.Listenable;
import no.torteno.tools.events.ListenerBinder;
import no.torteno.tools.intervals.Interval;
import no.torteno.tools.intervals.IntervalSet;
import no.torteno.tools.intervals.IntervalUnion;

/**
 * A {@link LayerPanel} that draws bars over the time intervals of the
 * Prombe scatter data, the model ranges and the
 * {@link ScatterType#PELAGIC_2D} entries.
 */
public class DepthSeriesPanel extends LayerPanel {

	private final ScatterManager database = ((PrombePlugin) getPlugin(
			PrombePlugin.class)).getEngine().getDatabase();

	public DepthSeriesPanel(PluginContext context, ChartPage owner) {
		super(context, owner);
	}

	@Override
	protected void registerListeners(ListenerBinder layerBuilder) {
		Listenable[] listenees;
		// Any of these four changes rebuilds the layer through the repaint listener.
		listenees = new Listenable[]{
				this.getApplication().getDatabase().scatterFactory.getChanges(),
				getPage().getTimeSelection(),
				database.getScatterFactory().getChanges(),
				database.getModel().getChanges()
		};
		layerBuilder.bind(getRepaintListener(), listenees);
	}

	@Override
	protected Layer createLayer() {
		Scale scale = getChartView().getTimeScale();
		TimeRange valueRange = scale.getRange();
		// With an empty visible range, nothing is drawn.
		if (valueRange.isEmpty()) {
			return EMPTY;
		}
		Function<Interval<Long>, Bar> bars = (Interval<Long> barEdges) -> {
			// The value named center is the start pixel; for example, edges at pixels 100 and 130
			// give Bar(100, 30).
			int center = Math.round(scale.toPixel(barEdges.start));
			int endX = Math.round(scale.toPixel(barEdges.end));
			return new Bar(center, endX - center);
		};
		List<Bar> d2Bars;
		// Only scatter bars depend on the shown flag and are limited to intervals that overlap the
		// visible range.
		if (getApplication().getDatabase().scatterFactory.isShown()) {
			d2Bars = database.getScatterFactory().getIntervals().stream().filter(
					valueRange.toInterval()::overlaps).map(bars).collect(Collectors.
					toList());
		}
		else {
			d2Bars = List.of();
		}
		// Model ranges are collected into an interval union before they are turned into bars.
		IntervalSet<Long> union = new IntervalUnion<>();
		database.getModel().getRanges().stream()
				.map(TimeRange::toInterval).forEach(union::add);
		List<Bar> h2Bars =
				union.stream().map(bars).collect(Collectors.toList());
		List<Bar> e2Bars = ScatterFactory.toIntervals(
				database.getModel().getTables().byType().get(
						ScatterType.PELAGIC_2D)).stream().map(bars).
				collect(Collectors.toList());
		// BarLayer draws the last list after the second in the same bottom strip, so it covers any
		// overlap.
		return new BarLayer(d2Bars, h2Bars, e2Bars, getLayerHeight());
	}
}
