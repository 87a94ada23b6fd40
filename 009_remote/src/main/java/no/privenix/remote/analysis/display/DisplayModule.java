/*
 * Shows the current CSV output of every BaseAnalysisModule in the same module container, one tab
 * per module, in a lazily created panel. On reset it rebuilds the tabs to match the module list.
 * While pings arrive it re-renders all module texts at most about once a second, and refreshView
 * forces a refresh on demand.
 */
package no.privenix.remote.analysis.display;

import java.util.List;
import java.util.stream.Collectors;

import javax.swing.JComponent;

import no.torteno.korona.computation.SimplePingModule;
import no.torteno.korona.computation.ViewModule;
import no.torteno.korona.data.ping.Ping;
import no.torteno.tools.ui.LazyView;
import no.privenix.remote.analysis.BaseAnalysisModule;

public class DisplayModule extends SimplePingModule implements ViewModule {
    private final LazyView<ResultTabPanel> tabs =
            new LazyView<>(ResultTabPanel::new);
    private long lastUpdateMillis;

    @Override
    protected void reset() {
        List<BaseAnalysisModule> modules = getModuleContainer().getModules(
                BaseAnalysisModule.class);
        tabs.accessLater((panel) ->
                panel.showResults(modules)
        );
        // Zero makes the first ping after a reset trigger a refresh.
        lastUpdateMillis = 0L;
    }

    @Override
    protected void processPing(Ping ping) {
        long now = System.currentTimeMillis();
        // For example, with lastUpdateMillis at 5000, a ping at 5800 is skipped and a ping at 6001
        // refreshes. The clock reading is stored only when a refresh runs.
        if (now > lastUpdateMillis + 1000L) {
            refreshTabs();
            lastUpdateMillis = now;
        }
    }

    @Override
    public void refreshView() {
        refreshTabs();
    }

    private void refreshTabs() {
        List<BaseAnalysisModule> modules = getModuleContainer().getModules(
                BaseAnalysisModule.class);
        // Rendering runs here, before accessLater, so only the finished strings are passed to the
        // panel.
        List<String> results = modules.stream()
                .map(BaseAnalysisModule::renderToString)
                .collect(Collectors.toList());
        // results keeps the order of modules, which setTexts relies on to match texts to tabs by
        // index.
        tabs.accessLater((panel) -> panel.setTexts(results));
    }

    @Override
    public JComponent getComponent() {
        return tabs.getComponent();
    }
}
