/*
 * Keeps one ProgressListener per School being grown and runs the grow work on a background
 * executor. growCollection cancels tasks for schools no longer selected, creates listeners only
 * for schools without one, swaps in the new map and queues one job per new school. Each job grows
 * its school, decides through optional dialogs whether to delete it, then drops its own entry. The
 * tasks map is read and replaced under this object's monitor, and changed is signalled whenever
 * that map changes.
 */
package no.torteno.promus.lsss.echogram.storage;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.Executor;

import javax.swing.JOptionPane;

import no.torteno.promus.lsss.school.RejectionCheck;
import no.torteno.promus.lsss.school.SaveJobScheduler;
import no.torteno.promus.lsss.school.School;
import no.torteno.tools.concurrent.ProgressListener;
import no.torteno.tools.concurrent.SerialExecutor;
import no.torteno.tools.concurrent.ThreadPools;
import no.torteno.tools.event.ChangeTracker;
import no.torteno.tools.ui.UiUtil;

import org.jetbrains.annotations.Nullable;

class GrowTaskManager {
    final GrowController controller;
    /**
     * Insertion-ordered map from school to listener; read and changed under this object's monitor,
     * and replaced as a whole by growCollection.
     */
    Map<School, ProgressListener> tasks;
    private final Executor executor;
    /**
     * Signalled after each change to tasks, including when a finished job drops its entry.
     */
    final ChangeTracker changed;
    
    GrowTaskManager(final GrowController controller) {
        this.controller = controller;
        this.tasks = new LinkedHashMap<School, ProgressListener>();
        // Grow jobs are queued on this executor over the shared thread pool, so callers return
        // without waiting for growing.
        this.executor = new SerialExecutor(ThreadPools.SHARED);
        this.changed = new ChangeTracker();
    }
    
    final void cancelStaleTasks() {
        // Iterates over a copy of the growManager's tasks, so a concurrent replacement or removal
        // does not disturb the loop; each school the schoolManager no longer lists is cancelled
        // here but neither released nor removed.
        for (final Map.Entry<School, ProgressListener> entry : new LinkedHashMap<School, ProgressListener>(this.controller.growManager.tasks).entrySet()) {
            if (!this.controller.schoolManager.getSchools().contains(entry.getKey())) {
                entry.getValue().cancel();
            }
        }
    }
    
    // Cancels tasks below 80 % progress whose school is not among the given ones
    private void cancelUnselected(final Collection<School> selected) {
        // Called from growCollection while it holds the monitor; an unselected school at 80 % or
        // more keeps running.
        for (final Map.Entry<School, ProgressListener> entry : this.tasks.entrySet()) {
            if (entry.getKey().getAspectState().getPercent() < 80 && !selected.contains(entry.getKey())) {
                entry.getValue().cancel();
            }
        }
    }
    
    void cancelAll(final Collection<School> schools) {
        // Each cancelTask call takes the monitor on its own, so other calls may run between
        // schools.
        for (final School school : schools) {
            this.cancelTask(school);
        }
    }
    
    final synchronized void cancelAllTasks() {
        for (final Map.Entry<School, ProgressListener> entry : this.tasks.entrySet()) {
            // Each listener is cancelled, then released, before the map is emptied and one signal
            // is sent.
            entry.getValue().cancel();
            entry.getValue().release();
        }
        this.tasks.clear();
        this.changed.signal();
    }
    
    synchronized void cancelTask(final School school) {
        final ProgressListener progress = this.tasks.get(school);
        // A school with no task is ignored and nothing is signalled.
        if (progress != null) {
            progress.cancel();
            progress.release();
            this.tasks.remove(school);
            this.changed.signal();
        }
    }
    
    void startGrowing(final Collection<School> schools, final boolean interactive) {
        this.growCollection(schools, null, interactive);
    }
    
    final synchronized void growCollection(final Collection<School> schools, @Nullable final School newSchool, final boolean interactive) {
        // Example: tasks {A, B} and schools [B, C]; A is cancelled if below 80 %, B keeps its
        // listener, C gets a new one, and only C is queued below.
        this.cancelUnselected(schools);
        // Only schools that have no task yet are grown; selected schools keep their running task
        final Map<School, ProgressListener> newProgresses = new LinkedHashMap<School, ProgressListener>();
        final Map<School, ProgressListener> started = new LinkedHashMap<School, ProgressListener>();
        for (final School school : schools) {
            if (!this.tasks.containsKey(school)) {
                final ProgressListener created = new ProgressListener();
                newProgresses.put(school, created);
                started.put(school, created);
            }
            else {
                newProgresses.put(school, this.tasks.get(school));
            }
        }
        // From here only the selected entries are tracked; unselected earlier entries leave the map
        // without being released.
        this.tasks = newProgresses;
        this.changed.signal();
        // Iterates over the newly created entries only, kept apart from tasks, which each finished job updates.
        for (final Map.Entry<School, ProgressListener> entry : started.entrySet()) {
            this.executor.execute(() -> {
                final School school = entry.getKey();
                // A job whose school already has a nonzero percent ends at once, leaving its entry
                // in tasks and sending no signal.
                if (school == null || school.getAspectState().getPercent() != 0) {
                    return;
                }
                else {
                    final ProgressListener progress = entry.getValue();
                    // Grows the school synchronously on the worker thread, reporting through
                    // progress; a cancel from another thread is checked right after.
                    this.controller.schoolManager.updateSchool(school, progress, Optional.of(this.controller.schoolManager), SaveJobScheduler.synchronous(), RejectionCheck.none());
                    if (progress.isCancelled()) {
                        // Resetting to 0 lets a later growCollection grow this school again, since
                        // jobs skip a nonzero percent.
                        school.getAspectState().setPercent(0);
                    }
                    else if (school.getCurrentVolumes().getEntries().isEmpty()) {
                        // A newly created school that got no volumes is deleted without asking;
                        // the warning dialog only informs.
                        if (school.equals(newSchool)) {
                            if (this.controller.getEnvironment().isInteractive() && interactive) {
                                UiUtil.runOnEdt(() -> JOptionPane.showMessageDialog(this.controller.getParentComponent(), "No school could be grown with the given parameters. Deleting school. \n" + school.getState().getMessage(), "", 2));
                            }
                            this.controller.schoolManager.removeSchool(school);
                        }
                        else {
                            // Starts at 0, the YES_OPTION result, so with no dialog the empty
                            // school is deleted; optionType 0 is YES_NO_OPTION, and closing the
                            // dialog returns -1, which keeps it.
                            int option = 0;
                            if (this.controller.getEnvironment().isInteractive() && interactive) {
                                // callOnEdt blocks this worker until the answer comes back from
                                // the Swing thread.
                                option = UiUtil.callOnEdt(() -> JOptionPane.showOptionDialog(this.controller.getParentComponent(), "No school could be grown with the given parameters. Delete school?\n" + school.getState().getMessage(), "", 0, 2, null, null, null));
                            }
                            if (option == 0) {
                                this.controller.schoolManager.removeSchool(school);
                            }
                        }
                    }
                    else {
                        // A finished school without error shows its state message with a delete
                        // question; the default 1 is NO_OPTION.
                        if (school.getState().isDone() && !school.getState().isError()) {
                            // Keeps the school unless the user chooses to delete it
                            int option = 1;
                            if (this.controller.getEnvironment().isInteractive() && interactive) {
                                option = UiUtil.callOnEdt(() -> JOptionPane.showOptionDialog(this.controller.getParentComponent(), school.getState().getMessage() + "\n Delete school?", "", 0, 2, null, null, null));
                            }
                            if (option == 0) {
                                this.controller.schoolManager.removeSchool(school);
                            }
                        }
                        // Checked apart from the branch above: a school in error is removed, with
                        // a notice only when interactive.
                        if (school.getState().isError()) {
                            if (this.controller.getEnvironment().isInteractive() && interactive) {
                                UiUtil.runOnEdt(() -> JOptionPane.showMessageDialog(this.controller.getParentComponent(), "Error during growing: \n" + school.getState().getMessage() + "\n Deleting school.", "", 2));
                            }
                            this.controller.schoolManager.removeSchool(school);
                        }
                        // Reached for every school that got volumes, whatever the branches above
                        // decided, before overlaps are searched.
                        school.setAspectComplete(true);
                        final List<School> overlaps = this.controller.schoolManager.findOverlappingSchools(school);
                        if (!overlaps.isEmpty()) {
                            // As with empty schools, 0 means delete, so with no dialog an
                            // overlapping grown school is removed.
                            int option2 = 0;
                            if (this.controller.getEnvironment().isInteractive() && interactive) {
                                final StringBuilder messageBuilder = new StringBuilder("The grown school overlaps with the following schools: \n");
                                for (final School s : overlaps) {
                                    // Each overlapping school goes on its own line through
                                    // describe(true).
                                    messageBuilder.append(s.describe(true)).append('\n');
                                }
                                messageBuilder.append("Delete the recently grown school?");
                                option2 = UiUtil.callOnEdt(() -> JOptionPane.showOptionDialog(this.controller.getParentComponent(), messageBuilder.toString(), "", 0, 2, null, null, null));
                            }
                            if (option2 == 0) {
                                this.controller.schoolManager.removeSchool(school);
                            }
                        }
                    }
                    synchronized (this) {
                        // The two-argument remove drops the entry only while it still maps to this
                        // job's listener, so a listener a later growCollection put for the same
                        // school survives; the lock matches the synchronized methods.
                        this.tasks.remove(school, progress);
                    }
                    // Signalled outside the lock, even when the entry was already gone.
                    this.changed.signal();
                }
            });
        }
    }
}
