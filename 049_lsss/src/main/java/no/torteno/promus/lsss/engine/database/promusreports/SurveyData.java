/*
 * Collects one report record at a time. setScatter3D or initScatter3D loads a record's header, and
 * the set methods fold in further records of a merged period by adding their counts and widening
 * their limits. addScatterData and mergeScatterData place each stored value in the four-level grid
 * while tracking the fan, sector and range-channel limits in use. finish divides merged sums by
 * the record count and prepare fixes limits that were never set. resetRecord clears everything
 * except the categories before the next record. The order in which categories are added decides
 * the first grid index.
 */
package no.torteno.promus.lsss.engine.database.promusreports;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import no.torteno.lsss.database.tables.hibernate.AcousticCategory;
import no.torteno.lsss.database.tables.hibernate.Observation;
import no.torteno.lsss.database.tables.hibernate.Purpose;
import no.torteno.lsss.database.tables.hibernate.PurposePK;
import no.torteno.lsss.database.tables.hibernate.Survey;
import no.torteno.promus.lsss.engine.database.tables.hibernate.Scatter3D;
import no.torteno.promus.lsss.engine.database.tables.hibernate.ScatterData3D;

/**
 * One report record of a survey: a 3D scatter record (or, merged, all records of the report period), its start
 * and end observations, the survey's acoustic categories and the stored Sv values on the record's grid.
 * <p>
 * The grid is indexed [category][fan (phi index)][sector (theta index)][range channel]. Index 0 of the fan, sector
 * and range axes holds the stored sums over that axis (the stored rows with index 0); the category row
 * {@link #getCategoryCount()} holds the sum over all categories.
 */
final class SurveyData {

    /**
     * The highest range index; the range axis has one more slot than this, so index RANGE_CHANNELS
     * itself is valid.
     */
    private static final int RANGE_CHANNELS = 1000;

    private final Survey survey;
    /**
     * Fixed at construction, it sizes the category axis with one spare row. Since categories never
     * grow past it, index categories.size() is always in bounds for the row that holds the sum.
     */
    private final int maxCategories;
    private final List<AcousticCategory> categories = new ArrayList<>();
    private final List<Purpose> purposes = new ArrayList<>();
    /**
     * values holds the summed Sv of each cell and counts holds how many stored values reached it.
     * Both are allocated once and reused for every record.
     */
    private final float[][][][] values;
    private final int[][][][] counts;

    private Scatter3D lineInfo;
    private Observation observation;
    private Observation position;
    private Observation endObservation;

    /**
     * After resetRecord the first limits stand at Integer.MAX_VALUE and the last limits at 0. Only
     * indices above 0 move them, because index 0 holds sums.
     */
    private int firstFan, lastFan, firstSector, lastSector, firstRangeChannel, lastRangeChannel;
    /**
     * The number of 3D scatter records in the current record: 1 after setScatter3D, raised by
     * resetScatterHeader, and used as the divisor in finish.
     */
    private int esduCount;
    private int duration, pingCount;
    private float distanceInterval;
    private float rangeMin, rangeMax, thetaMin, thetaMax, phiMin, phiMax, depthMin, depthMax;
    private float frequencyMin, frequencyMax, thresholdMin, thresholdMax;

    /**
     * @param maxCategories    the most categories the record holds
     * @param maxFans          the highest fan (phi) index
     * @param maxSectors       the highest sector (theta) index
     * @param referenceYear    the first year of the dates the survey's records are stamped with
     */
    SurveyData(Survey survey, int maxCategories, int maxFans, int maxSectors, int referenceYear) {
        this.survey = survey;
        this.maxCategories = maxCategories;
        // Each axis gets one extra slot. Example: maxFans 3 gives fan indices 0 to 3, where 0
        // holds the sums over fans.
        values = new float[maxCategories + 1][maxFans + 1][maxSectors + 1][RANGE_CHANNELS + 1];
        counts = new int[maxCategories + 1][maxFans + 1][maxSectors + 1][RANGE_CHANNELS + 1];
        // New arrays already start at zero; this call mainly sets the limit sentinels and clears
        // the record fields.
        resetRecord();
    }

    Survey getSurvey() {
        return survey;
    }

    /* Categories */

    /**
     * Adds a category of the report; categories beyond the most the record holds are left out.
     */
    void addAcousticCategory(AcousticCategory category) {
        // A category past maxCategories is dropped. Its stored values then find no index in add
        // and are skipped.
        if (categories.size() < maxCategories) {
            categories.add(category);
        }
    }

    void addPurpose(Purpose purpose) {
        purposes.add(purpose);
    }

    /**
     * A category with no stored purpose gets purpose 0 in the survey.
     */
    void addDefaultPurpose(Survey survey, AcousticCategory category) {
        // The key takes nation, platform and survey from the survey passed in, not from the field,
        // and takes the category number from the category.
        purposes.add(new Purpose(new PurposePK(survey.getCompId().getNation(), survey.getCompId().getPlatform(),
                survey.getCompId().getSurvey(), category.getCompId().getAcousticCategory()), (short) 0));
    }

    int getCategoryCount() {
        return categories.size();
    }

    AcousticCategory getCategory(int index) {
        return categories.get(index);
    }

    private int indexOfCategory(int acousticCategory) {
        // A linear search in the order categories were added. The position found is the category's
        // grid index, and -1 means the category was never added.
        for (int i = 0; i < categories.size(); i++) {
            if (categories.get(i).getCompId().getAcousticCategory() == acousticCategory) {
                return i;
            }
        }
        return -1;
    }

    /* The record and its observations */

    /**
     * The 3D scatter record: quality, time, duration, grid resolution and limits.
     */
    Scatter3D getLineInfo() {
        return lineInfo;
    }

    void setScatter3D(Scatter3D scatter) {
        lineInfo = scatter;
        // Each header value overwrites the previous one here, whereas the set methods below add or
        // widen instead.
        duration = scatter.getDuration();
        pingCount = scatter.getPingCount();
        distanceInterval = scatter.getDistanceInterval();
        rangeMin = scatter.getRangeMin();
        rangeMax = scatter.getRangeMax();
        thetaMin = scatter.getThetaMin();
        thetaMax = scatter.getThetaMax();
        phiMin = scatter.getPhiMin();
        phiMax = scatter.getPhiMax();
        depthMin = scatter.getDepthMin();
        depthMax = scatter.getDepthMax();
        frequencyMin = scatter.getFrequencyMin();
        frequencyMax = scatter.getFrequencyMax();
        thresholdMin = scatter.getThresholdMin();
        thresholdMax = scatter.getThresholdMax();
        // Always starts a fresh count of one record, whether or not a record was loaded before.
        esduCount = 1;
    }

    /**
     * Starts a merged record with its first 3D scatter record.
     */
    void initScatter3D(Scatter3D scatter) {
        setScatter3D(scatter);
    }

    /**
     * A further 3D scatter record joins the merged record: the set methods that follow add its duration, pings
     * and distance, and widen the limits.
     */
    void resetScatterHeader() {
        // Only the count moves here. The header fields keep the earlier records' values until the
        // set methods fold in the new record.
        esduCount++;
    }

    void setObservation(Observation observation) {
        this.observation = observation;
    }

    /**
     * The observation set last becomes the record's start position (the first one of a merged record).
     */
    void processObservation() {
        // Reads the field set by setObservation, so setObservation must come first. If nothing was
        // set, position stays null and getLogDistance falls back to distanceInterval.
        if (position == null) {
            position = observation;
        }
    }

    void setEndObservation(Observation observation) {
        endObservation = observation;
    }

    /**
     * The start observation: sailed distance and position.
     */
    Observation getPosition() {
        return position;
    }

    /**
     * The sailed distance of the record: from the start to the end observation, or the stored distance intervals
     * when no end observation was found.
     */
    float getLogDistance() {
        // Example: a start observation at distance 120.5 and an end observation at 123.0 give 2.5.
        // If either is missing, the summed distanceInterval is returned instead.
        return position != null && endObservation != null ? endObservation.getDistance() - position.getDistance()
                : distanceInterval;
    }

    int getEsduCount() {
        return esduCount;
    }

    int getDuration() {
        return duration;
    }

    void setDuration(int duration) {
        // Adds rather than sets. Example: setScatter3D with duration 60, followed by a merged
        // record of 40, leaves 100.
        this.duration += duration;
    }

    void setPingCount(int pingCount) {
        this.pingCount += pingCount;
    }

    void setDistanceInterval(float distanceInterval) {
        this.distanceInterval += distanceInterval;
    }

    float getRangeMin() {
        return rangeMin;
    }

    void setRangeMin(float value) {
        // The min and max setters keep the wider bound. Example: a rangeMin of 5 followed by 3
        // leaves 3, and followed by 7 leaves 5.
        rangeMin = Math.min(rangeMin, value);
    }

    float getRangeMax() {
        return rangeMax;
    }

    void setRangeMax(float value) {
        rangeMax = Math.max(rangeMax, value);
    }

    float getThetaMin() {
        return thetaMin;
    }

    void setThetaMin(float value) {
        thetaMin = Math.min(thetaMin, value);
    }

    float getThetaMax() {
        return thetaMax;
    }

    void setThetaMax(float value) {
        thetaMax = Math.max(thetaMax, value);
    }

    float getPhiMin() {
        return phiMin;
    }

    void setPhiMin(float value) {
        phiMin = Math.min(phiMin, value);
    }

    float getPhiMax() {
        return phiMax;
    }

    void setPhiMax(float value) {
        phiMax = Math.max(phiMax, value);
    }

    float getDepthMin() {
        return depthMin;
    }

    void setDepthMin(float value) {
        depthMin = Math.min(depthMin, value);
    }

    float getDepthMax() {
        return depthMax;
    }

    void setDepthMax(float value) {
        depthMax = Math.max(depthMax, value);
    }

    float getFrequencyMin() {
        return frequencyMin;
    }

    void setFrequencyMin(float value) {
        frequencyMin = Math.min(frequencyMin, value);
    }

    float getFrequencyMax() {
        return frequencyMax;
    }

    void setFrequencyMax(float value) {
        frequencyMax = Math.max(frequencyMax, value);
    }

    float getThresholdMin() {
        return thresholdMin;
    }

    void setThresholdMin(float value) {
        thresholdMin = Math.min(thresholdMin, value);
    }

    float getThresholdMax() {
        return thresholdMax;
    }

    void setThresholdMax(float value) {
        thresholdMax = Math.max(thresholdMax, value);
    }

    /**
     * The vertical area the record's fans cover: a circle sector of the maximum range over the fans' angle.
     */
    float getVerticalArea() {
        // Treats the phi values as degrees. Example: rangeMax 100 over a 36 degree span gives pi ×
        // 100² × 36 / 360, about 3141.6.
        return (float) (Math.PI * rangeMax * rangeMax * (phiMax - phiMin) / 360.0);
    }

    /* The grid */

    /**
     * Sv by [category][fan][sector][range channel].
     */
    float[][][][] getValues() {
        // Returns the live arrays, so callers see and can change the grid directly.
        return values;
    }

    /**
     * Stored values by [category][fan][sector][range channel].
     */
    int[][][][] getCounts() {
        return counts;
    }

    float getSumAt(int category, int fan, int sector, int rangeChannel) {
        // Not bounds-checked: an index outside the arrays throws ArrayIndexOutOfBoundsException.
        return values[category][fan][sector][rangeChannel];
    }

    /**
     * Places a stored value of the record in its cell.
     */
    void addScatterData(ScatterData3D data) {
        // Without merging, a cell takes the new value and replaces any earlier one in the same
        // cell.
        add(data, false);
    }

    /**
     * Adds a stored value to its cell of the merged record.
     */
    void mergeScatterData(ScatterData3D data) {
        add(data, true);
    }

    private void add(ScatterData3D data, boolean merge) {
        int category = indexOfCategory(data.getCompId().getAcousticCategory());
        int fan = data.getCompId().getPhiIndex();
        int sector = data.getCompId().getThetaIndex();
        int range = data.getCompId().getRangeIndex();
        // A value with an unknown category or an index outside the arrays is dropped silently. The
        // range check uses > because RANGE_CHANNELS itself is a valid slot.
        if (category < 0 || fan < 0 || sector < 0 || range < 0 || fan >= values[0].length
                || sector >= values[0][0].length || range > RANGE_CHANNELS) {
            return;
        }
        float sv = data.getSv();
        // Example: merging Sv 2.0 and then 3.0 into one cell leaves 5.0, which finish later
        // divides by the record count.
        values[category][fan][sector][range] = merge ? values[category][fan][sector][range] + sv : sv;
        // The total row at categories.size() adds in every case, and it stays inside the array
        // because the categories never exceed maxCategories.
        values[categories.size()][fan][sector][range] += sv;
        counts[category][fan][sector][range]++;
        counts[categories.size()][fan][sector][range]++;
        // Index 0 holds sums, so it never moves a limit; only real fans, sectors and channels do.
        if (fan > 0) {
            firstFan = Math.min(firstFan, fan);
            lastFan = Math.max(lastFan, fan);
        }
        if (sector > 0) {
            firstSector = Math.min(firstSector, sector);
            lastSector = Math.max(lastSector, sector);
        }
        if (range > 0) {
            firstRangeChannel = Math.min(firstRangeChannel, range);
            lastRangeChannel = Math.max(lastRangeChannel, range);
        }
    }

    /**
     * Before the grid is read cell by cell: with no value stored the fan, sector and range channel limits are 1.
     */
    void prepare() {
        // lastFan is still 0 only when no value with a fan above 0 was added. Both limits then
        // become 1, so a loop from first to last visits one cell instead of running from
        // Integer.MAX_VALUE to 0.
        if (lastFan == 0) {
            firstFan = lastFan = 1;
        }
        if (lastSector == 0) {
            firstSector = lastSector = 1;
        }
        if (lastRangeChannel == 0) {
            firstRangeChannel = lastRangeChannel = 1;
        }
    }

    /**
     * Ends a merged record: each cell becomes the mean over the record's 3D scatter records.
     */
    void finish() {
        // With one record the cells stay as placed. Example: with esduCount 3, a cell summed to
        // 6.0 becomes 2.0. Every category row, the total row included, is divided, but counts are
        // not.
        if (esduCount > 1) {
            for (float[][][] category : values) {
                for (float[][] fan : category) {
                    for (float[] sector : fan) {
                        for (int r = 0; r < sector.length; r++) {
                            sector[r] /= esduCount;
                        }
                    }
                }
            }
        }
        // Runs after the division, so the limits are settled whether or not the record was merged.
        prepare();
    }

    /**
     * Clears the grid and the record for the next 3D scatter record; the categories stay.
     */
    void resetRecord() {
        // Runs up to maxCategories inclusive so the rows beyond the used categories are cleared as
        // well.
        for (int c = 0; c <= maxCategories; c++) {
            for (int f = 0; f < values[c].length; f++) {
                for (int s = 0; s < values[c][f].length; s++) {
                    Arrays.fill(values[c][f][s], 0f);
                    Arrays.fill(counts[c][f][s], 0);
                }
            }
        }
        // Sentinels chosen so that the first add with an index above 0 sets both the first and the
        // last limit.
        firstFan = firstSector = firstRangeChannel = Integer.MAX_VALUE;
        lastFan = lastSector = lastRangeChannel = 0;
        lineInfo = null;
        observation = null;
        position = null;
        endObservation = null;
        esduCount = 0;
        duration = pingCount = 0;
        // Header limits such as rangeMin are not cleared here; the next setScatter3D overwrites
        // them.
        distanceInterval = 0;
    }

    int getFirstFan() {
        return firstFan;
    }

    int getLastFan() {
        return lastFan;
    }

    /**
     * The grid index of a fan number.
     */
    int toFanIndex(int fan) {
        // Grid index and fan number are the same value, so fan 3 is grid index 3.
        return fan;
    }

    /**
     * The fan number of a grid index.
     */
    int toFanNumber(int index) {
        return index;
    }

    int getFirstSector() {
        return firstSector;
    }

    int getLastSector() {
        return lastSector;
    }

    /**
     * The grid index of a sector number.
     */
    int toSectorIndex(int sector) {
        return sector;
    }

    int getFirstRangeChannel() {
        return firstRangeChannel;
    }

    int getLastRangeChannel() {
        return lastRangeChannel;
    }
}
