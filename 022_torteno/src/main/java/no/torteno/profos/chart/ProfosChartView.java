/*
 * Builds two profile charts and shows them in lazily created tabs: one for the omni scene with the
 * grow parameters, one for the vertical view with the vertical grow parameters. Once bindings are
 * registered, both trends are recomputed whenever the active layer, the transducer settings or
 * either adaptive threshold changes. Omni ping selections move the omni chart's markers. Disposal
 * resets both charts to empty trends.
 */
package no.torteno.profos.chart;

import java.util.Optional;
import java.util.function.Consumer;

import javax.swing.SwingUtilities;

import no.torteno.profos.plugin.ProfosPlugin;
import no.torteno.profos.core.ProfosSession;
import no.torteno.playback.PlaybackModel;
import no.torteno.lsss.echogram.OverlayContext;
import no.torteno.lsss.gui.ModulePanel;
import no.torteno.lsss.gui.PanelModule;
import no.torteno.tools.event.ListenerRegistry;
import no.torteno.tools.geo.GeoPoint;
import no.torteno.tools.ui.LazyView;

/**
 * Plug-in view with profile charts for the omni and the vertical display.
 */
public final class ProfosChartView extends PanelModule {

    private final LazyView<ChartTabs> panelSupplier = new LazyView<>(
            () -> new ChartTabs(this));
    private final ProfosSession profosContext;

    final ProfileChart omniChart;
    final ProfileChart verticalChart;

    public ProfosChartView(OverlayContext<ProfosPlugin> plugin) {
        super(plugin);
        profosContext = plugin.getPlugin().getProfosData();
        PlaybackModel playback = profosContext.getPlayback();
        omniChart = new ProfileChart(playback.getOmniScene(),
                profosContext.getGrowParameters());
        verticalChart = new ProfileChart(playback.getVerticalView(),
                profosContext.getVerticalGrowParameters());
    }

    @Override
    protected void registerBindings(ListenerRegistry registrar) {
        PlaybackModel playback = this.profosContext.getPlayback();
        // One handler serves all four sources, so any change recomputes both charts, not just the
        // one whose threshold moved.
        registrar.register(this::refreshCharts,
                playback.getActiveLayerChanges(),
                playback.getTransducerSettings().getSettings(),
                profosContext.getGrowParameters().adaptiveThreshold,
                profosContext.getVerticalGrowParameters().adaptiveThreshold);

        // Selections are forwarded with invokeLater, so the omni markers change on the Swing event
        // thread whatever thread fires the listener.
        Consumer<Optional<GeoPoint>> handler = selection -> SwingUtilities
                .invokeLater(() -> omniChart.showSelection(selection));
        playback.getOmniScene().selectedPing().addListener(handler);

        // Called once directly, so the charts show the current ping without waiting for a first
        // change event.
        refreshCharts();
    }

    @Override
    protected void onDispose() {
        // Each reset installs an empty overlay, which clears the three datasets of that chart's
        // plot.
        omniChart.resetTrend();
        verticalChart.resetTrend();
    }

    @Override
    public LazyView<? extends ModulePanel> getPanels() {
        return panelSupplier;
    }

    private void refreshCharts() {
        omniChart.recomputeTrend();
        verticalChart.recomputeTrend();
    }

}
