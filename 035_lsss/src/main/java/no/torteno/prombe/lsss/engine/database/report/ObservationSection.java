/*
 * Exports the observation reports for one survey by merging three time-ordered cursors over
 * Observation, Scatter2D and ScatterData2D rows, each limited to the survey and the user's date
 * and time window. The Scatter2D cursor drives the loop. For each scatter row, the data and
 * observation cursors move forward to the same date and time. The matching observation, the
 * scatter row and the data rows at that time then go into one shared ScatterAccumulator, each
 * enabled item processes it, and the grid is cleared. Before the loop the acoustic categories are
 * loaded and the items are begun with the distances of the first and last observation in the
 * window; after it they are finished and closed.
 */
package no.torteno.prombe.lsss.engine.database.report;

import java.io.IOException;
import java.nio.file.Path;
import java.util.List;
import java.util.logging.Level;
import java.util.stream.Stream;

import no.torteno.lsss.database.reports.ReportContext;
import no.torteno.lsss.database.tables.hibernate.Nation;
import no.torteno.lsss.database.tables.hibernate.Observation;
import no.torteno.lsss.database.tables.hibernate.Survey;
import no.torteno.prombe.lsss.engine.database.tables.ObservationType;
import no.torteno.prombe.lsss.engine.database.tables.hibernate.Scatter2D;
import no.torteno.prombe.lsss.engine.database.tables.hibernate.ScatterData2D;
import no.torteno.tools.common.TaskContext;
import no.torteno.tools.swing.ProgressReporter;

import org.hibernate.ScrollMode;
import org.hibernate.ScrollableResults;
import org.hibernate.StatelessSession;

/** Section for data from database. */
class ObservationSection extends ReportSection {
    /**
     * Holds every item of this section, enabled or not; the enabled subset is chosen on each
     * export.
     */
    private final List<ReportItem> reports;

    ObservationSection(PrombeReports report) {
        super(report);
        this.reports = List.of(new ObservationReport(report));
    }

    @Override
    public Stream<ReportItem> getItems() {
        return reports.stream();
    }

    @Override
    void exportData(Survey survey, Path directory,
                    StatelessSession session, ProgressReporter progress,
                    TaskContext panel) {
        // Shadows the field so that only enabled items are begun, processed, finished and closed
        // below.
        List<ReportItem> reports = filterEnabled(this.reports);
        // Nation of the survey
        Nation nation = new Nation();
        // One accumulator serves the whole export: categories are loaded into it once, and its
        // grid is refilled and cleared for each scatter row.
        ScatterAccumulator surveyAcc = new ScatterAccumulator(survey);

        // Retrieves user set minimum and maximum observation dates and times
        ReportContext context = getReport().getContext();
        // The window is inclusive at both ends and compares date first, then time; with dateMin 5
        // and timeMin 1200, a row at date 5 time 1100 is left out, date 5 time 1200 is kept, and
        // date 6 time 0 is kept.
        int dateMin = context.getMinDate();
        int timeMin = context.getMinTime();
        int dateMax = context.getMaxDate();
        int timeMax = context.getMaxTime();

        // Common restriction for the data to export
        String whereFlt =
            " where a.compId.nation   = "+ survey.getCompId().getNation() +
            " and   a.compId.platform = "+ survey.getCompId().getPlatform()+
            " and   a.compId.survey   = "+ survey.getCompId().getSurvey() +
            " and ( a.compId.observationDate > " + dateMin +
            "  or  (a.compId.observationDate = " + dateMin +
            " and a.compId.observationTime >= " + timeMin + ") )" +
            " and ( a.compId.observationDate < " + dateMax +
            "  or  (a.compId.observationDate = " + dateMax +
            " and a.compId.observationTime <= " + timeMax + ") )";

        // Only observations of the 2D scattered-fish type are read, ordered by date and time like
        // the scatter cursor, so the merge loop can step both forward together.
        String obsQuery = "from Observation a "+ whereFlt +
            " and a.compId.observationType in ("+ObservationType.SCATTERED_FISH_DATA_2D.getCode()+") ";
        
        obsQuery += " order by a.compId.observationDate, a.compId.observationTime, " +
            "          a.compId.observationType";

        // Retrieves Scatter data
        String scRowsHQL = "from Scatter2D a "+ whereFlt;

        // Scatter rows sharing a date and time are ordered by scatter type; the data rows at that
        // time are all consumed while handling the first of them.
        scRowsHQL += " order by a.compId.observationDate, a.compId.observationTime, " +
            "          a.compId.scatterType2D ";

        // Retrieves Scatter data
        String scDataHQL = "from ScatterData2D a " +whereFlt;

        // Data rows are ordered by date and time first, matching the scatter order the merge loop
        // depends on; the remaining keys only order rows within one timestamp.
        scDataHQL += " order by a.compId.observationDate, a.compId.observationTime, " +
        	     "          a.compId.scatterType2D,           a.compId.rangeIndex,      a.compId.thetaIndex,           a.compId.acousticCategory, "+
        	     "          a.frequency ";

        // The first row of this ascending query is the earliest observation in the window; only
        // its distance is used.
        String obsMinDateHQL = "from Observation a "+ whereFlt +
            " and a.compId.observationType in ("+ObservationType.SCATTERED_FISH_DATA_2D.getCode()+") ";
        obsMinDateHQL +=
            " order by a.compId.observationDate, a.compId.observationTime, " +
            "          a.compId.observationType";

        String obsMaxDateHQL = "from Observation a "+ whereFlt +
            " and a.compId.observationType in ("+ObservationType.SCATTERED_FISH_DATA_2D.getCode()+") ";
        // Descending order puts the latest observation in the window first, giving the distance at
        // the end of the span.
        obsMaxDateHQL += " order by a.compId.observationDate DESC, a.compId.observationTime DESC, " +
            "          a.compId.observationType";

        // Both distances stay 0 when the window holds no observation of this type.
        float minDistance = 0;
        float maxDistance = 0;
        try {
            // Loads the acoustic categories present in the data
            if (!this.reports.isEmpty()) {
                // Categories must be in the accumulator before any data row is added, since
                // addData drops rows whose category it cannot find.
                getReport().loadAcousticCategories(session, surveyAcc);
            }
            nation.setNation(survey.getCompId().getNation());
            nation.setNationName(survey.getPlatform().getNation().getNationName());

            // Resets the index bounds and zeroes the grids before the first scatter row is
            // collected.
            surveyAcc.clearGrid();
                
            // Get minimum distance
            try(ScrollableResults scrollableResults =
                session.createQuery(obsMinDateHQL)
               .setReadOnly(true)
               .scroll(ScrollMode.FORWARD_ONLY))
           {
                    // Reads at most one row; the break makes the loop act as a single if.
                    while (scrollableResults.next()) {
                    	minDistance = (((Observation)scrollableResults.get(0)).getDistance());
                    	break;
                    }
           }

           // Get maximum distance
            try(ScrollableResults scrollableResults =
                session.createQuery(obsMaxDateHQL)
               .setReadOnly(true)
               .scroll(ScrollMode.FORWARD_ONLY))
           {
                    while (scrollableResults.next()) {
                    	maxDistance = (((Observation)scrollableResults.get(0)).getDistance());
                    	break;
                    }
           }

            // For each scatter row, collects the matching observation and
            // scatter data records.
            try (ScrollableResults obsIt  = session.createQuery(obsQuery)
                    .setReadOnly(true).scroll(ScrollMode.FORWARD_ONLY);
                 ScrollableResults scIt = session.createQuery(scRowsHQL)
                    .setReadOnly(true).scroll(ScrollMode.FORWARD_ONLY);
                 ScrollableResults scdIt = session.createQuery(scDataHQL)
                    .setReadOnly(true).scroll(ScrollMode.FORWARD_ONLY)) {

                // A single try-with-resources closes all three cursors, including when an item
                // throws.
                int traceObservation=1;
                for (ReportItem report: reports) {
                    // Each item receives the output directory, the shared accumulator and the
                    // observation distance span before any row is processed.
                    report.begin(directory, surveyAcc, minDistance, maxDistance);
                }

                // Each flag tells whether its cursor is on a valid row; once a flag turns false
                // that cursor is not read again.
                boolean hasObs = obsIt.next();
                boolean hasSc = scIt.next();
                boolean hasScd = scdIt.next();

                // Stores observations related to scatter data
                Observation obs = hasObs ? (Observation)obsIt.get(0) : null;

                // First scatter data record in the time window defined by user
                ScatterData2D scd = hasScd ? (ScatterData2D)scdIt.get(0) : null;

                // One iteration per Scatter2D row, in date and time order.
                for (; hasSc; hasSc = scIt.next()) {
                    Scatter2D sc = (Scatter2D)scIt.get(0);
                    System.out.printf("\nS: %8d %8d\n",
                        sc.getCompId().getObservationDate(),
                        sc.getCompId().getObservationTime());
                    if (hasObs) {
                        obs = (Observation)obsIt.get(0);
                        System.out.printf("O: %8d %8d\n",
                            obs.getCompId().getObservationDate(),
                            obs.getCompId().getObservationTime());
                    }
                    if (hasScd) {
                        scd = (ScatterData2D)scdIt.get(0);
                        System.out.printf("D: %8d %8d\n",
                            scd.getCompId().getObservationDate(),
                            scd.getCompId().getObservationTime());
                    }
            		// The scatter row's date and time are the join key for the other two cursors.
            		int obsDate = sc.getCompId().getObservationDate();
            		int obsTime = sc.getCompId().getObservationTime();
                    // Skips data rows earlier than the scatter row and stops at the first row at
                    // or after it, or when the cursor ends; with data at times 10, 10, 20 and a
                    // scatter row at 20, the two rows at 10 are skipped.
                    while (hasScd &&
                        (scd.getCompId().getObservationDate() < obsDate ||
                            (scd.getCompId().getObservationDate() == obsDate &&
                             scd.getCompId().getObservationTime() < obsTime)) && (hasScd = scdIt.next())) {
                        scd = (ScatterData2D)scdIt.get(0);
                           System.out.printf("d: %8d %8d\n",
                               scd.getCompId().getObservationDate(),
                               scd.getCompId().getObservationTime());
                    }
                    // Moves the observation cursor forward the same way, so it rests on the first
                    // observation not earlier than the scatter row.
                    while (hasObs &&
                        (obs.getCompId().getObservationDate() < obsDate ||
                         (obs.getCompId().getObservationDate() == obsDate &&
                          obs.getCompId().getObservationTime() < obsTime)) && (hasObs = obsIt.next())) {
                        obs = (Observation)obsIt.get(0);
                         System.out.printf("o: %8d %8d\n",
                             obs.getCompId().getObservationDate(),
                             obs.getCompId().getObservationTime());
                    }

                    // Sets the observation if it matches the time of the scatter row
                    System.out.printf(">>>>>>>>>> SYNCHRONIZED <<<<<<<<<<\n");
                	// Stores the observation only on an exact date and time match; otherwise the
                	// accumulator keeps whatever observation an earlier row set, since clearGrid
                	// does not reset it.
                	if (obs != null && obsDate == obs.getCompId().getObservationDate() &&
                	    obsTime == obs.getCompId().getObservationTime()) {
                        surveyAcc.setObservation(obs);
                        if (traceObservation == 1) {
                        	surveyAcc.setObservation(obs);
                        	System.out.print("O");
                        }
                    }
                    // setScatter ignores a row whose scatter type differs from the accumulator's.
                    surveyAcc.setScatter(sc);
                    System.out.print("S");
                    // Adds every data row sharing the scatter row's timestamp; the first later row
                    // stays current for the next scatter row.
                    while (hasScd && obsDate == scd.getCompId().getObservationDate() &&
                           obsTime == scd.getCompId().getObservationTime()) {
                        surveyAcc.addData(scd);
                        System.out.print("d");
                        if(hasScd = scdIt.next()) {
                            scd = (ScatterData2D)scdIt.get(0);
                        } else {
                        	break;
                        }
                    }

                    // Writes a report line for the current scatter row
                    for (ReportItem report: reports) {
                        // Each item sees the accumulator filled with exactly this scatter row's
                        // data.
                        report.process(surveyAcc);
                        System.out.printf("\n>>>>>>>>>> PRINT <<<<<<<<<<\n");
                    }

                    // Clears any data collected
                    surveyAcc.clearGrid();
                    System.out.printf(">>>>>>>>>> CLEAR DATA <<<<<<<<<<\n");
                }
                // After the last scatter row, each item is finished and then closed.
                for (ReportItem report: reports) {
                    report.finish(surveyAcc);
                    report.close();
                }
            } catch(IOException ex) {
                // Only IOException from the items is logged here; other exceptions leave the
                // method after the finally block.
                no.torteno.tools.logging.Logs.LOG.log(Level.WARNING, "Error", ex);
            }
        } finally {
            // Closes the enabled items on every exit path, so their output is released even when a
            // query or an item throws.
            reports.forEach(ReportItem::close);
        }
    }
}
