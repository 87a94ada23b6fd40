/*
 * Stores MS70 scatter data for the ping range currently visible in the viewer, and regrows the
 * stored ranges for it. The constructor builds a RegrowController on the depth engine's grid and a
 * SchoolSummaryManager, and init must run before use: it initializes the work files, loads the
 * summary and registers a storage option that calls back into this controller. regrow first
 * validates the schools, then runs IntervalSummaryFacade.storeIntervals in a BusyDialog while a
 * timer refreshes a progress label. storeRegrow turns a regrow plan into two session tasks, runs
 * them in one database session, then refreshes the database, work files and exporter.
 */
package no.torteno.promus.lsss.engine.database;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.Timer;

import no.torteno.korona.data.ping.PingRange;
import no.torteno.lsss.LsssContext;
import no.torteno.lsss.database.tables.QualitySetting;
import no.torteno.lsss.gui.storage.StorageService;
import no.torteno.promus.lsss.engine.core.DepthEngine;
import no.torteno.promus.lsss.engine.database.summary.IntervalSummaryFacade;
import no.torteno.promus.lsss.grow.GrowthSession;
import no.torteno.promus.lsss.grow.School;
import no.torteno.tools.Formats;
import no.torteno.tools.ProgressListener;
import no.torteno.tools.database.session.SessionTask;
import no.torteno.tools.progress.ProgressMonitor;
import no.torteno.tools.range.RangeSet;
import no.torteno.tools.timing.ProgressEstimator;
import no.torteno.tools.ui.BusyDialog;
import no.torteno.tools.ui.CompletionFlag;

/**
 * Controller for storing MS70 scatter data for the PROMUS ping range.
 *
 */
public final class PingRangeController {
    private final LsssContext app;
    private final DepthEngine depthEngine;
    private final RegrowController workFiles;
    private final SchoolSummaryManager exporter;
    private final GrowthSession schools;

    public PingRangeController(LsssContext app, DepthEngine depthEngine, GrowthSession schools) {
        this.app = app;
        this.depthEngine = depthEngine;

        // getWorkFiles, getRanges and getRangeTable all return this same instance.
        workFiles = new RegrowController(app, depthEngine.getGrid());
        exporter = new SchoolSummaryManager(app);
        this.schools = schools;
    }

    public void init() {
        workFiles.init();
        exporter.loadSummary();

        // Registering the option here lets the storage service reach confirmRegrow and
        // regrowCurrent through PingRangeSetting once init has run.
        app.getComponents().lookup(StorageService.class).addOption(new PingRangeSetting(this));
    }

    public RegrowController getWorkFiles() {
        return workFiles;
    }

    /** The stored ranges: the work files' records. */
    public RangeTable getRanges() {
        return workFiles;
    }

    /** {@link #getRanges()}. */
    public RangeTable getRangeTable() {
        return workFiles;
    }

    public SchoolSummaryManager getExporter() {
        return exporter;
    }

    /**
     * The percentage is computed in double so integer division doesn't truncate it, e.g. 250 of
     * 1000 pings gives 25.0 %. Each call also updates the estimator's remaining count, so the time
     * text follows the latest progress.
     */
    private static String progressText(ProgressEstimator progress, int total, int done) {
        double percent = 100 * done / (double) total;
        progress.setRemaining(total - done);

        return "<html>Storing MS70 scatter data<br>Loaded "
                + Formats.format("%.1f", percent) + " % of " + total + " pings<br>"
                + progress.getRemainingTimeText();
    }

    /**
     * Uses the storage service's quality setting and the visible ping range, and returns whether
     * the store dialog finished.
     */
    public boolean confirmRegrow() {
        QualitySetting range = app.getComponents().lookup(StorageService.class).getQuality();

        PingRange selected = currentSelection();
        return regrow(selected, range);
    }

    boolean regrow(PingRange selected, QualitySetting range) {
        // When school validation fails, nothing is stored and false is returned.
        if (!checkWorkFiles()) {
            return false;
        }

        IntervalSummaryFacade propagator = new IntervalSummaryFacade(app, selected);
        int pingCount = propagator.getTotalCount();
        ProgressEstimator progress = new ProgressEstimator(pingCount);
        JLabel progressLabel = new JLabel(progressText(progress, pingCount, 0));

        // The Swing timer fires every 1000 ms on the event thread and polls the propagator's count
        // while the store runs in the busy dialog; the label starts at 0 %.
        Timer timer = new Timer(1000, (ActionEvent e) -> {
            progressLabel.setText(progressText(progress, pingCount, propagator.getCount()));
        });
        timer.start();

        CompletionFlag outcome = new BusyDialog(app.getGui().getFrame(),
                progressLabel).runWithProgress(monitor -> propagator.storeIntervals(range, new ProgressMonitor(ProgressListener.noop(), monitor)));
        // Stopped once the dialog returns, so the label gets no more updates for a finished run.
        timer.stop();

        // Schools the propagator reports after storing are sorted by their natural order and
        // listed one per line in the message.
        Set<School> undefined = propagator.getSchools();
        if (!undefined.isEmpty()) {
            StringBuilder altered = new StringBuilder("The work files contain schools with definition outside of the current data.\n"
                    + "Consider regrowing these school to avoid inconsistencies:\n");
            undefined.stream().sorted().forEach(e
                    -> altered.append(e.describeShort(true)).append('\n'));

            app.showMessage(altered.toString());
        }

        return outcome.isDone();
    }

    /**
     * Collects every school without valid parameters and returns the result of validateAll on that
     * list; the list is passed even when empty.
     */
    private boolean checkWorkFiles() {
        List<School> unconfiguredSchools = new ArrayList<>();
        for (School school : schools.getSchools()) {
            if (!school.hasValidParameters()) {
                unconfiguredSchools.add(school);
            }
        }

        return schools.validateAll(unconfiguredSchools);
    }

    /** Stores as the store button does ({@link #confirmRegrow}). */
    public void store() {
        confirmRegrow();
    }

    public void regrowCurrent() {
        PingRange schoolSummary = currentSelection();
        storeRegrow(schoolSummary);
    }

    /**
     * Updates the database with the regrown data of the given school.
     */
    void storeRegrow(PingRange schoolSummary) {
        // The plan comes from the work files for the given range, and its range set decides which
        // summaries the exporter removes.
        RegrowPlan consolidation = getRange(schoolSummary);
        RangeSet<Long> consolidationRange = consolidation.getRange();

        SessionTask recollectors = workFiles.toStatement(consolidation);
        SessionTask eliminators = exporter.removeMatching(consolidationRange);

        // Both tasks share one session, the work file statement first and the removal second.
        app.getDatabase().getSessionRunner().run(e -> {
            recollectors.execute(e);
            eliminators.execute(e);
        });
        app.getDatabase().refresh();

        workFiles.refresh();
        exporter.flushChanges();
    }

    public RegrowPlan getCurrentRange() {
        return getRange(currentSelection());
    }

    public RegrowPlan getRange(PingRange schoolSummary) {
        return workFiles.planRegrow(schoolSummary);
    }

    /**
     * Looks up the school for the current ping range.
     */
    private PingRange currentSelection() {
        // Converts the viewer's visible range through the depth engine's data source.
        PingRange current = depthEngine.getDataSource().toPrombeRange(app.getViewer().getVisibleRange());

        return current;
    }
}
