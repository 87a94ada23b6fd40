/*
 * Builds a report for one cruise by walking three cursors in step. The cursors read observations
 * of the scattered-fish 2D type, Scatter2D records and ScatterData2D rows, all limited to the
 * report context's date and time window and ordered by date and time. Each Scatter2D record drives
 * one pass of the loop: the data and observation cursors are moved up to its date and time, a
 * matching observation and the scatter record are set on a shared ScatterAccumulator, and the data
 * rows with the same date and time are summed into it. Every selected report item then prints from
 * the accumulator, and the sums are reset before the next record. Items are opened before the
 * loop, with the distances of the first and last observation, and are finished and closed after
 * it.
 */
package no.torteno.prombe.lsss.engine.database.report;

import java.io.IOException;
import java.nio.file.Path;
import java.util.List;
import java.util.logging.Level;
import java.util.stream.Stream;

import no.torteno.lsss.database.tables.hibernate.Nation;
import no.torteno.lsss.database.tables.hibernate.Observation;
import no.torteno.lsss.database.tables.hibernate.Survey;
import no.torteno.lsss.database.tables.ObservationType;
import no.torteno.prombe.lsss.engine.database.tables.hibernate.Scatter2D;
import no.torteno.prombe.lsss.engine.database.tables.hibernate.ScatterData2D;
import no.torteno.tools.logging.Log;
import no.torteno.tools.ProgressListener;
import no.torteno.tools.concurrent.CancelToken;

import org.hibernate.ScrollMode;
import org.hibernate.ScrollableResults;
import org.hibernate.StatelessSession;

final class ObservationSyncTask extends ReportTask {

    /**
     * Field initializers run after the super constructor, so getReport() already returns the
     * provider here; this task owns exactly one item.
     */
    private final List<ReportItem> items = List.of(
            new ScatterItem(getReport())
    );

    ObservationSyncTask(PrombeReportProvider report) {
        super(report);
    }

    @Override
    Stream<ReportItem> streamItems() {
        return items.stream();
    }

    @Override
    void run(Survey cruise, Path dir, StatelessSession session, CancelToken jobAgent, ProgressListener listener) {
        // The selection is read once, so toggling an item while the task runs has no effect on
        // this run.
        List<ReportItem> activeItems = filterEnabled(items);
        Nation nation = new Nation();
        // One accumulator per run carries the loaded categories and the running sums that every
        // item reads when it prints.
        ScatterAccumulator ac = new ScatterAccumulator(cruise);

        int dateStart, timeStart, dateEnd, timeEnd;

        var context = getReport().getContext();
        dateStart = context.getStartDate();
        timeStart = context.getStartTime();
        dateEnd = context.getEndDate();
        timeEnd = context.getEndTime();
        // Shared filter: the composite key must match the cruise and the window is inclusive at
        // both ends. A row dated strictly between the start and end dates passes whatever its
        // time. A row on the start date passes only if its time is at least timeStart, and a row
        // on the end date only if its time is at most timeEnd.
        String crit = " where a.compId.nation   = " + cruise.getCompId().getNation()
                + " and   a.compId.platform = " + cruise.getCompId().getPlatform()
                + " and   a.compId.survey   = " + cruise.getCompId().getSurvey()
                + " and ( a.compId.observationDate > " + dateStart + " "
                + " or  (a.compId.observationDate = " + dateStart
                + " and a.compId.observationTime >= " + timeStart + ") )"
                + " and ( a.compId.observationDate < " + dateEnd + " "
                + " or  (a.compId.observationDate = " + dateEnd
                + " and a.compId.observationTime <= " + timeEnd + ") )";
        // Only the scattered-fish 2D observation type is read, in the same date and time order as
        // the scatter cursor so that the two can be matched by equality.
        String queryBatchO = "from Observation a " + crit
                + " and a.compId.observationType in ("
                + ObservationType.SCATTERED_FISH_DATA_2D.getCode()
                + ")  order by a.compId.observationDate, a.compId.observationTime,"
                + "           a.compId.observationType";
        // Ordered by date and time, then scatter type, so scatter records that share a date and
        // time come one after another.
        String queryBatchS = "from Scatter2D a " + crit
                + " order by a.compId.observationDate, a.compId.observationTime,"
                + "           a.compId.scatterType2D ";
        // This ordering keeps all data rows of one date and time next to each other, which the
        // consume loop below relies on.
        String queryDataType2D = "from ScatterData2D a " + crit
                + " order by a.compId.observationDate, a.compId.observationTime,"
                + "           a.compId.scatterType2D,"
                + "           a.compId.rangeIndex,"
                + "      a.compId.thetaIndex,"
                + "           a.compId.acousticCategory,"
                + "           a.frequency ";
        // Same text as queryBatchO; only its first row is read, to get the earliest observation's
        // distance.
        String queryFirstDate = "from Observation a " + crit
                + " and a.compId.observationType in ("
                + ObservationType.SCATTERED_FISH_DATA_2D.getCode()
                + ")  order by a.compId.observationDate, a.compId.observationTime,"
                + "           a.compId.observationType";
        // Date and time are descending, so the first row is the latest observation in the window.
        String queryLastDate = "from Observation a " + crit
                + " and a.compId.observationType in ("
                + ObservationType.SCATTERED_FISH_DATA_2D.getCode()
                + ")  order by a.compId.observationDate DESC, a.compId.observationTime DESC,"
                + "           a.compId.observationType";

        try {
            // Get applicable acoustic categories
            if (!items.isEmpty()) {
                // Fills the accumulator with the AcousticCategory rows for the categories present
                // in the window; at most five are kept.
                getReport().loadCategories(session, ac);
            }

            nation.setNation(cruise.getCompId().getNation());
            nation.setNationName(cruise.getPlatform().getNation().getNationName());

            // Reset...
            ac.reset();

            // Get the distance of the first and last observation of the cruise
            float firstDistance = 0.0F, lastDistance = 0.0f;
            // Both distances stay 0 when the window holds no observation of this type.
            try (ScrollableResults rs = session.createQuery(queryFirstDate)
                    .setReadOnly(true).scroll(ScrollMode.FORWARD_ONLY)) {
                if (rs.next()) {
                    firstDistance = ((Observation) rs.get(0)).getDistance();
                }
            }
            try (ScrollableResults rs = session.createQuery(queryLastDate)
                    .setReadOnly(true).scroll(ScrollMode.FORWARD_ONLY)) {
                if (rs.next()) {
                    lastDistance = ((Observation) rs.get(0)).getDistance();
                }
            }
            // Report header (mandatory)
            try (ScrollableResults observationRows = session.createQuery(queryBatchO)
                    .setReadOnly(true).scroll(ScrollMode.FORWARD_ONLY);
                    ScrollableResults scatterRows = session.createQuery(queryBatchS)
                            .setReadOnly(true).scroll(ScrollMode.FORWARD_ONLY);
                    ScrollableResults scatterDataRows = session.createQuery(queryDataType2D)
                            .setReadOnly(true).scroll(ScrollMode.FORWARD_ONLY);) {

                boolean firstSetOfObservations = true;
                for (ReportItem item : activeItems) {
                    // Every item receives the distances of the first and last observation before
                    // any record is printed.
                    item.open(dir, ac, firstDistance, lastDistance);
                }
                // Get first record from each row
                boolean hasObs = observationRows.next();
                boolean hasScatter = scatterRows.next();
                // Each cursor is moved onto its first row once; each has* flag then tells whether
                // its cursor stands on a valid row.
                boolean hasScatterData = scatterDataRows.next(); // First Scatter_data_2D value
                // obs is null only when there are no observations at all; later it keeps the last
                // row read even after its cursor runs out.
                Observation obs = hasObs ? (Observation) observationRows.get(0) : null;
                // A store writes a scatter record without data rows where no school overlapped its interval.
                ScatterData2D scatterData = hasScatterData ? (ScatterData2D) scatterDataRows.get(0) : null;
                // Step through the scatter records
                while (hasScatter) {
                    // The scatter cursor drives the loop, and each pass handles exactly one
                    // scatter record.
                    Scatter2D scatter = (Scatter2D) scatterRows.get(0);
                    // Trace output to standard output; it has no effect on the report files.
                    System.out.printf("%nS: %8d %8d%n",
                            scatter.getCompId().getObservationDate(),
                            scatter.getCompId().getObservationTime());
                    if (hasObs) {
                        obs = (Observation) observationRows.get(0);
                        System.out.printf("O: %8d %8d%n",
                                obs.getCompId().getObservationDate(),
                                obs.getCompId().getObservationTime());
                    }
                    if (hasScatterData) {
                        scatterData = (ScatterData2D) scatterDataRows.get(0);
                        System.out.printf("D: %8d %8d%n",
                                scatterData.getCompId().getObservationDate(),
                                scatterData.getCompId().getObservationTime());
                    }
                    // Remember the date/time value of the scatter record
                    int dateS = scatter.getCompId().getObservationDate();
                    // This date and time is the key that the data and observation cursors are
                    // aligned to.
                    int timeS = scatter.getCompId().getObservationTime();
                    // First step down scatterData until a date is reached
                    while (hasScatterData
                            && (scatterData.getCompId().getObservationDate() < dateS
                            || scatterData.getCompId().getObservationDate() == dateS
                            && scatterData.getCompId().getObservationTime() < timeS)) {
                        // Data rows earlier than the key have no scatter record of their own and
                        // are skipped without being summed. For example, with a key of time 1200
                        // on date d and rows at 1100 and 1200 on date d, the 1100 row is passed
                        // over and the loop stops at 1200.
                        hasScatterData = scatterDataRows.next();
                        if (hasScatterData) {
                            scatterData = (ScatterData2D) scatterDataRows.get(0);
                            System.out.printf("d: %8d %8d%n",
                                    scatterData.getCompId().getObservationDate(),
                                    scatterData.getCompId().getObservationTime());
                        }
                    }
                    // Then step down the observations until the date is reached
                    while (obs != null && (obs.getCompId().getObservationDate() < dateS
                            || obs.getCompId().getObservationDate() == dateS
                            && obs.getCompId().getObservationTime() < timeS)
                            && (hasObs = observationRows.next())) {
                        // The assignment inside the condition updates hasObs. When the cursor runs
                        // out, obs keeps its last, earlier row, which then fails the match test
                        // below.
                        obs = (Observation) observationRows.get(0);
                        System.out.printf("o: %8d %8d%n",
                                obs.getCompId().getObservationDate(),
                                obs.getCompId().getObservationTime());
                    }
                    // All pointers set...
                    System.out.println(">>>>>>>>>> SYNCHRONIZED <<<<<<<<<<");
                    // Does the observation belong to this scatter record?
                    if (obs != null && dateS == obs.getCompId().getObservationDate()
                            && timeS == obs.getCompId().getObservationTime()) {
                        // Without a match, setObservation is not called, so the accumulator keeps
                        // the observation from an earlier record.
                        ac.setObservation(obs);
                        if (firstSetOfObservations) {
                            ac.setObservation(obs);
                            System.out.print("O");
                        }
                    }
                    // The accumulator takes the record only if its scatter type is its own
                    // (pelagic); otherwise the previous scatter and theta offset stay in effect.
                    ac.setScatter(scatter);
                    System.out.print("S");

                    // Consume the scatter data belonging to this scatter record
                    while (hasScatterData && dateS == scatterData.getCompId().getObservationDate()
                            && timeS == scatterData.getCompId().getObservationTime()) {
                        // Every data row with this date and time is consumed here whatever its
                        // scatter type, so a later scatter record with the same date and time
                        // finds none left. accumulate itself drops rows of other types.
                        ac.accumulate(scatterData);
                        System.out.print("d");
                        // When the data cursor runs out, scatterData keeps the last row and
                        // hasScatterData stays false for all later records.
                        if (!(hasScatterData = scatterDataRows.next())) {
                            break;
                        }
                        scatterData = (ScatterData2D) scatterDataRows.get(0);
                    }
                    // Print data
                    for (ReportItem item : activeItems) {
                        // Each selected item prints once per scatter record, including records
                        // that had no data rows.
                        item.print(ac);
                        System.out.println("\n>>>>>>>>>> PRINT <<<<<<<<<<");
                    }
                    // Clear data quantities
                    ac.reset();
                    // Sums and bounds are now cleared; categories, observation and scatter remain
                    // set for the next record.
                    System.out.println(">>>>>>>>>> CLEAR DATA <<<<<<<<<<");

                    // The observation cursor also advances here past an observation attached to
                    // this scatter record, in addition to the catch-up loop above.
                    if (hasObs && dateS == obs.getCompId().getObservationDate()
                            && timeS == obs.getCompId().getObservationTime()) {
                        // After this advance the next pass reloads obs from the cursor, so a
                        // matched observation is not reused by the following record.
                        hasObs = observationRows.next();
                    }
                    // The loop ends when the scatter cursor is exhausted.
                    hasScatter = scatterRows.next();
                }

                // All data written, time to close files...
                for (ReportItem item : activeItems) {
                    // Each item is finished before it is closed; an IOException raised earlier
                    // skips this step for all items.
                    item.finish(ac);
                    item.close();
                }
            } catch (IOException ex) {
                // The failure is logged and run returns normally, so the provider goes on with its
                // next task.
                Log.LOGGER.log(Level.WARNING, "Error", ex);
            }

        } finally {
            // Runs on every exit path, including runtime exceptions; items already closed at the
            // end of the loop get a second close call here.
            activeItems.forEach(ReportItem::close);
        }
    }

}
