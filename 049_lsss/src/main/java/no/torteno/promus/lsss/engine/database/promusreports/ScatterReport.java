/*
 * Walks one survey's 3D scatter rows inside the report period and hands them to report writers.
 * Three read-only, forward-only scrolls over Observation, Scatter3D and ScatterData3D rows, each
 * sorted by observation date and time, are advanced in step like a merge. Head writers get one
 * record per Scatter3D row, built from its start observation, its end observation and its data
 * rows. Detail writers get a single record, started from the first row and merged with each later
 * one, and written after the scroll loop. Writers are begun before any row is read and closed at
 * the end.
 */
package no.torteno.promus.lsss.engine.database.promusreports;

import java.nio.file.Path;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.List;
import java.util.logging.Level;
import java.util.stream.Stream;

import no.torteno.lsss.database.reports.ReportContext;
import no.torteno.lsss.database.reports.TimeUtils;
import no.torteno.lsss.database.tables.hibernate.Nation;
import no.torteno.lsss.database.tables.hibernate.Observation;
import no.torteno.lsss.database.tables.hibernate.Survey;
import no.torteno.promus.lsss.database.PromusDataType;
import no.torteno.promus.lsss.engine.database.tables.hibernate.Scatter3D;
import no.torteno.promus.lsss.engine.database.tables.hibernate.ScatterData3D;
import no.torteno.tools.Formats;
import no.torteno.tools.concurrent.CancelToken;
import no.torteno.tools.ProgressListener;

import org.hibernate.ScrollMode;
import org.hibernate.ScrollableResults;
import org.hibernate.StatelessSession;

/**
 * Report subclass for 3D scatter data.
 *
 * <p>
 * Reads the Scatter3D rows of the survey period together with their observations
 * and ScatterData3D rows, and feeds them to the head and detail sections.
 * </p>
 */
final class ScatterReport extends ReportBase {

    /**
     * Head sections are written once per Scatter3D row.
     */
    private final List<ReportWriter> headSections;

    /**
     * Detail sections receive one aggregated record after all rows are read.
     */
    private final List<ReportWriter> detailSections;

    /**
     * Both section lists are fixed at construction, and their order is the order in which writers
     * are begun, written and closed, because selectActive keeps list order.
     */
    ScatterReport(final PromusReports mainClass) {
        super(mainClass);
        headSections = List.of(new CompactReport(mainClass), new SpeciesFanReport(mainClass),
                new Report03(mainClass),
                new Report04(mainClass),
                new Report05(mainClass), new JsonReport07(mainClass));
        detailSections = List.of(new VerticalDistributionReport(mainClass),
                new HorizontalDistributionReport(mainClass),
                new DepthChannelReport(mainClass),
                new Report21(mainClass),
                new Report22(mainClass),
                new Report23(mainClass));
    }

    /**
     * Head sections come first, then detail sections; hasActive in the base class tests this
     * combined stream.
     */
    @Override
    public Stream<ReportWriter> sections() {
        return Stream.concat(headSections.stream(), detailSections.stream());
    }

    /**
     * Reads rows in one pass and writes one record per Scatter3D row to the enabled head writers
     * and one aggregated record to the enabled detail writers.
     */
    @Override
    void writeReport(final Survey survey, final Path parentFolder,
            final StatelessSession s, final CancelToken cancel, final ProgressListener progress) {
        // Disabled writers are dropped here, so they are never begun, written or closed.
        final List<ReportWriter> heads = selectActive(headSections);
        final List<ReportWriter> details = selectActive(detailSections);
        final int referenceYear = 2001;
        final Nation nation = new Nation();
        final int kmaxb = 5;
        final int kmax_hf = 21;
        final int kmaxb_hf = 26;
        // Both records use the same parameters: data is reset after every Scatter3D row, while
        // details_data keeps accumulating across all rows.
        final SurveyData data = new SurveyData(survey, kmaxb,
                kmax_hf, kmaxb_hf, referenceYear);
        final SurveyData details_data
                = new SurveyData(survey, kmaxb, kmax_hf, kmaxb_hf, referenceYear);
        final String formula = "#0.000000000";
        final DecimalFormatSymbols symbols = Formats.decimalSymbols();
        new DecimalFormat(formula, symbols);
        // The period bounds come from the shared report context as separate date and time values.
        final ReportContext reportContext = getContext().getContext();
        final int opt_d1 = reportContext.getStartDate();
        final int opt_t1 = reportContext.getStartTime();
        final int opt_d2 = reportContext.getEndDate();
        final int opt_t2 = reportContext.getEndTime();
        // A row passes if it belongs to this survey's nation, platform and survey, and lies
        // between (opt_d1, opt_t1) and (opt_d2, opt_t2), both ends included. The date is compared
        // first, and the time only on a boundary date: a row on opt_d1 before opt_t1 is dropped,
        // while a row on any later date passes at any time. The values are concatenated directly
        // into the query text.
        final String condition
                = " where a.compId.nation"
                + "   = " + survey.getCompId().getNation() + " and   "
                + "a.compId.platform = " + survey.getCompId().getPlatform()
                + " and   "
                + "a.compId.survey   = " + survey.getCompId().getSurvey()
                + " and ( a.compId.observationDate > " + opt_d1
                + "  or  (a.compId.observationDate = " + opt_d1
                + " and a.compId.observationTime >= " + opt_t1
                + ") ) and ( a.compId.observationDate < " + opt_d2
                + "  or  (a.compId.observationDate = "
                + opt_d2 + " and a.compId.observationTime <= " + opt_t2 + ") )";
        // Only observations of the scattered-fish data type are read, ordered the same way as the
        // scatter rows so the merge below can move forward only.
        final String observationQuery = "from Observation a " + condition
                + " and a.compId.observationType in (" + PromusDataType.PROMUS_SCATTERED_FISH_DATA.getCode()
                + ", " + PromusDataType.PROMUS_SCATTERED_FISH_DATA.getCode() + ") "
                + " order by a.compId.observationDate, a.compId.observationTime, "
                + "          a.compId.observationType";
        // Sorted by date and time so it stays in step with the observation and data scrolls.
        final String scatterQuery = "from Scatter3D a " + condition
                + " order by a.compId.observationDate, a.compId.observationTime, "
                + "          a.compId.scatterType3D ";
        // Date and time lead the sort order, so all data rows of one Scatter3D record arrive
        // together, directly after any earlier rows.
        final String scatterDataQuery
                = "from ScatterData3D a " + condition
                + " order by a.compId.observationDate, a.compId.observationTime, "
                + "          a.compId.scatterType3D, "
                + "          a.compId.frequency, "
                + "          a.compId.rangeIndex, "
                + "     a.compId.thetaIndex, "
                + "         a.compId.phiIndex, "
                + "          a.compId.acousticCategory";
        // Same filter and order as observationQuery; only the first row is read, giving the
        // earliest observation in the period.
        final String firstObservationQuery = "from Observation a " + condition
                + " and a.compId.observationType in (" + PromusDataType.PROMUS_SCATTERED_FISH_DATA.getCode()
                + ", " + PromusDataType.PROMUS_SCATTERED_FISH_DATA.getCode() + ") "
                + " order by a.compId.observationDate, a.compId.observationTime, "
                + "          a.compId.observationType";
        // The descending order puts the latest observation first, so reading one row gives the
        // last distance.
        final String lastObservationQuery = "from Observation a " + condition
                + " and a.compId.observationType in (" + PromusDataType.PROMUS_SCATTERED_FISH_DATA.getCode()
                + ", " + PromusDataType.PROMUS_SCATTERED_FISH_DATA.getCode() + ") "
                + " order by a.compId.observationDate DESC, a.compId.observationTime DESC, "
                + "          a.compId.observationType";
        try {
            // headSections is the full list, so this runs whenever head sections exist, whether or
            // not any of them is enabled.
            if (!headSections.isEmpty()) {
                getContext().loadCategoryDetails(s, data, true);
                getContext().loadCategoryDetails(s, details_data, true);
            }
            nation.setNation(survey.getCompId().getNation());
            nation.setNationName(survey.getPlatform().getNation().getNationName());
            // Both records start empty before the first Scatter3D row is added.
            data.resetRecord();
            details_data.resetRecord();
            // Distances of the first and the last observation in the period
            float firstDistance;
            float lastDistance;
            try (ScrollableResults scroll
                    = s.createQuery(firstObservationQuery).setReadOnly(true)
                            .scroll(ScrollMode.FORWARD_ONLY)) {
                // With no observations in the period the distance falls back to zero; the same
                // rule applies to lastDistance.
                if (scroll.next()) {
                    final Observation obs = (Observation) scroll.get(0);
                    firstDistance = obs.getDistance();
                }
                else {
                    firstDistance = 0.0f;
                }
            }
            try (ScrollableResults scroll
                    = s.createQuery(lastObservationQuery)
                            .setReadOnly(true).scroll(ScrollMode.FORWARD_ONLY)) {
                if (scroll.next()) {
                    final Observation obs = (Observation) scroll.get(0);
                    lastDistance = obs.getDistance();
                }
                else {
                    lastDistance = 0.0f;
                }
            }
            // All three scrolls are closed when this block ends, also when an exception is thrown
            // inside it.
            try (ScrollableResults scroll_observation
                    = s.createQuery(observationQuery)
                            .setReadOnly(true).scroll(ScrollMode.FORWARD_ONLY); ScrollableResults scroll_scatter3d
                    = s.createQuery(scatterQuery)
                            .setReadOnly(true).scroll(ScrollMode.FORWARD_ONLY); ScrollableResults scroll_scatter
                    = s.createQuery(scatterDataQuery)
                            .setReadOnly(true).scroll(ScrollMode.FORWARD_ONLY)) {
                // The detail record is initialised from the first data row, then merged
                boolean firstRecord = true;

                // Writers receive both distances before any record, so the range of the period is
                // known to them up front.
                for (final ReportWriter head : heads) {
                    head.begin(parentFolder, data, firstDistance, lastDistance);
                }
                for (final ReportWriter child : details) {
                    child.begin(parentFolder, details_data, firstDistance, lastDistance);
                }
                // Each scroll is moved to its first row. A flag records whether the scroll still
                // has a current row, and obs or s3dData holds that row, or null if the scroll was
                // empty.
                boolean moreObs = scroll_observation.next();
                boolean moreS3D = scroll_scatter3d.next();
                boolean moreS3DData = scroll_scatter.next();
                Observation obs = moreObs ? (Observation) scroll_observation.get(0) : null;
                ScatterData3D s3dData = moreS3DData ? (ScatterData3D) scroll_scatter.get(0) : null;
                // One pass per Scatter3D row; the other two scrolls only ever move forward.
                while (moreS3D) {
                    final Scatter3D s3d = (Scatter3D) scroll_scatter3d.get(0);
                    if (moreObs) {
                        obs = (Observation) scroll_observation.get(0);
                    }
                    if (moreS3DData) {
                        s3dData = (ScatterData3D) scroll_scatter.get(0);
                    }
                    final int date = s3d.getCompId().getObservationDate();
                    final int time1 = s3d.getCompId().getObservationTime();
                    final int[] date2 = new int[2];
                    // End of the record: time plus duration, with the day overflow in date2[0]
                    final int endTime = TimeUtils.addDuration(time1,
                            s3d.getDuration(), date2);
                    final int endDate = TimeUtils.addDays(
                            date, date2[0]);
                    // Skips data rows earlier than this record's start. The scroll advances inside
                    // the condition, so when it runs out the loop ends with moreS3DData false and
                    // s3dData left on the last row read.
                    while (moreS3DData && ((s3dData.getCompId()
                            .getObservationDate() < date) || (s3dData.getCompId()
                            .getObservationDate() == date
                            && s3dData.getCompId()
                                    .getObservationTime() < time1))
                            && (moreS3DData = scroll_scatter.next())) {
                        s3dData = (ScatterData3D) scroll_scatter.get(0);
                    }
                    // Skips observations earlier than the start. obs keeps the last row read even
                    // after the scroll ends, so it can still match below.
                    while (obs != null && ((obs.getCompId()
                            .getObservationDate() < date) || (obs.getCompId()
                            .getObservationDate() == date
                            && obs.getCompId().getObservationTime() < time1))
                            && (moreObs = scroll_observation.next())) {
                        obs = (Observation) scroll_observation.get(0);
                    }

                    // Only an observation at exactly the start date and time fills the head
                    // record. The detail record takes it only while no data row has been merged
                    // yet.
                    if (obs != null && (date == obs.getCompId()
                            .getObservationDate()) && (time1 == obs.getCompId()
                            .getObservationTime())) {
                        data.setObservation(obs);
                        data.processObservation();
                        if (firstRecord) {
                            details_data.setObservation(obs);
                            details_data.processObservation();
                        }
                    }
                    // Moves to the first observation at or after the end date and time.
                    while (obs != null && ((obs.getCompId()
                            .getObservationDate() < endDate)
                            || (obs.getCompId()
                                    .getObservationDate() == endDate
                                    && obs.getCompId()
                                            .getObservationTime() < endTime))
                            && (moreObs = scroll_observation.next())) {
                        obs = (Observation) scroll_observation.get(0);
                    }
                    // The observation is used as the end observation only if it is on the end date
                    // and within less than 2 time units of the end time, as measured by
                    // TimeUtils.timeDifference. For example, a difference of 1 is accepted and a
                    // difference of 2 is not.
                    if (obs != null && endDate == obs.getCompId()
                            .getObservationDate() && Math.abs(TimeUtils.timeDifference(
                                    endTime,
                                    obs.getCompId().getObservationTime())) < 2) {
                        data.setEndObservation(obs);
                    }
                    data.setScatter3D(s3d);
                    // firstRecord becomes false only once a data row is merged, so detail headers
                    // keep being initialised until a Scatter3D row with data appears.
                    if (firstRecord) {
                        details_data.initScatter3D(s3d);
                    }
                    else {
                        // For later rows the detail header is reset and each header field of the
                        // current row is passed to its setter.
                        details_data
                                .resetScatterHeader();
                        details_data
                                .setDuration(s3d.getDuration());
                        details_data
                                .setPingCount(s3d.getPingCount());
                        details_data
                                .setDistanceInterval(s3d
                                        .getDistanceInterval());
                        details_data
                                .setRangeMin(s3d.getRangeMin());
                        details_data
                                .setRangeMax(s3d.getRangeMax());
                        details_data
                                .setThetaMin(s3d.getThetaMin());
                        details_data
                                .setThetaMax(s3d.getThetaMax());
                        details_data.setPhiMin(s3d.getPhiMin());
                        details_data.setPhiMax(s3d.getPhiMax());
                        details_data
                                .setDepthMin(s3d.getDepthMin());
                        details_data
                                .setDepthMax(s3d.getDepthMax());
                        details_data
                                .setFrequencyMin(
                                        s3d.getFrequencyMin());
                        details_data
                                .setFrequencyMax(
                                        s3d.getFrequencyMax());
                        details_data
                                .setThresholdMin(
                                        s3d.getThresholdMin());
                        details_data
                                .setThresholdMax(
                                        s3d.getThresholdMax());
                    }
                    // Takes every data row with exactly this start date and time. The first one
                    // starts the detail data and later ones are merged into it.
                    while (moreS3DData && date == s3dData.getCompId().getObservationDate()
                            && time1 == s3dData.getCompId().getObservationTime()) {

                        data.addScatterData(s3dData);
                        if (firstRecord) {
                            details_data.addScatterData(s3dData);
                            firstRecord = false;
                        }
                        else {
                            details_data.mergeScatterData(s3dData);
                        }
                        // Stops when the data scroll runs out, so the flag is false and no later
                        // record reads a stale row.
                        if (!(moreS3DData = scroll_scatter.next())) {
                            break;
                        }
                        s3dData = (ScatterData3D) scroll_scatter.get(0);

                    }

                    // Each head writer gets this row's record, which is then reset so the next
                    // Scatter3D row starts empty.
                    for (final ReportWriter head : heads) {
                        head.write(data);
                    }
                    data.resetRecord();
                    moreS3D = scroll_scatter3d.next();
                }
                // Head writers are notified and closed only after the last Scatter3D row.
                for (final ReportWriter head : heads) {
                    head.onRecordWritten(data);
                    head.close();
                }
            }
            catch (final Exception e) {
                // Errors during scrolling are logged at warning level and not rethrown, so the
                // detail sections below still get whatever was accumulated.
                no.torteno.tools.logging.Log.LOGGER.log(Level.WARNING, "Error", e);
            }
            // The single aggregated record is completed, then written once to each enabled detail
            // writer, which is then notified and closed.
            details_data.finish();
            for (final ReportWriter d : details) {
                d.write(details_data);
                d.onRecordWritten(details_data);
                d.close();
            }
        }
        finally {
            // Runs even when loading category details or the first and last observation queries
            // throw, so every enabled writer gets a close call.
            heads.forEach(ReportWriter::close);
            details.forEach(ReportWriter::close);
        }
    }

}
