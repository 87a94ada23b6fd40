package no.torteno.promus.lsss.engine.database.promusreports;

import java.nio.file.Path;
import java.util.List;
import java.util.stream.Stream;

import no.torteno.lsss.database.tables.hibernate.Survey;
import no.torteno.tools.concurrent.CancelToken;
import no.torteno.tools.ProgressListener;

import org.hibernate.StatelessSession;

/**
 * Abstract base for reports made up of report sections.
 */
public abstract class ReportBase {

    /**
     * Set once at construction. Sections built by subclasses get the same PromusReports.
     */
    private final PromusReports context;

    /**
     * Constructs the instance.
     *
     * @param mainClass                the main class
     */
    ReportBase(final PromusReports mainClass) {
        this.context = mainClass;
    }

    PromusReports getContext() {
        return this.context;
    }

    /**
     * Returns the child report sections owned by this report.
     *
     * @return sections
     */
    public abstract Stream<ReportWriter> sections();

    /**
     * Helper: stream a List of children and keep only those that report
     * {@code isEnabled() == true}.
     */
    static <T extends ReportWriter> List<T> selectActive(final List<T> all) {
        // Keeps the input order, and the returned list is unmodifiable.
        return all.stream().filter(ReportWriter::isEnabled).toList();
    }

    /**
     * Returns whether any owned section is enabled.
     *
     * @return true when at least one section is enabled
     */
    boolean hasActive() {
        // Calls sections() anew and stops at the first enabled section. Returns false when there
        // are no sections.
        return sections().anyMatch(ReportWriter::isEnabled);
    }

    /**
     * Run this report against the supplied survey. Concrete subclasses override.
     *
     * @param survey       the survey row
     * @param parentFolder the parent output folder
     * @param s          the open hibernate session
     * @param opt              the options
     * @param progress   the progress monitor
     */
    abstract void writeReport(final Survey survey, final Path parentFolder,
            final StatelessSession s, final CancelToken cancel, final ProgressListener progress);

}
