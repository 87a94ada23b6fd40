/*
 * Ties the scatter storage of the PROMBE ping range to the LSSS database and GUI. The controller
 * builds one ScatterLoader over the engine's data set and one PingRangeState that calls back into
 * it, and initialize must run before use so the loader is set up and a PingRangeOption is
 * registered with the StorageService. Every store, merge and delete works on getSelectedSegment,
 * the pings of the echogram's visible range. Storing goes through the loader's store task on the
 * database executor. Deleting goes through a database session runner. Both end by resetting the
 * loader.
 */
package no.torteno.prombe.lsss.engine.database;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.Timer;

import no.torteno.korona.data.ping.PingRange;
import no.torteno.lsss.LsssContext;
import no.torteno.lsss.database.tables.DataTable;
import no.torteno.lsss.gui.storage.StorageService;
import no.torteno.prombe.lsss.engine.core.EngineSession;
import no.torteno.prombe.lsss.engine.database.tables.hibernate.Scatter2D;
import no.torteno.prombe.lsss.engine.database.tables.hibernate.ScatterData2D;
import no.torteno.prombe.lsss.engine.database.tables.hibernate.ScatterObject2D;
import no.torteno.prombe.lsss.engine.database.workfile.WorkFileImporter;
import no.torteno.tools.MathUtils;
import no.torteno.tools.database.session.SessionTask;
import no.torteno.tools.progress.ProgressMonitor;
import no.torteno.tools.ProgressListener;
import no.torteno.tools.ui.BusyDialog;
import no.torteno.tools.ui.CompletionFlag;
import no.torteno.tools.ui.ProgressTask;
import no.torteno.tools.timing.ProgressEstimator;

/**
 * This class encapsulates the acoustic ping ranges.
 * <p>
 * It stores the scatter data of the selected ping range in the database
 * tables. Here the work files are merged into the database.
 */
public final class PingRangeController
{
    private final LsssContext lsssSession;
    private final EngineSession engineSession;
    /**
     * The same loader serves storing, finding stored rows, and the loads that PingRangeState
     * requests through loadScatterData.
     */
    private final ScatterLoader loader;
    /**
     * The state object is given this controller so that its setters can ask for the selected
     * segment and load data through it.
     */
    private final PingRangeState state;

    public PingRangeController(LsssContext lsssSession, EngineSession engineSession)
    {
        this.lsssSession = lsssSession;
        this.engineSession = engineSession;
        this.loader = new ScatterLoader(lsssSession, engineSession.getDataSet());
        this.state = new PingRangeState(lsssSession, this);
    }

    /**
     * Must be called once after construction, because the constructor neither initializes the
     * loader nor registers the storage option.
     */
    public void initialize()
    {
        loader.initialize();
        StorageService db = lsssSession.getComponents().lookup(StorageService.class);
        db.addOption(new PingRangeOption(this));
    }

    public ScatterLoader getLoader()
    {
        return loader;
    }

    public PingRangeState getState()
    {
        return state;
    }

    /**
     * Reports progress against the work file's ping count and updates the estimator's remaining
     * count as a side effect. For example, n = 200 and loaded = 50 give 25.0 % with 150 pings
     * remaining. The HTML line breaks let the JLabel show three lines.
     */
    private static String progressText(ProgressEstimator progress, int n, int loaded)
    {
        double percent = (100 * loaded) / (double) n;
        progress.setRemaining(n - loaded);
        return "<html>Storing MS70 scatter data<br>" +
                "Loaded " + MathUtils.format("%.1f", percent) + " % of " + n + " pings<br>" +
                progress.getRemainingTimeText();
    }
    
    /**
     * Despite the name, this runs the full work-file merge for the selected segment into the
     * storage service's target table, showing a busy dialog while it does so. It returns whether
     * that merge task completed.
     */
    public boolean hasStoredData()
    {
        DataTable table = lsssSession.getComponents().lookup(StorageService.class).getTargetTable();
        return mergeWorkFiles(getSelectedSegment(), table);
    }
    
    /**
     * Imports the work files of the given range into the table. A once-per-second timer keeps the
     * dialog label current while the import runs. Afterwards, any schools that lie outside the
     * current data are reported in a message box.
     */
    boolean mergeWorkFiles(PingRange survey, DataTable table)
    {
        WorkFileImporter worker = new WorkFileImporter(lsssSession, survey);
        final int n = worker.getPingCount();
        ProgressEstimator progress = new ProgressEstimator(n);

        JLabel label = new JLabel(progressText(progress, n, 0));
        // A Swing timer fires on the event thread every 1000 ms and rereads the worker's processed
        // count, so the label advances while the import runs inside runWithProgress.
        Timer timer = new Timer(1000, e ->
        {
            label.setText(progressText(progress, n, worker.getProcessedCount()));
        });
        timer.start();

        BusyDialog task = new BusyDialog(lsssSession.getGui().getFrame(), label);
        CompletionFlag result = task.runWithProgress((ProgressTask) monitor -> worker.importInto(table, new ProgressMonitor(ProgressListener.noop(), monitor)));
        // Stopping the timer here means the label is no longer refreshed once runWithProgress has
        // returned.
        timer.stop();

        Set overflow = worker.getOutsideSchools();
        // The dialog appears only when the importer found schools whose definition lies outside
        // the current data. An empty set shows nothing.
        if (!overflow.isEmpty())
        {
            StringBuilder message = new StringBuilder();
            message.append("The work files contain schools with definition outside of the current data.\n")
                    .append("Consider regrowing these school to avoid inconsistencies:\n");
            overflow.stream().sorted(no.torteno.prombe.lsss.engine.schools.SchoolCollection.comparator()).forEach(s -> {
            });
            JOptionPane.showMessageDialog(lsssSession.getGui().getFrame(), message.toString());
        }
        return result.isDone();
    }

    public void reload()
    {
        storeScatterData(getSelectedSegment());
    }

    /**
     * Loads the range's scatter data through the loader and wraps it in a store task. The task is
     * submitted to the database executor and the executor is flushed before the loader is reset.
     */
    void storeScatterData(PingRange survey)
    {
        ScatterData plan = loadScatterData(survey);
        SessionTask task = loader.createStoreTask(plan);
        lsssSession.getDatabase().getExecutor().submit((SessionTask) session -> task.execute(session));
        lsssSession.getDatabase().getExecutor().flush();
        loader.reset();
    }

    /**
     * Stores the selected segment's complete unstored intervals.
     */
    public void storeSchools()
    {
        // Works on the selected segment through the same path as reload.
        reload();
    }

    /**
     * The stored scatter rows whose time span meets the scope's.
     */
    public List<Scatter2D> findStored(PingRange scope)
    {
        // The range bounds become epoch milliseconds so they can be compared with the row times
        // that ScatterUtils computes.
        long start = scope.lower.getInstant().toEpochMilli();
        long end = scope.upper.getInstant().toEpochMilli();
        List<Scatter2D> stored = new ArrayList<>();
        // Rows from every habitat group are scanned. A row is kept when its span overlaps the
        // scope, and touching ends count. For example, a row from 100 to 200 ms matches a scope
        // from 200 to 300 ms because 100 <= 300 and 200 >= 200.
        loader.getScatters().getByHabitat().values().forEach(rows -> rows.stream()
                .filter(row -> ScatterUtils.startOf(row) <= end && ScatterUtils.endOf(row) >= start)
                .forEach(stored::add));
        return stored;
    }

    /**
     * Deletes the stored scatter of the selected segment: its scatter rows with their cell values, then
     * the scatter objects left without rows.
     */
    public void deleteSchools()
    {
        List<Scatter2D> stored = findStored(getSelectedSegment());
        // Nothing happens when no stored rows overlap the segment or when there is no database.
        if (stored.isEmpty() || lsssSession.getDatabase() == null)
            return;
        // All deletions and count queries run in one session from the runner.
        lsssSession.getDatabase().getSessionRunner().run(session -> {
            for (Scatter2D row : stored)
            {
                var pk = row.getCompId();
                // The cell values are bulk-deleted first by matching all seven parts of the row's
                // composite id. This happens before the row itself is removed.
                session.createQuery("delete from " + ScatterData2D.class.getName() + " d where d.compId.nation = :n"
                        + " and d.compId.platform = :p and d.compId.survey = :s and d.compId.type2D = :t"
                        + " and d.compId.object2D = :o and d.compId.observationDate = :date"
                        + " and d.compId.observationTime = :time")
                        .setParameter("n", pk.getNation()).setParameter("p", pk.getPlatform())
                        .setParameter("s", pk.getSurvey()).setParameter("t", pk.getType2D())
                        .setParameter("o", pk.getObject2D()).setParameter("date", pk.getObservationDate())
                        .setParameter("time", pk.getObservationTime()).executeUpdate();
                // The row is reloaded by its key in this session, because session.delete needs an
                // instance that the session manages.
                session.delete(session.get(Scatter2D.class, pk));
            }
            // Flushing pushes the row deletions to the database so the count queries below see
            // them.
            session.flush();
            for (Scatter2D row : stored)
            {
                var pk = row.getCompId();
                // The count matches only the five key parts that identify the scatter object
                // (nation, platform, survey, type2D, object2D) and ignores date and time. It
                // therefore counts all remaining rows of the same object.
                Long left = session.createQuery("select count(*) from " + Scatter2D.class.getName()
                        + " r where r.compId.nation = :n and r.compId.platform = :p and r.compId.survey = :s"
                        + " and r.compId.type2D = :t and r.compId.object2D = :o", Long.class)
                        .setParameter("n", pk.getNation()).setParameter("p", pk.getPlatform())
                        .setParameter("s", pk.getSurvey()).setParameter("t", pk.getType2D())
                        .setParameter("o", pk.getObject2D()).uniqueResult();
                // The object is removed only when none of its rows are left. An object that still
                // has rows outside the segment is kept.
                if (left == 0)
                {
                    session.createQuery("delete from " + ScatterObject2D.class.getName() + " o where o.compId.nation = :n"
                            + " and o.compId.platform = :p and o.compId.survey = :s and o.compId.type2D = :t"
                            + " and o.compId.object2D = :o")
                            .setParameter("n", pk.getNation()).setParameter("p", pk.getPlatform())
                            .setParameter("s", pk.getSurvey()).setParameter("t", pk.getType2D())
                            .setParameter("o", pk.getObject2D()).executeUpdate();
                }
            }
        });
        // The loader is reset after the session work, as it is after storing.
        loader.reset();
    }

    public ScatterData loadScatterData(PingRange survey)
    {
        return loader.load(survey);
    }

    /**
     * The visible range is mapped to PROMBE pings through the engine timeline, so the segment
     * follows whatever the viewer currently shows.
     */
    public PingRange getSelectedSegment()
    {
        // The PROMBE pings of the echogram's visible range.
        return engineSession.getTimeline().toPrombeRange(lsssSession.getViewer().getVisibleRange());
    }
}
