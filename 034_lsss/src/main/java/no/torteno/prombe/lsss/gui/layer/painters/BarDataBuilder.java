/*
 * Echogram overlay that turns time ranges into screen bars for BarChartPainter. It builds three
 * kinds of bars: the loader's loaded ranges, the database state's ranges collected into a range
 * set, and ranges derived from the pelagic 2D scatter tables. It repaints when the view, the
 * show-loaded-data setting, the loader or the database state signal a change. Each repaint builds
 * a new painter, or returns the empty painter when there is no visible period or all three lists
 * are empty.
 */
package no.torteno.prombe.lsss.gui.layer.painters;

import java.util.List;
import java.util.NavigableSet;
import java.util.function.Function;

import no.torteno.korona.data.ping.PingRange;
import no.torteno.korona.util.transform.TimeTransform;
import no.torteno.lsss.ui.Painter;
import no.torteno.lsss.echogram.OverlayContext;
import no.torteno.lsss.view.echogram.layer.AbstractLayer;
import no.torteno.lsss.gui.echogram.layer.EchogramLayer;
import no.torteno.prombe.lsss.PrombeApp;
import no.torteno.prombe.lsss.engine.database.PingRangeController;
import no.torteno.prombe.lsss.engine.database.ScatterUtils;
import no.torteno.prombe.lsss.engine.database.tables.Habitat2D;
import no.torteno.prombe.lsss.engine.database.tables.hibernate.Scatter2D;
import no.torteno.tools.range.Range2;
import no.torteno.tools.range.RangeSet;
import no.torteno.tools.range.SortedRangeSet;
import no.torteno.tools.event.ListenerRegistry;

public final class BarDataBuilder extends EchogramLayer {

	private final PingRangeController database;

	public BarDataBuilder(PrombeApp app, OverlayContext context, AbstractLayer layer) {
		super(context, layer.getEchogramView());
		database = app.getEngine().getDatabase();
	}

	@Override
	protected void registerListeners(ListenerRegistry inputs) {
		inputs.register(getRepaint(), getContext().getDisplaySettings().showLoadedData,
				getView().getChanges(), database.getLoader().getChangeSignal(), database.getState().getListeners());
	}

	@Override
	protected Painter createPainter() {
		TimeTransform timeTransform = new TimeTransform(getView());
		PingRange dateRange = timeTransform.getVisiblePeriod();
		// With an empty visible period there is nothing to map times onto, so no bars are built.
		if (dateRange.isEmpty()) {
			return EMPTY_PAINTER;
		}
		// Range2 bounds must be Long times; both ends are rounded separately, so lower 100.4 and
		// upper 130.6 give x 100, width 31.
		Function<Range2, Bar> f = range -> {
			int begin = Math.round(timeTransform.toScreen((Long) range.lower));
			int end = Math.round(timeTransform.toScreen((Long) range.upper));
			return new Bar(begin, end - begin);
		};
		
		List<Bar> loaderBars;
		// Loaded ranges appear only while the show-loaded-data setting is on, and only those that
		// overlap the visible period are kept.
		if (getContext().getDisplaySettings().showLoadedData.getValue()) {
			loaderBars = database.getLoader().getLoadedRanges().stream()
					.filter(dateRange.toRange()::overlaps).map(f).toList();
		} else {
			loaderBars = List.of();
		}
		
		// The state's ranges go into a sorted range set first, and each range the set yields
		// becomes one bar.
		RangeSet<Long> times = new SortedRangeSet<>();
		database.getState().getRanges().stream().map(PingRange::toRange).forEach(times::addRange);
		// Unlike the loader bars, these bars and the selection bars are not filtered by the
		// visible period.
		List<Bar> scatterMarkers = times.ranges().map(f).toList();
		NavigableSet<Scatter2D> pelagic = database.getState().getData().getTablesByType().get(Habitat2D.PELAGIC_2D);
		List<Bar> selectionBars = ScatterUtils.toRanges(pelagic).ranges().map(f).toList();
		
		if (loaderBars.isEmpty() && scatterMarkers.isEmpty() && selectionBars.isEmpty()) {
			return EMPTY_PAINTER;
		}
		// The view height sets the bar heights: full height for loaded-data bars, and a bottom
		// strip for the other two lists.
		return new BarChartPainter(loaderBars, scatterMarkers, selectionBars, getView().getHeight());
	}

}
