/*
 * Runs two trend charts: one on the navigator with the omni grow parameters, and one on playback
 * with the vertical parameters. bind reloads both on header events, cache changes or a change to
 * either threshold, while selection events reach only the omni chart.
 */
package no.torteno.trend;

import no.torteno.lsss.view.View;
import no.torteno.echo.view.ViewContext;
import no.torteno.profos.feature.ProfosPlugin;
import no.torteno.profos.data.ProfosModule;
import no.torteno.profos.playback.Viewer;
import no.torteno.tools.event.Binder;
import no.torteno.tools.event.EventHandler;
import no.torteno.tools.event.EventSource;
import no.torteno.tools.swing.LazyComponent;
import no.torteno.tools.swing.Listeners;

/** Trend results. */
public class TrendView extends View {
	/**
	 * The supplier runs only on first use, after the constructor has assigned both charts that
	 * TrendTabs reads.
	 */
	private final LazyComponent<TrendTabs> panels = new LazyComponent<>(() -> new TrendTabs(this));
	/** Trend from the omni display. */
	final TrendChart omniChart;

	/** Trend from the vertical display. */
	final TrendChart verticalChart;

	public TrendView(final ViewContext parent) {
		super(parent);

		final ProfosModule model = getPlugin(ProfosPlugin.class).getFeatureService();
		final Viewer viewer = model.getViewer();
		omniChart = new TrendChart(viewer.getNavigator(), model.getOmniGrowParameters());
		verticalChart = new TrendChart(viewer.getPlayback(), model.getVerticalGrowParameters());
	}

	@Override
	protected void bind(final Binder binder) {
		final ProfosModule model = getPlugin(ProfosPlugin.class).getFeatureService();
		final Viewer viewer = model.getViewer();
		binder.bind(callback(this::recomputeAll),
			viewer.getHeaderEvents(),
			(EventSource) viewer.getCache().getChanges(),
			model.getOmniGrowParameters().threshold.changes(),
			model.getVerticalGrowParameters().threshold.changes());

		final EventHandler selectionHandler = Listeners.wrap(omniChart::onSelected);
		binder.bind(getContext().getSelection(), selectionHandler);
	}

	@Override
	protected LazyComponent<TrendTabs> getPanels() {
		return panels;
	}

	/**
	 * Reloads both charts from their data, while refreshCharts below empties both without reading
	 * any data.
	 */
	@Override
	protected void resetCharts() {
		recomputeAll();
	}

	@Override
	protected void refreshCharts() {
		omniChart.reset();
		verticalChart.reset();
	}

	private void recomputeAll() {
		omniChart.reload();
		verticalChart.reload();
	}
}
