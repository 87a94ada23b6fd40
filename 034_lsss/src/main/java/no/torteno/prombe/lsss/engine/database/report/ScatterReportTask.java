/*
 * Runs the provider's category report, which has one item. It builds an accumulator with the
 * survey's categories loaded, opens each selected item with zero for both numeric arguments,
 * prints once and finishes. No scatter data is accumulated here, so items see only the categories
 * and cleared arrays. An IOException is logged at WARNING, and every selected item is closed on
 * every exit path.
 */
package no.torteno.prombe.lsss.engine.database.report;

import java.io.IOException;
import java.nio.file.Path;
import java.util.List;
import java.util.logging.Level;
import java.util.stream.Stream;

import no.torteno.lsss.database.tables.hibernate.Survey;
import no.torteno.tools.logging.Log;
import no.torteno.tools.ProgressListener;
import no.torteno.tools.concurrent.CancelToken;

import org.hibernate.StatelessSession;

final class ScatterReportTask extends ReportTask {

    private final List<ReportItem> items = List.of(
            new CategoryItem(getReport())
    );

    ScatterReportTask(PrombeReportProvider report) {
        super(report);
    }

    @Override
    Stream<ReportItem> streamItems() {
        return items.stream();
    }

    @Override
    void run(Survey cruise, Path dir, StatelessSession session, CancelToken jobAgent, ProgressListener listener) {
        List<ReportItem> activeItems = filterEnabled(items);
        try {
            ScatterAccumulator ac = new ScatterAccumulator(cruise);
            // Categories must be loaded before the items are opened, since they read them from the
            // accumulator.
            getReport().loadCategories(session, ac);

            // Both values passed to open stay zero; nothing in this task counts observations or
            // data rows.
            int numObs = 0;
            int dataCount = 0;
            for (ReportItem item : activeItems) {
                item.open(dir, ac, numObs, dataCount);
            }
            for (ReportItem item : activeItems) {
                item.print(ac);
            }
            for (ReportItem item : activeItems) {
                item.finish(ac);
            }
        } catch (IOException ex) {
            Log.LOGGER.log(Level.WARNING, "Error", ex);
        } finally {
            // Items are closed here only, including after an IOException or a runtime exception.
            activeItems.forEach(ReportItem::close);
        }
    }

}
