package no.torteno.promus.lsss.grow;

import no.torteno.promus.lsss.school.SaveJobScheduler;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;

import no.torteno.korona.data.ping.PingIndex;
import no.torteno.korona.data.ping.Ping;
import no.torteno.korona.data.ping.acoustic.echogram.ChannelData;
import no.torteno.korona.data.util.transform.PingTransform;
import no.torteno.korona.util.mask.ChannelMask;
import no.torteno.promus.ping.PingMaskSet;
import no.torteno.promus.echo.EchoConfiguration;
import no.torteno.tools.concurrent.RunnableManager;
import no.torteno.tools.concurrent.TaskControl;
import no.torteno.tools.concurrent.ThreadPools;
import no.torteno.tools.observable.Listener;

/**
 * Whole-school growth method. This class is stateless.
 */
public final class SchoolGrowth {

    /**
     * Instances of this class are not allowed
     */
    private SchoolGrowth() {
        // Nothing to do
    }

    /**
     * Grows a school, given an initial sample in the echogram.
     *
     * @param school the school to grow
     * @param future the growth future
     * @param initialSample the initial sample to grow from
     * @param config the beam layout of the echogram data to use as source for school growth
     * @param dataProvider the neighbour data to use
     * @param callback callback called at intermediate points
     */
    public static void growSchool(final School school,
            final TaskControl future,
            final PingIndex initialSample,
            final EchoConfiguration config,
            final EchoConfiguration dataProvider,
            final SaveJobScheduler callback) {
        // Retrieve the school parameters
        final SchoolParameters parameters = school.getParameterSet();

        growSchoolLoop(
                parameters,
                school,
                future,
                initialSample,
                config,
                dataProvider,
                ThreadPools.TaskPool,
                callback);

        // Update the school's parameters
        if (!future.isCancelled()) {
            // Parameters are written back only when growth was not cancelled.
            school.updateParameters(parameters, school.getGrowParameters());
        }
    }

    /**
     * Performs the growth loop.
     */
    private static void growSchoolLoop(
            final SchoolParameters parameters,
            final School school,
            final TaskControl future,
            final PingIndex initialSample,
            final EchoConfiguration config,
            final EchoConfiguration dataProvider,
            final Executor executor,
            SaveJobScheduler callback) {

        // The cell groups of the school.
        final List<PingMaskSet> cellGroupList = school.getDataSet().getPings();

        // Wraps runnables so that they are managed both by an internal future
        // and by the given future.
        final TaskControl internalFuture = new TaskControl();
        // Each runnable is managed by both futures: cancelling the given future stops it, and
        // joining internalFuture waits for all runnables created so far.
        final RunnableManager futureRunnableManager = runnable
                -> internalFuture.createManagedRunnable(future.createManagedRunnable(runnable));

        final boolean doBestFitGrowth = school.getGrowParameters().extendedParameterSet.isTrue();

        // The + 1 is for the final progress.listen() after all growth. Example: 4 groups of 5
        // steps each give 21, and the last call reaches 100 percent.
        final int totalNumPings = cellGroupList.size() * school.getCalculator().countDistributions(doBestFitGrowth) + 1;
        // The progress listener to use to update the displayed percent done
        // in the GUI.
        final Listener progress = new ProgressListener(
                totalNumPings, school);

        // Grow the group with the initial sample first
        final boolean firstTime = parameters.getPingsByDate().isEmpty() || !school.isCompleted();
        PingMaskSet initialGroup = null;
        for (final PingMaskSet cellGroup : cellGroupList) {
            if (future.isCancelled()) {
                return;
            }

            // Only the first group matching the initial sample's ping date is grown here. It is
            // joined before the others start, so its results exist before the remaining groups
            // grow.
            if (cellGroup.getPingNtDate() == initialSample.getNtDate()) {
                initialGroup = cellGroup;
                final Ping groupData
                        = school.getDataSet().fetchFrame(cellGroup.getPingNtDate());
                // initialGroup is already set, so this group is also skipped in the second loop.
                if (groupData == null) {
                    // No data for this group
                    continue;
                }

                // Populate the cell group with observed values
                applyCellValues(cellGroup, groupData);

                if (!isComplete(parameters, cellGroup)) {
                    growGroup(
                            school,
                            parameters,
                            future,
                            executor,
                            futureRunnableManager,
                            progress,
                            firstTime,
                            cellGroup,
                            config,
                            groupData);
                }
                internalFuture.join();
                break;
            }
        }

        // Grow all groups, except the one containing the initial sample which
        // was already grown
        for (final PingMaskSet cellGroup : cellGroupList) {
            if (future.isCancelled()) {
                return;
            }
            if (cellGroup.equals(initialGroup)) {
                continue;
            }
            final Ping groupData
                    = school.getDataSet().fetchFrame(cellGroup.getPingNtDate());
            if (groupData == null) {
                // No data for this group
                continue;
            }

            // Populate the cell group with observed values
            applyCellValues(cellGroup, groupData);

            if (!isComplete(parameters, cellGroup)) {
                growGroup(
                        school,
                        parameters,
                        future,
                        executor,
                        futureRunnableManager,
                        progress,
                        firstTime,
                        cellGroup,
                        config,
                        groupData);
            }
        }

        // Waits for every group's growth before the pings are grown together.
        internalFuture.join();

        // Remove all ping dates that have no grid.
        final List<Long> datesToRemove = new ArrayList<>();
        // Dates are collected first and removed afterwards, so the map is not changed while its
        // entries are iterated.
        for (final Map.Entry<Long, NtDatePings> entry : parameters.getPingsByDate().entrySet()) {
            if (entry.getValue().getGrid() == null) {
                datesToRemove.add(entry.getKey());
            }
        }

        for (final Long date : datesToRemove) {
            parameters.getPingsByDate().remove(date);
        }

        if (future.isCancelled()) {
            return;
        }

        // Runs through all the pings and grows them
        parameters.getAllPings().growAll(school, new PingTransform(school.getDataSet().frameFor(initialSample)), executor,
                futureRunnableManager, future, firstTime, dataProvider, callback);

        internalFuture.join();

        progress.changed();

        // Runs only after all growth has been joined.
        parameters.releaseAll();
    }

    /**
     * Populates the cell group with observed values.
     */
    private static void applyCellValues(final PingMaskSet cellGroup,
            final Ping groupData) {
        for (final Map.Entry<Integer, ChannelMask> entry : cellGroup.activeChannels().entrySet()) {
            final ChannelData cell
                    = groupData.getChannel(entry.getKey());
            // Cells without a sample keep their previous range. Example: offset 10 and count 5 set
            // the range from 10 to 15.
            if (cell != null) {
                entry.getValue().setSpan(cell.getFirstSampleIndex(), cell.getSampleCount());
            }
        }
    }

    /**
     * A ping mask is complete when its ping's items have all been computed and are still valid.
     */
    private static boolean isComplete(final SchoolParameters parameters, final PingMaskSet cellGroup) {
        final NtDatePings pings = parameters.getPingsByDate().get(cellGroup.getPingNtDate());
        return pings != null && pings.allReady();
    }

    /**
     * Grows a cell group given the provided growth parameters.
     *
     * @param school the school to grow
     * @param parameters the growth parameter set
     * @param future the future task
     * @param executor the executor
     * @param futureRunnableManager the manager that handles the future being
     * cancelled.
     * @param progress the progress listener to update during growth
     * @param firstTime indicates whether this is the first time the school has
     * been updated
     * @param cellGroup the cell group to grow
     * @param config the echogram beam layout
     * @param groupData the group data
     */
    public static void growGroup(final School school,
            final SchoolParameters parameters,
            final TaskControl future,
            final Executor executor,
            final RunnableManager futureRunnableManager,
            final Listener progress,
            final boolean firstTime,
            final PingMaskSet cellGroup,
            final EchoConfiguration config,
            final Ping groupData) {
        // The pings for this cell group
        NtDatePings ntDatePings
                = parameters.getPingsByDate().get(
                        cellGroup.getPingNtDate());
        // A new NtDatePings is stored for the date, so later calls for the same date reuse it.
        if (ntDatePings == null) {
            // No pings yet for this date
            final boolean doBestFitGrowth = school.getGrowParameters().extendedParameterSet.isTrue();
            ntDatePings = new NtDatePings(
                    school.getCalculator(), cellGroup.getPingNtDate(), doBestFitGrowth);
            parameters.getPingsByDate().put(
                    cellGroup.getPingNtDate(), ntDatePings);
        }

        ntDatePings.growPings(school, cellGroup, groupData, new PingTransform(groupData),
                executor, futureRunnableManager, future, progress, firstTime);
    }

}
