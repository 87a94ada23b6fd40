/*
 * Collects sums and counts of sv for one scatter record at a time, only for the pelagic 2D scatter
 * type. It holds up to five acoustic categories, and data of any other category is ignored. Values
 * are summed per category over a grid of theta channels by range index, and the slot at index
 * categoryCount holds the total over all categories. Theta indices become channels through an
 * offset taken from the current scatter record. Observed theta and range bounds are tracked until
 * reset, which clears the sums and bounds between records.
 */
package no.torteno.prombe.lsss.engine.database.report;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

import no.torteno.lsss.database.tables.hibernate.AcousticCategory;
import no.torteno.lsss.database.tables.hibernate.Observation;
import no.torteno.lsss.database.tables.hibernate.Purpose;
import no.torteno.lsss.database.tables.hibernate.Survey;
import no.torteno.prombe.lsss.engine.database.tables.Habitat2D;
import no.torteno.prombe.lsss.engine.database.tables.hibernate.Scatter2D;
import no.torteno.prombe.lsss.engine.database.tables.hibernate.ScatterData2D;

final class ScatterAccumulator {

    /**
     * A sixth and later category is dropped by addCategory.
     */
    private static final int MAX_CATEGORIES = 5;
    /**
     * Every array dimension is one larger than its maximum, so valid indices run from 0 up to the
     * maximum inclusive and the category dimension has a spare slot for totals.
     */
    private static final int BASE_INDEX = 1;
    private static final int MAX_THETA_CHANNELS = 26;
    private static final int MAX_RANGE_CHANNELS = 1001;
    private final Survey survey;
    private Observation observation;
    private Scatter2D scatter;
    private short scatterType;
    private int minTheta, maxTheta;
    private float depth;
    private int thetaOffset;
    private int minRange, maxRange;
    private float distance;
    private int categoryCount = 0;
    private AcousticCategory[] categories = new AcousticCategory[MAX_CATEGORIES];
    /**
     * Indexed as [category slot][theta channel][range index]; this gives 6 × 27 × 1002 cells.
     */
    private float[][][] sums = new float[MAX_CATEGORIES + BASE_INDEX]
            [MAX_THETA_CHANNELS + BASE_INDEX][MAX_RANGE_CHANNELS + BASE_INDEX];
    private int[][][] counts = new int[MAX_CATEGORIES + BASE_INDEX]
            [MAX_THETA_CHANNELS + BASE_INDEX][MAX_RANGE_CHANNELS + BASE_INDEX];
    /**
     * Parent window for the range-channel warning dialog.
     */
    private JDialog dialog = new JDialog();
    private Purpose[] purposes = new Purpose[MAX_CATEGORIES];

    ScatterAccumulator(Survey cruise) {
        survey = cruise;
        // This type is fixed for the accumulator's lifetime; setScatter and accumulate compare
        // against it.
        scatterType = Habitat2D.PELAGIC_2D.getCode();
    }

    Survey getSurvey() {
        return survey;
    }

    void setObservation(Observation observation) {
        this.observation = observation;
    }

    Observation getObservation() {
        return observation;
    }

    void setScatter(Scatter2D scatter) {
        // A record of another scatter type leaves the current scatter and theta offset unchanged.
        if (scatter.getCompId().getScatterType2D() == scatterType) {
            this.scatter = scatter;
            computeThetaOffset(scatter);
        }
    }

    Scatter2D getScatter() {
        return scatter;
    }

    void accumulate(ScatterData2D data) {
        short nation = data.getCompId().getNation();
        short plat = data.getCompId().getPlatform();
        int acousticCategory = data.getCompId().getAcousticCategory();

        // Skip data with unspecified acoustic category
        if (acousticCategory == 0) {
            // Category 0 marks rows with no category, and they never enter the sums.
            return;
        }

        if (data.getCompId().getScatterType2D() != scatterType) {
            return;
        }
        // Rows whose category, nation and platform do not match a loaded category are ignored.
        var i = indexOfCategory(nation, plat, acousticCategory);
        if (i < 0) {
            return;
        }
        int thetaIndex = data.getCompId().getThetaIndex();
        int rangeIndex = data.getCompId().getRangeIndex();
        // Bounds are widened before the channel checks, so a row rejected below still moves them.
        // After a reset, a first theta index of 7 gives min(MAX_VALUE, 7) = 7 and max(0, 7) = 7.
        updateThetaBounds(Math.min(minTheta, thetaIndex), Math.max(maxTheta, thetaIndex));
        updateRangeBounds(Math.min(minRange, rangeIndex), Math.max(maxRange, rangeIndex));
        int chTheta = toThetaChannel(thetaIndex);
        // toThetaChannel clamps its result at 0, so only a negative range index makes this check
        // return.
        if (chTheta < 0 || rangeIndex < 0) {
            return;
        }
        // Indices beyond the array limits are reported on standard output and the row is dropped.
        if (chTheta > MAX_THETA_CHANNELS || rangeIndex > MAX_RANGE_CHANNELS) {
            System.out.print("Should never happen (A)!  i=" + i);
            System.out.print("   thetaIndex=" + thetaIndex
                    + "  chTheta=" + chTheta
                    + " (MAX=" + MAX_THETA_CHANNELS + ")");
            System.out.println("   chR=" + rangeIndex
                    + "  chR=" + rangeIndex
                    + " (MAX=" + MAX_RANGE_CHANNELS + ")");
            return;
        }
        // Sum sv of the category
        sums[i][chTheta][rangeIndex] += data.getSv();
        // Sum sv
        sums[categoryCount][chTheta][rangeIndex] += data.getSv();
        counts[i][chTheta][rangeIndex]++;
        counts[categoryCount][chTheta][rangeIndex]++;
    }

    float[][][] getSums() {
        return sums;
    }

    void reset() {
        // Minimums start at MAX_VALUE so the first accumulated row sets them.
        maxTheta = 0;
        minTheta = Integer.MAX_VALUE;
        maxRange = 0;
        minRange = Integer.MAX_VALUE;
        // The upper limits are inclusive, matching the arrays' extra slot in each dimension.
        for (int i = 0; i <= MAX_CATEGORIES; i++) {
            for (int j = 0; j <= MAX_THETA_CHANNELS; j++) {
                for (int k = 0; k <= MAX_RANGE_CHANNELS; k++) {
                    sums[i][j][k] = 0.0f;
                }
            }
        }
    }

    int getBaseIndex() {
        return 0;
    }

    int getCategoryCount() {
        return categoryCount;
    }

    AcousticCategory getCategory(int index) {
        return categories[index];
    }

    float[][][] getSumGrid() {
        return sums;
    }

    short getScatterType() {
        return scatterType;
    }

    /**
     * Returns -1 when no stored purpose matches the category.
     */
    short getPurposeCode(int category) {
        for (int i = 0; i < categoryCount; i++) {
            if (purposes[i].getCompId().getAcousticCategory() == category) {
                return purposes[i].getPurpose();
            }
        }
        return -1;
    }

    void addPurpose(Purpose purpose) {
        // Stores the purpose for the most recently added category, so addCategory must be called
        // first.
        purposes[categoryCount - 1] = purpose;
    }

    void clearCategories() {
        // Only the count is reset; the old entries are overwritten as categories are added again.
        categoryCount = 0;
    }

    void addCategory(AcousticCategory category) {
        if (categoryCount < MAX_CATEGORIES) {
            // Once five categories are held, further calls have no effect.
            categories[categoryCount++] = category;
        }
    }

    /**
     * A match needs category, nation and platform to be equal; the first match wins.
     */
    int indexOfCategory(int nation, int plat, int acousticCategory) {
        for (int i = 0; i < categoryCount; i++) {
            if (categories[i].getCompId().getAcousticCategory() == acousticCategory
                    && categories[i].getCompId().getNation() == nation
                    && categories[i].getCompId().getPlatform() == plat) {
                return i;
            }
        }
        return -1;
    }

    void warnIfTooManyRanges() {
        // The warning appears when the range span exceeds 1001; for example, minimum 10 and
        // maximum 1020 give 1011. maxRange is then limited to minRange + 1001.
        if (maxRange - minRange + 1 > MAX_RANGE_CHANNELS) {
            JOptionPane.showConfirmDialog(dialog,
                    "Not enough range channels to retrieve all data: "
                    + "max " + MAX_RANGE_CHANNELS + " allowed\n"
                    + "Change range channel thickness and restore data to "
                    + "database to overcome problem",
                    "", JOptionPane.DEFAULT_OPTION);
            maxRange = minRange + MAX_RANGE_CHANNELS;
            dialog.setVisible(true);
        }
    }

    private void updateThetaBounds(int min, int max) {
        // New bounds are accepted only if their span fits into 26 channels, otherwise both stay as
        // they were; for example, bounds of 3 to 20 with an index of 40 give a span of 38 and are
        // kept. A minimum of 0 is never stored.
        if (max - min + 1 <= MAX_THETA_CHANNELS) {
            if (min > 0) {
                minTheta = min;
            }
            maxTheta = max;
        }
    }

    int getMinTheta() {
        return minTheta;
    }

    int getMaxTheta() {
        return maxTheta;
    }

    void computeThetaOffset(Scatter2D scatter) {
        // The offset places the record's first theta step on channel 1; for example, thetaMin 10
        // and thetaDelta 2 give round(5) − 1 = 4, so theta index 5 maps to channel 1.
        thetaOffset = Math.round(scatter.getThetaMin() / scatter.getThetaDelta()) - 1;
    }

    int toThetaChannel(int thetaIndex) {
        // Any index at or below the offset maps to channel 0.
        return Math.max(thetaIndex - thetaOffset, 0);
    }

    int toThetaIndex(int thetaChannel) {
        // Channel 0 maps back to index 0, not to the offset, so it does not invert toThetaChannel
        // for that channel.
        if (thetaChannel == 0) {
            return 0;
        } else {
            return thetaChannel + thetaOffset;
        }
    }

    private void updateRangeBounds(int min, int max) {
        // The same span rule as for theta, with 1001 channels.
        if (max - min + 1 <= MAX_RANGE_CHANNELS) {
            if (min > 0) {
                minRange = min;
            }
            maxRange = max;
        }
    }

    int getMinRange() {
        return minRange;
    }

    int getMaxRange() {
        return maxRange;
    }

    int[][][] getCounts() {
        return counts;
    }

    double getTransducerDepth() {
        // Needs a scatter record to have been set. The stored depth is returned as it is; a depth
        // of zero only adds a notice on standard output.
        double d = scatter.getTransducerDepth();
        if (scatter.getTransducerDepth() == 0.0f) {
            System.out.print("ME70 transducer depth = "
                    + scatter.getTransducerDepth());
            System.out.print(" (m) according to data files. Since that cannot be ");
            System.out.println("correct, the depth is corrected to  " + d + " (m)!");
        }
        return d;
    }

}
