/*
 * Plugin module that owns two trend charts, one for the omni view and one for the vertical view,
 * each with its own smoothing processor, and supplies their tabbed view through a ViewHolder.
 * Enabling registers one coalescing listener that refreshes both charts on survey model changes,
 * data set changes or a change to either smoothing offset. It also feeds mouseover geographic
 * positions to the omni chart's markers and refreshes once immediately, so the charts show data
 * before any event arrives. Disabling resets both charts to empty data. The chart fields are
 * package-visible for the view and tab listeners.
 */
package no.torteno.school.plot;

import java.util.List;
import java.util.Optional;
import java.util.function.Consumer;

import no.torteno.school.app.SchoolPlugin;
import no.torteno.school.app.services.AppServices;
import no.torteno.school.model.SurveyModel;
import no.torteno.lsss.modules.BaseViewModule;
import no.torteno.lsss.modules.ModuleInfo;
import no.torteno.tools.listening.ListenerRegistry;
import no.torteno.tools.swing.GuiListeners;
import no.torteno.tools.swing.ViewHolder;
import no.privenix.lsss.api.util.GeoPoint;

public final class SchoolPlotModule
		extends BaseViewModule {

	private final ViewHolder<SchoolPlotView> viewHolder;
	final SchoolTrendChart omniPlot;
	final SchoolTrendChart verticalPlot;
	private final AppServices context;

	public SchoolPlotModule(ModuleInfo<SchoolPlugin> info) {
		super(info);
		this.viewHolder = new ViewHolder<>(() -> new SchoolPlotView(this));
		this.context = info.plugin().getServices();
		SurveyModel model = context.getSurveyModel();
		this.omniPlot = new SchoolTrendChart(model.getOmniView(), context.getOmniSmoothing());
		this.verticalPlot = new SchoolTrendChart(model.getVerticalView(), context.getVerticalSmoothing());
	}

	@Override
	protected void onEnable(ListenerRegistry listening) {
		SurveyModel model = context.getSurveyModel();
		listening.add(
				newCoalescingExecListener(this::updatePlots),
				List.of(model.getChangeEvents(),
						model.getDataSet().getDataChanges(),
						context.getOmniSmoothing().offsetSetting,
						context.getVerticalSmoothing().offsetSetting));
		Consumer<Optional<GeoPoint>> mouseover = GuiListeners.coalescingLater(omniPlot::updateMouseover);
		listening.add(getInterpretationSettings().mouseover().geoPos(), mouseover);
		updatePlots();
	}

	@Override
	protected void onDisable() {
		omniPlot.reset();
		verticalPlot.reset();
	}

	@Override
	public ViewHolder<? extends BaseView> getViewHolder() {
		return viewHolder;
	}

	private void updatePlots() {
		omniPlot.refresh();
		verticalPlot.refresh();
	}
}
