package no.torteno.promus.lsss.grow;

import no.torteno.promus.lsss.school.SaveJobScheduler;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.Executor;

import javax.swing.JOptionPane;

import no.torteno.tools.concurrent.SerialExecutor;
import no.torteno.tools.concurrent.TaskControl;
import no.torteno.tools.concurrent.ThreadPools;
import no.torteno.tools.progress.ChangeNotifier;
import no.torteno.tools.ui.Dialogs;

import org.jetbrains.annotations.Nullable;

/**
 * A class for growing schools.
 */
public final class SchoolGrower {

    /**
     * The tasks map. Contains the tasks that are executing.
     */
    Map<School, TaskControl> tasks;

    /**
     * The executor.
     */
    private final Executor executor;
    /**
     * The notifier.
     */
    private final ChangeNotifier notifier;
    /**
     * The context.
     */
    final GrowthSession context;

    /**
     * Creates a new school grower.
     * @param context the growth context
     */
    public SchoolGrower(GrowthSession context) {
        // Tasks are kept in insertion order, so growTasks submits them in the order the schools
        // were given.
        this.context = context;
        this.tasks = new LinkedHashMap<>();
        // Growth runnables are submitted to this executor from growTasks; dialogs they raise go
        // through Dialogs because they do not run on the Swing event thread.
        executor = new SerialExecutor(ThreadPools.TaskPool);
        notifier = new ChangeNotifier();
    }

    /**
     * Gets the notifier of this grower.
     *
     * @return the notifier of this grower
     */
    public ChangeNotifier getNotifier() {
        return notifier;
    }

    /**
     * Gets the map of school grow tasks.
     *
     * @return map of school grow tasks
     */
    public Map<School, TaskControl> getTasks() {
        return tasks;
    }

    /**
     * Stops parts of all current tasks that are not in the current list of
     * schools.
     */
    public final synchronized void removeStale() {
        // Iterates over a copy, so the map can change while the loop runs; entries are only
        // cancelled here, not removed.
        final Map<School, TaskControl> tempTasks = new LinkedHashMap<>(tasks);
        for (final Map.Entry<School, TaskControl> currentEntry : tempTasks.entrySet()) {
            if (!context.getSchools().contains(currentEntry.getKey())) {
                currentEntry.getValue().cancel();
            }
        }
    }

    /**
     * Removes tasks for small schools, unless the school is in the provided
     * list.
     *
     * @param schools the schools to keep
     */
    private void removeSmall(final Collection<School> schools) {
        // The step is the progress percentage set by ProgressListener, so a school below 80 has
        // grown less than 80 percent. Schools in the given collection are kept at any progress.
        for (final Map.Entry<School, TaskControl> entry : tasks.entrySet()) {
            // Remove tasks for small schools.
            if ((entry.getKey().getStatus().getStep() < 80) && !schools.contains(entry.getKey())) {
                entry.getValue().cancel();
            }
        }
    }

    /**
     * Stops parts of all current tasks that are listed in the current list of
     * schools.
     *
     * @param schools the schools of tasks to stop
     */
    public final void removeSchools(final Collection<School> schools) {
        for (final School schl : schools) {
            removeSchool(schl);
        }
    }

    /**
     * Stops parts of a current task.
     *
     * @param schl the school of the task to stop
     */
    public synchronized void removeSchool(final School schl) {
        // Cancel, then wait for the task to stop before the entry is dropped and listeners are
        // told. An unknown school is ignored and fires no change.
        final TaskControl future = tasks.get(schl);
        if (future != null) {
            future.cancel();
            future.join();
            tasks.remove(schl);
            notifier.fireChange();
        }
    }

    /**
     * Grows a list of schools. If a school is already being grown, it will be
     * ignored.
     * @param grow the schools to grow
     *
     * @param doShowDialogs indicates whether to show dialogs
     */
    public void grow(final Collection<School> grow, final boolean doShowDialogs) {
        // Passing null means no school is treated as newly added, so an empty result always leads
        // to the delete question rather than a silent delete.
        replaceAndGrow(grow, null, doShowDialogs);
    }

    /**
     * Replaces the schools list and grows the schools. If a school is already
     * being grown, it will be ignored.
     *
     * @param grow the schools to replace in the schools list
     * @param growTasks the newly added school, or null
     * @param doShowDialogs indicates whether to show dialogs
     */
    public synchronized void replaceAndGrow(
            final Collection<School> grow,
            final @Nullable School growTasks,
            final boolean doShowDialogs) {
        // Cancel running tasks for small schools not in the list, and add
        // new tasks.
        final Map<School, TaskControl> newTasks = replaceTasks(grow);
        // Must run after replaceTasks, because it submits the new tasks that replaceTasks just
        // built.
        growTasks(newTasks, growTasks, doShowDialogs);
    }

    /**
     * Replaces the current tasks with new tasks for the given schools that
     * are not already being grown.
     */
    private Map<School, TaskControl> replaceTasks(
            final Collection<School> schoolsToKeep) {
        // Remove running tasks for small schools not in the list.
        removeSmall(schoolsToKeep);

        // Create a new task for each school not already being grown.
        final Map<School, TaskControl> replacementTasks = new LinkedHashMap<>(this.tasks);
        final Map<School, TaskControl> newTasks = new LinkedHashMap<>();
        // The new map keeps every existing entry, which its task removes when it finishes, and
        // adds fresh futures for schools with no entry yet.
        for (final School schl : schoolsToKeep) {
            if (!this.tasks.containsKey(schl)) {
                final TaskControl future = new TaskControl();
                replacementTasks.put(schl, future);
                newTasks.put(schl, future);
            }
        }

        // Set the new list of tasks.
        this.tasks = replacementTasks;
        notifier.fireChange();
        return newTasks;
    }

    /**
     * Grow the schools of the given new tasks.
     */
    private void growTasks(
            final Map<School, TaskControl> tempTasks,
            final @Nullable School newSchool,
            final boolean doShowDialogs) {
        // Iterates over the new tasks only, kept apart from the tasks map, which each runnable
        // updates when it finishes.
        for (final Map.Entry<School, TaskControl> entry : tempTasks.entrySet()) {

            final Runnable runnable = () -> {
                final School school = entry.getKey();

                // Only schools at step 0 are grown; one with progress already recorded is skipped,
                // but its entry is still removed below.
                if ((school != null)
                        && (school.getStatus().getStep() == 0)) {
                    final TaskControl future
                            = entry.getValue();
                    context.grow(
                            school,
                            future,
                            Optional.of(context),
                            SaveJobScheduler.discarding(),
                            RejectionPolicy.noRejection());

                    // Resetting the step to 0 lets a later grow call pick the school up again.
                    if (future.isCancelled()) {
                        // Reset the progress of a cancelled growth.
                        school.getStatus().setStep(0);
                    } else {
                        if (school.getDataSet().getPings().isEmpty()) {
                            // A newly added school that produced no cell groups is deleted without
                            // asking; the message only informs.
                            if (school.equals(newSchool)) {
                                // A newly added school that could not be grown is removed without asking.
                                if (context.app.isInteractive() && doShowDialogs) {
                                    Dialogs.runOnEdt(() -> JOptionPane.showMessageDialog(context.app.getGui().getFrame(), "No school could be grown with the given parameters. Deleting school. \n" + school.getGrowReport().describe(), "", JOptionPane.WARNING_MESSAGE));
                                }
                                context.deleteSchool(school);
                            } else {
                                // Without a dialog the choice stays 0, which equals
                                // JOptionPane.YES_OPTION, so the school is deleted.
                                int createChoice = 0;
                                if (context.app.isInteractive() && doShowDialogs) {
                                    createChoice = Dialogs.call(() -> JOptionPane.showOptionDialog(context.app.getGui().getFrame(), "No school could be grown with the given parameters. Delete school?\n" + school.getGrowReport().describe(), "", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE, null, null, null));
                                }

                                if (createChoice == JOptionPane.YES_OPTION) {
                                    context.deleteSchool(school);
                                }
                            }
                        } else {
                            if (school.getGrowReport().hasWarningMessages() && !school.getGrowReport().isFailed()) {
                                // Without a dialog the choice stays NO_OPTION, so a school with
                                // only warnings is kept.
                                int removeChoice = JOptionPane.NO_OPTION;
                                if (context.app.isInteractive() && doShowDialogs) {
                                    removeChoice = Dialogs.call(() -> JOptionPane.showOptionDialog(context.app.getGui().getFrame(), school.getGrowReport().describe() + "\n Delete school?", "", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE, null, null, null));
                                }

                                if (removeChoice == JOptionPane.YES_OPTION) {
                                    context.deleteSchool(school);
                                }
                            }

                            if (school.getGrowReport().isFailed()) {
                                if (context.app.isInteractive() && doShowDialogs) {
                                    Dialogs.runOnEdt(() -> JOptionPane.showMessageDialog(context.app.getGui().getFrame(), "Error during growing: \n" + school.getGrowReport().describe() + "\n Deleting school.", "", JOptionPane.WARNING_MESSAGE));
                                }
                                context.deleteSchool(school);
                            }
                            // Runs even if one of the branches above deleted the school.
                            school.setCompleted(true);

                            final List<School> overlappingSchools
                                    = context.getOverlappingSchools(school);
                            if (!overlappingSchools.isEmpty()) {
                                // Without a dialog the choice stays YES_OPTION, so a grown school
                                // that overlaps others is deleted.
                                int removeChoice = JOptionPane.YES_OPTION;
                                if (context.app.isInteractive() && doShowDialogs) {
                                    final StringBuilder sb = new StringBuilder();
                                    sb.append("The grown school overlaps with the following schools: \n");
                                    for (final School schl : overlappingSchools) {
                                        sb.append(schl.describeShort(true)).append('\n');
                                    }
                                    sb.append("Delete the recently grown school?");

                                    removeChoice = Dialogs.call(() -> JOptionPane.showOptionDialog(context.app.getGui().getFrame(), sb.toString(), "", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE, null, null, null));
                                }

                                if (removeChoice == JOptionPane.YES_OPTION) {
                                    context.deleteSchool(school);
                                }
                            }

                        }
                    }
                }
                // Runs for every submitted entry, grown or skipped, so the map empties as the
                // executor drains.
                synchronized (this) {
                    tasks.remove(school, entry.getValue());
                }
                notifier.fireChange();
            };

            executor.execute(runnable);
        }
    }

    /**
     * Stops all currently running tasks.
     */
    public synchronized void clearTasks() {
        // Each task is joined after its cancel, so no growth is still running when the map is
        // cleared.
        for (final Map.Entry<School, TaskControl> entry : tasks.entrySet()) {
            entry.getValue().cancel();
            entry.getValue().join();
        }
        tasks.clear();
        notifier.fireChange();
    }

    /**
     * Waits until all tasks are complete, clearing them if the given future
     * is cancelled.
     *
     * @param future the growth future
     */
    private void waitAndClear(final TaskControl future) {

        // Polls until every task has removed itself, checking for cancellation between waits; on
        // cancellation all tasks are stopped and cleared.
        while (!tasks.isEmpty()) {
            final boolean isCancelled = future.isCancelled();
            if (isCancelled) {
                clearTasks();
                return;
            }
            future.waitFor(10);
        }
    }

}
