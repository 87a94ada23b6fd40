package no.torteno.prombe.lsss.engine.database.report;

import java.nio.file.Path;
import java.util.List;
import java.util.stream.Stream;

import no.torteno.lsss.database.tables.hibernate.Survey;
import no.torteno.tools.common.TaskContext;
import no.torteno.tools.swing.ProgressReporter;

import org.hibernate.StatelessSession;

/** Part of summary output collected under a heading. */
public abstract class ReportSection {
    private final PrombeReports report;

    ReportSection(PrombeReports report) {
        this.report = report;
    }

    PrombeReports getReport() {
        return report;
    }

    /** Enumerates all items grouped in this section. */
    public abstract Stream<ReportItem> getItems();

    /** Filters enabled items from a list.
     * @param <T> type of list
     * @param items List of items
     * @return Enabled items in the list
     */
    static <T extends ReportItem> List<T> filterEnabled(List<T> items) {
        // The returned list cannot be modified.
        return items.stream().filter(ReportItem::isEnabled).toList();
    }

    /** Determine if this section has any items which should be generated.
     * @return true if at least one item in the section is enabled; otherwise false. */
    boolean hasEnabledItems() {
        // Calls getItems on every use, so subclasses must return a new stream each time.
        return getItems().anyMatch(ReportItem::isEnabled);
    }

    /** Exports the enabled items to the specified directory. */
    abstract void exportData(Survey survey, Path directory,
                             StatelessSession session, ProgressReporter progress,
                             TaskContext panel);
}
