/*
 * Base for a report task that owns a fixed set of report items. The provider runs a task only when
 * hasEnabledItems finds a selected item, and then calls run with a session and an output
 * directory; subclasses build their output from their selected items.
 */
package no.torteno.prombe.lsss.engine.database.report;

import java.nio.file.Path;
import java.util.List;
import java.util.stream.Stream;

import no.torteno.lsss.database.tables.hibernate.Survey;
import no.torteno.tools.ProgressListener;
import no.torteno.tools.concurrent.CancelToken;

import org.hibernate.StatelessSession;

abstract class ReportTask {

    private final PrombeReportProvider report;

    ReportTask(PrombeReportProvider report) {
        this.report = report;
    }

    PrombeReportProvider getReport() {
        return report;
    }

    abstract Stream<ReportItem> streamItems();

    /**
     * Returns only the selected items, in list order, as a snapshot; selection changes made
     * afterwards do not affect the returned list.
     */
    static <T extends ReportItem> List<T> filterEnabled(List<T> items) {
        return items.stream().filter(ReportItem::isSelected).toList();
    }

    boolean hasEnabledItems() {
        return streamItems().anyMatch(ReportItem::isSelected);
    }

    abstract void run(Survey cruise, Path dir, StatelessSession session, CancelToken jobAgent, ProgressListener listener);
}
