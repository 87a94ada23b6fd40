/*
 * Drives the storing and deleting of scatter data for ping ranges, using one ping-data loader and
 * one scatter manager created at construction. Storing first grows schools that lack results, then
 * runs a PingLoader inside a progress task while a Swing timer refreshes the label. Deleting
 * removes both the ping data and the time-ranged scatter data in one database transaction and then
 * refreshes the caches. The current range is always resolved from the session configuration at the
 * viewer's current time.
 */
package no.torteno.promus.lsss.scatter;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.Timer;

import no.torteno.korona.data.ping.PingRange;
import no.torteno.lsss.LsssApplication;
import no.torteno.promus.lsss.scatter.cache.ScatterIndex;
import no.torteno.promus.lsss.scatter.cache.ScatterLoader;
import no.torteno.promus.lsss.session.SessionController;
import no.torteno.promus.lsss.school.School;
import no.torteno.promus.lsss.school.SchoolManager;
import no.torteno.tools.Formatter;
import no.torteno.tools.ProgressCounter;
import no.torteno.tools.database.actions.DbAction;
import no.torteno.tools.query.Query;
import no.torteno.tools.tasks.ProgressTask;
import no.torteno.tools.tasks.TaskBody;
import no.torteno.tools.tasks.TaskResult;

import org.hibernate.Session;

public class ScatterStorer
{

    private final LsssApplication context;
    private final ScatterLoader pingStore;
    private final ScatterManager writer;
    private final SessionController session;
    private final SchoolManager schools;

    /**
     * The loader is bound to the session's timeline when it is constructed.
     */
    public ScatterStorer(LsssApplication context, SessionController session, SchoolManager scl)
    {
        this.context = context;
        pingStore = new ScatterLoader(context, session.getTimeline());
        writer = new ScatterManager(context);
        this.session = session;
        this.schools = scl;
    }

    /**
     * Reloads the summaries of both the ping store and the writer.
     */
    public void flushStore()
    {
        pingStore.loadSummary();
        writer.loadSummary();
    }

    public ScatterLoader getPingStore()
    {
        return pingStore;
    }

    public ScatterManager getWriter()
    {
        return writer;
    }

    /**
     * Also updates the counter's remaining count. For a total of 200 and 50 loaded pings, it shows
     * 25.0 % and sets 150 remaining.
     */
    private static String buildProgressText(ProgressCounter counter, int total, int pingCount)
    {
        double percentLoaded = 100 * pingCount / (double) total;
        counter.setRemaining(total - pingCount);
        return "<html>Storing MS70 scatter data<br>Loaded " + Formatter.format("%.1f", percentLoaded) + " % of " + total + " pings<br>" + counter.getRemainingTime();
    }

    public boolean storeCurrentSurvey(float nearest)
    {
        return storeSurvey(getCurrentSurvey(), nearest);
    }

    /**
     * Returns false without loading anything when the schools cannot be grown. Otherwise the
     * result is the task's success flag, and the schools-outside-data dialog does not affect it.
     */
    public boolean storeSurvey(PingRange r, float threshold)
    {
        if (!hasValidSchools())
        {
            return false;
        }
        PingLoader loader = new PingLoader(context, r, threshold);
        int total = loader.countPings();
        ProgressCounter counter = new ProgressCounter(total);
        JLabel progress = new JLabel(buildProgressText(counter, total, 0));
        // The timer fires every 1000 ms on the Swing thread and polls the loader's sample count,
        // so the label keeps moving while the task runs.
        Timer t = new Timer(1000, e -> progress.setText(buildProgressText(counter, total, loader.getTotalPings()))
        );
        t.start();
        TaskResult status = new ProgressTask(context.getGui().getFrame(), progress).run((TaskBody) p -> loader.process(p, pingStore, writer));
        // Stopping the timer after the task returns prevents further label updates once loading
        // ends.
        t.stop();

        // Schools the builder rejected are only reported in a dialog, not removed.
        Set<School> outsideScls = loader.getSchools();
        if (!outsideScls.isEmpty())
        {
            StringBuilder message = new StringBuilder("The work files contain schools with definition outside of the current data.\nConsider regrowing these school to avoid inconsistencies:\n");
            for (School s : outsideScls)
            {
                message.append(s.describe(true)).append('\n');
            }

            JOptionPane.showMessageDialog(context.getGui().getFrame(), message.toString());
        }
        return status.succeeded();
    }

    private boolean hasValidSchools()
    {
        // Grow every school that has no results yet
        List<School> requiredSchools = new ArrayList<>();
        for (School s : schools.getSchools())
        {
            if (!s.hasResults())
            {
                requiredSchools.add(s);
            }
        }
        // The result is whatever growSchools reports; if every school already has results, it is
        // asked to grow an empty list.
        return schools.growSchools(requiredSchools);
    }

    public void storeCurrent()
    {
        writeSurvey(getCurrentSurvey());
    }

    /**
     * Both delete actions are prepared before the transaction opens, so the index and its time
     * query are resolved outside it.
     */
    public void writeSurvey(PingRange pingRange)
    {
        ScatterIndex working = getStoreFor(pingRange);
        Query time = working.getRange();
        DbAction deletePings = pingStore.prepareDelete(working);
        DbAction deleteKorona = writer.prepareDeleteByTime(time);

        // The ping deletion runs before the time-based deletion, and both run inside the same
        // transaction.
        context.getDatabase().getTransactions().execute((Session t) ->
        {
            deletePings.execute(t);
            deleteKorona.execute(t);
        }
        );
        // The transactions, the ping store and the writer's change tracking are refreshed only
        // after the transaction has executed, so the caches reflect the deleted state.
        context.getDatabase().getTransactions().refresh();
        pingStore.refresh();
        writer.resetChanges();
    }

    public ScatterIndex getCurrentStore()
    {
        return getStoreFor(getCurrentSurvey());
    }

    public ScatterIndex getStoreFor(PingRange event)
    {
        return pingStore.getPelagicIndexAt(event);
    }

    private PingRange getCurrentSurvey()
    {
        return session.getConfig().getRangeAt(context.getViewer().getCurrentTime());
    }

}
