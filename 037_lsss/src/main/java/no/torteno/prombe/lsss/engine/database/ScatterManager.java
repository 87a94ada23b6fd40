/*
 * Ties Prombe scatter storage to the application. load initializes the ScatterFactory and
 * registers a storage option, which is the route to hasLoadedData and reload. hasLoadedData runs a
 * PingScanner over the current view range inside a progress dialog. Meanwhile a Swing timer
 * refreshes the label once a second from the scanner's stored count, and afterwards the user is
 * warned about schools outside the data. storeScatters builds a scatter index for a range, writes
 * it through the database work queue and refreshes the factory.
 */
package no.torteno.prombe.lsss.engine.database;

import java.awt.event.ActionEvent;
import java.util.Set;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.Timer;

import no.torteno.korona.data.ping.PingInterval;
import no.torteno.lsss.Application;
import no.torteno.lsss.storage.options.StorageOptions;
import no.torteno.prombe.lsss.engine.schools.School;
import no.torteno.prombe.lsss.engine.context.EngineState;
import no.torteno.tools.TimeEstimator;
import no.torteno.tools.Utils;
import no.torteno.tools.database.work.SessionWork;
import no.torteno.tools.progress.ProgressDialog;
import no.torteno.tools.progress.ProgressResult;
import no.torteno.tools.tasks.TaskMonitor;

import org.hibernate.Session;

/**
 * Manages scatter data in a survey, including storing data to the database.
 */
public class ScatterManager {

    private final Application application;
    private final EngineState settings;
    private final ScatterFactory scatterFactory;
    private final ScatterModel model;

    public ScatterManager(Application application, EngineState settings) {
        this.application = application;
        this.settings = settings;
        this.scatterFactory = new ScatterFactory(application, settings.getDataSet());
        // The model receives this manager so it can ask for the current range and for new indexes.
        this.model = new ScatterModel(application, this);
    }

    public void load() {
        // Initializes the factory, then registers a ScatterRangeOption whose hasData and reload
        // call back into this manager.
        scatterFactory.initialize();
        ((StorageOptions) application.getServices().get(StorageOptions.class)).addOption(new ScatterRangeOption(this));
    }

    public EngineState getSettings() {
        return settings;
    }

    public ScatterFactory getScatterFactory() {
        return scatterFactory;
    }

    public ScatterModel getModel() {
        return model;
    }

    public boolean hasLoadedData() {
        // The storage margin from StorageOptions becomes the resolution argument of
        // PingScanner.store.
        float pingMargin = ((StorageOptions) application.getServices().get(StorageOptions.class)).getMargin();
        PingInterval pingRange = currentRange();
        return loadWithProgress(pingRange, pingMargin);
    }

    boolean loadWithProgress(PingInterval pingRange, float pingMargin) {
        PingScanner dataHandler = new PingScanner(application, pingRange);
        int totalTasks = dataHandler.countPings();
        TimeEstimator timer = new TimeEstimator(totalTasks);
        JLabel label = new JLabel(progressText(timer, totalTasks, 0));
        // The timer fires on the Swing event thread every 1000 ms and reads the stored count while
        // store is still running in the dialog's task.
        Timer updateTimer = new Timer(1000, (ActionEvent e) -> {
            int finished = dataHandler.getStoredCount();
            label.setText(progressText(timer, totalTasks, finished));
        });
        updateTimer.start();
        ProgressResult progress
                = new ProgressDialog(application.getGui().getMainFrame(), label)
                        .run((TaskMonitor monitor) -> {
                            dataHandler.store(monitor, scatterFactory, pingMargin);
                        });
        // Stopped once run returns, so the label gets no further updates after the result is
        // known.
        updateTimer.stop();
        // Read after processing, so the set holds what the scanner found during store.
        Set<School> outsideSchools = dataHandler.getOutsideSchools();
        if (!outsideSchools.isEmpty()) {
            StringBuilder message = new StringBuilder();
            message.append("The work files contain schools with definition outside of the current data.\n");
            message.append("Consider regrowing these school to avoid inconsistencies:\n");
            for (School missingSchool : outsideSchools) {
            }
            JOptionPane.showMessageDialog(application.getGui().getMainFrame(), message.toString());
        }
        return progress.isCompleted();
    }

    private static String progressText(TimeEstimator timer, int totalTasks, int finished) {
        // Example: 250 of 1000 pings gives 25.0 %. With a zero total, the double division yields
        // NaN. The call also updates the estimator's remaining count as a side effect.
        double percentFinished = (double) (100 * finished) / totalTasks;
        timer.setRemaining(totalTasks - finished);
        return "<html>Storing MS70 scatter data"
                + "<br>Loaded " + Utils.format("%.1f", percentFinished) + " % of " + totalTasks + " pings"
                + "<br>" + timer.getRemainingTime();
    }

    public void reload() {
        storeScatters(currentRange());
    }

    /**
     * Write the scatter index of the given range to the database.
     */
    void storeScatters(PingInterval viewRange) {
        ScatterIndex newCache = buildIndex(viewRange);
        final SessionWork scatterWriter = scatterFactory.createWriter(newCache);
        // The work queue runs the writer, captured from the new index, inside a database session.
        application.getDatabase().getWorkQueue().submit((Session session) -> {
            scatterWriter.execute(session);
        });
        application.getDatabase().getWorkQueue().flush();
        scatterFactory.refresh();
    }

    public ScatterIndex buildIndex(PingInterval range) {
        return scatterFactory.buildIndex(range);
    }

    public PingInterval currentRange() {
        // Converts the view's ping range through the engine's ping source into a PingInterval.
        return settings.getPingSource().toInterval(application.getView().getPingRange());
    }

}
