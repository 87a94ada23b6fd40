package no.privenix.remote.analysis.display;

import java.util.List;
import java.util.stream.Collectors;

import javax.swing.JComponent;

import no.torteno.korona.computation.X;
import no.torteno.korona.computation.Y;
import no.torteno.korona.data.e.h;
import no.torteno.tools.r.aA;
import no.privenix.remote.analysis.BaseAnalysisModule;

/**
 * Shows the rendered CSV of each BaseAnalysisModule in its own tab, refreshed as pings arrive.
 */
public class DisplayModule extends X implements Y {
    private final aA<ResultTabPanel> tabs =
            new aA<>(ResultTabPanel::new);
    private long lastUpdateMillis;

    /**
     * Rebuilds the tabs to match the current module list, then zeroes the timestamp so the next
     * ping refreshes at once.
     */
    @Override
    protected void B() {
        List<BaseAnalysisModule> utilities = r().b(
                BaseAnalysisModule.class);
        tabs.a((aTab) ->
                aTab.showResults(utilities)
        );
        lastUpdateMillis = 0L;
    }

    @Override
    protected void a(h ping) {
        long now = System.currentTimeMillis();
        // Refreshes at most once per 1000 ms of wall-clock time, since each refresh renders every
        // module's full output.
        if (now > lastUpdateMillis + 1000L) {
            refreshTabs();
            lastUpdateMillis = now;
        }
    }

    @Override
    public void d() {
        refreshTabs();
    }

    private void refreshTabs() {
        List<BaseAnalysisModule> utilities = r().b(
                BaseAnalysisModule.class);
        List<String> results = utilities.stream()
                .map(BaseAnalysisModule::renderToString)
                .collect(Collectors.toList());
        // results keeps the order of utilities, which setTexts relies on to match texts to tabs by
        // index.
        tabs.a((aTab) -> aTab.setTexts(results));
    }

    @Override
    public JComponent b() {
        return tabs.d();
    }
}
