/*
 * Connects the scatter data table and the school object store to the application's table service,
 * and runs the long school update over a grid of settings behind a progress dialog. initialize
 * must run first: it loads both stores and registers a listener with the table service. store
 * checks the work files, then lets the grid manager update schools in a progress dialog while a
 * one-second timer refreshes the label, and afterwards warns about schools defined outside the
 * current data. regrow deletes the selection's scatter entry and its cached school objects in one
 * transaction, then resets both in-memory stores.
 */
package no.torteno.promus.lsss.engine.database;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.Timer;

import no.torteno.korona.data.selection.Selection;
import no.torteno.lsss.LsssApplication;
import no.torteno.lsss.core.table.TableService;
import no.torteno.lsss.database.tables.DataTable;
import no.torteno.promus.lsss.PromusApplication;
import no.torteno.promus.lsss.engine.database.grid.SchoolGridManager;
import no.torteno.promus.lsss.engine.core.SessionController;
import no.torteno.promus.lsss.school.work.SchoolWork;
import no.torteno.promus.lsss.school.work.WorkFiles;
import no.torteno.tools.TextFormat;
import no.torteno.tools.database.action.DatabaseAction;
import no.torteno.tools.dialog.ProgressDialog;
import no.torteno.tools.dialog.TaskResult;
import no.torteno.tools.key.DataKey;
import no.torteno.tools.progress.ProgressEstimate;

import org.hibernate.Session;

/**
 * Data exchanger using the database tables containing MS70 data.
 */
public final class ScatterDataStore {

    private final PromusApplication program;
    private final LsssApplication database;
    private final SessionController engine;

    /**
     * Both stores are built in the constructor, filled by initialize and reset by regrow.
     */
    private final ScatterDataTable scatterStore;
    private final SchoolObjectStore pingCache;
    private final WorkFiles workFiles;

    public ScatterDataStore(PromusApplication program, SessionController engine, WorkFiles workFiles) {
        this.program = program;
        this.database = program.getLsssApplication();
        this.engine = engine;
        this.scatterStore = new ScatterDataTable(database, engine.getDataRoot());
        this.pingCache = new SchoolObjectStore(database);
        this.workFiles = workFiles;
    }

    public void initialize() {
        scatterStore.load();
        pingCache.load();
        database.getServiceRegistry().lookup(TableService.class).addListener(new ScatterDataListener(program, this));
    }

    public ScatterDataTable getScatterStore() {
        return scatterStore;
    }

    public SchoolObjectStore getPingCache() {
        return pingCache;
    }

    /**
     * percentLeft is 100 * left / all, so a left of 25 out of 200 gives 12.5, and the estimate is
     * updated with all - left. When all is 0 the percentage is not a finite number.
     */
    private static String progressMessage(ProgressEstimate progress, int all, int left) {
        double percentLeft = (double) (100 * left) / (double) (all);
        progress.update(all - left);
        return "<html>Storing MS70 scatter data<br>Loaded " + TextFormat.format("%.1f", percentLeft) + " % of " + all + " pings<br>" + progress.getRemainingText();
    }

    public boolean storeData() {
        DataTable table = database.getServiceRegistry().lookup(TableService.class).getCurrentTable();
        return store(currentSelection(), table);
    }

    /**
     * Start the generation of school data, limited to the selection provided.
     */
    boolean store(Selection selection, DataTable table) {
        // Returns false without building the grid manager or starting any work when the incomplete
        // school works are not accepted.
        if (!validateWorkFiles()) {
            return false;
        }
        SchoolGridManager gridManager = new SchoolGridManager(database, selection);
        final int all = gridManager.countSettings();
        ProgressEstimate progress = new ProgressEstimate(all);
        JLabel progessLabel = new JLabel(progressMessage(progress, all, 0));
        // The Swing timer fires on the event thread once a second and reads the grid manager's
        // count while the dialog runs the update; it is stopped once run returns.
        Timer updateTimer = new Timer(1000, (e) -> {
            progessLabel.setText(progressMessage(progress, all, gridManager.getCount()));
        });
        updateTimer.start();
        TaskResult taskResult = new ProgressDialog(database.getMainFrame(), progessLabel)
                .run(monitor -> gridManager.updateSchools(table, monitor));
        updateTimer.stop();
        var oldSchools = gridManager.getSchoolFilters();
        // Schools reported after the update are listed sorted, one description per line, in a
        // single message dialog; the return value still depends only on the task outcome.
        if (!oldSchools.isEmpty()) {
            StringBuilder message = new StringBuilder("The work files contain schools with definition outside of the current data.\n"
                    + "Consider regrowing these school to avoid inconsistencies:\n");
            oldSchools.stream().sorted().forEach(
                    school -> message.append(school.getDescription(true)).append('\n')
            );
            JOptionPane.showMessageDialog(database.getMainFrame(), message.toString());
        }
        return taskResult.isSuccess();
    }

    /**
     * Collects every school work not marked complete and lets the work files decide whether to go
     * on with them; their answer is what store uses to proceed or stop.
     */
    private boolean validateWorkFiles() {
        List<SchoolWork> inclompleteSchools = new ArrayList<>();
        for (SchoolWork schoolWork : workFiles.getSchoolWorks()) {
            if (!schoolWork.isComplete()) {
                inclompleteSchools.add(schoolWork);
            }
        }
        return workFiles.acceptIncomplete(inclompleteSchools);
    }

    public void regrowCurrent() {
        regrow(currentSelection());
    }

    /**
     * Regrow the schools of the given selection.
     */
    void regrow(Selection selection) {
        ScatterEntry entry = entryFor(selection);
        DataKey entryCode = entry.getKey();
        DatabaseAction dataDelete = scatterStore.createDeleteAction(entry);
        DatabaseAction cacheDelete = pingCache.createDeleteAction(entryCode);
        // Both deletes run in one transaction body, so the scatter entry and its cached school
        // objects are removed together before the commit.
        database.getDatabaseService().getTransaction().execute((Session s) -> {
            dataDelete.execute(s);
            cacheDelete.execute(s);
        });
        database.getDatabaseService().getTransaction().commit(); //commit 
        // After the commit the in-memory stores are reset so they stop holding the deleted entry.
        scatterStore.reset();
        pingCache.clearCache();
    }

    public ScatterEntry currentEntry() {
        return entryFor(currentSelection());
    }

    public ScatterEntry entryFor(Selection selection) {
        return scatterStore.getEntry(selection);
    }

    private Selection currentSelection() {
        // The selection is looked up in the engine's selection store by the data model's current
        // key, so storeData, regrowCurrent and currentEntry all act on the same current data.
        return engine.getSelectionStore().getSelection(database.getDataModel().getCurrentKey());
    }

}
