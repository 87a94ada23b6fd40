/*
 * Collects pelagic 3D acoustic scatter samples for one survey into per-category sv grids, indexed
 * by phi channel, theta channel and range channel, with one extra category row that sums all
 * categories and a matching count grid. A caller resets the grid, registers categories and their
 * purposes, and sets a Scatter3D whose phi and theta minima fix the index-to-channel offsets. It
 * then feeds ScatterData3D rows through addSample or accumulateSample, and each row also widens
 * the observed index extents. fillEmptyCells later writes averages into channel 0 of each
 * dimension, weighting range by cellVolume. The segment methods compute sector areas cut by the
 * scatter's depth limits.
 */
package no.torteno.promus.lsss.database.printing;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

import no.torteno.lsss.database.tables.hibernate.AcousticCategory;
import no.torteno.lsss.database.tables.hibernate.Observation;
import no.torteno.lsss.database.tables.hibernate.Purpose;
import no.torteno.lsss.database.tables.hibernate.Survey;
import no.torteno.promus.lsss.database.tables.hibernate.Scatter3D;
import no.torteno.promus.lsss.database.tables.hibernate.ScatterData3D;

public class ScatterGrid3D {

    private final Survey survey;

    /**
     * Fixed to the pelagic code in the constructor; scatters and samples of any other 3D scatter
     * type are ignored by setScatter, addSample and accumulateSample.
     */
    private final short scatterType;
    /**
     * The index min/max fields hold the extents seen since reset, and the offsets come from
     * computeThetaOffset and computePhiOffset; stepCount restarts at 1 in setScatter.
     */
    private int thetaIndexMin, thetaIndexMax, thetaOffset;
    private int phiIndexMin, phiIndexMax, phiOffset;
    private int rangeIndexMin, rangeIndexMax, stepCount;
    private Scatter3D scatter;
    private Observation observation;
    /**
     * Totals and the value envelope are seeded by loadFromScatter, then widened by the add and set
     * methods below.
     */
    private int duration, pingCount;
    private float distanceInterval;
    private float thetaMin, thetaMax;
    private float phiMin, phiMax;
    private float rangeMin, rangeMax;
    private float depthMin, depthMax;
    private float frequencyMin, frequencyMax;
    private float thresholdMin, thresholdMax;

    /**
     * The MAX_ values are inclusive upper channel numbers; the addSample bounds checks allow a
     * channel equal to them.
     */
    final static int MAX_CATEGORIES = 5;
    private final static int DEFAULT_SCALE = 1;
    final static int MAX_PHI_CHANNELS = 21;
    final static int MAX_THETA_CHANNELS = 26;
    final static int MAX_RANGE_CHANNELS = 1001;

    /**
     * Owner of the range warning box, and made visible after that box closes.
     */
    private JDialog dialog = new JDialog();

    /**
     * reset clears indices 0 through each MAX_ constant inclusive, so the sizes passed here must
     * be at least those constants.
     */
    public ScatterGrid3D(Survey survey, int maxCats, int maxPhiChannels,
            int maxThetaChannels, int maxRangeChannels) {
        this.survey = survey;
        scatterType = no.torteno.promus.lsss.database.ScatterType.PELAGIC.getCode();

        // The +1 on each size gives the extra all-category row at index categoryCount and room for
        // channel 0, which fillEmptyCells fills with averages.
        sv = new float[maxCats + 1][maxPhiChannels + 1][maxThetaChannels + 1][maxRangeChannels + 1];
        purposes = new Purpose[maxCats];
        counts = new int[maxCats + 1][maxPhiChannels + 1][maxThetaChannels + 1][maxRangeChannels + 1];

    }

    /**
     * Matches on acoustic category alone, ignoring nation and platform, and returns the first hit
     * or -1; every slot below categoryCount must already hold a purpose, or the lookup throws.
     */
    public short findPurpose(int acousticCategory) {

        for (int i = 0; i < categoryCount; i++) {
            if (purposes[i].getCompId().getAcousticCategory() == acousticCategory) {
                return purposes[i].getPurpose();
            }
        }
        return -1;
    }

    /**
     * Stores into the slot of the most recently added category, so it must follow the matching
     * addCategory; with no categories the index is -1 and the array access throws.
     */
    public void addPurpose(Purpose purpos) {
        purposes[categoryCount - 1] = purpos;
    }

    /**
     * Also the index of the all-category row in sv and counts.
     */
    private int categoryCount = 0;
    private AcousticCategory[] categories = new AcousticCategory[ScatterGrid3D.MAX_CATEGORIES];

    public void resetCategories() {
        categoryCount = 0;
    }

    /**
     * Categories beyond MAX_CATEGORIES (5) are dropped without notice.
     */
    public void addCategory(AcousticCategory category) {
        if (categoryCount < ScatterGrid3D.MAX_CATEGORIES) {
            categories[categoryCount] = category;
            categoryCount++;
        }
    }

    public int getCategoryCount() {
        return categoryCount;
    }

    /**
     * All three keys must match; the first match wins and -1 means the sample's category is not
     * registered.
     */
    public int indexOfCategory(int nation, int platform, int acousticCategory) {
        for (int i = 0; i < categoryCount; i++) {
            if (categories[i].getCompId().getAcousticCategory() == acousticCategory
                    && categories[i].getCompId().getNation() == nation
                    && categories[i].getCompId().getPlatform() == platform) {
                return i;
            }
        }
        return -1;
    }

    public AcousticCategory getCategory(int index) {
        return categories[index];
    }

    public short getScatterType() {
        return scatterType;
    }

    public Survey getSurvey() {
        return survey;
    }

    public void setObservation(Observation observation) {
        this.observation = observation;
    }

    public Observation getObservation() {
        return observation;
    }

    /**
     * stepCount restarts at 1 on every call, even when the type does not match; in that case the
     * previous scatter and offsets stay in place.
     */
    public void setScatter(Scatter3D scatter) {
        this.stepCount = 1;
        if (scatter.getCompId().getScatterType3D() == scatterType) {
            this.scatter = scatter;
            computePhiOffset(this.scatter);
            computeThetaOffset(this.scatter);
        }
    }

    /**
     * The fields are copied from the argument even when setScatter rejected it for its scatter
     * type.
     */
    public void loadFromScatter(Scatter3D scatter) {
        setScatter(scatter);
        duration = scatter.getDuration();
        distanceInterval = scatter.getDistanceInterval();
        pingCount = scatter.getPingCount();
        thetaMin = scatter.getThetaMin();
        thetaMax = scatter.getThetaMax();
        phiMin = scatter.getPhiMin();
        phiMax = scatter.getPhiMax();
        rangeMin = scatter.getRangeMin();
        rangeMax = scatter.getRangeMax();
        depthMin = scatter.getDepthMin();
        depthMax = scatter.getDepthMax();
        frequencyMin = scatter.getFrequencyMin();
        frequencyMax = scatter.getFrequencyMax();
        thresholdMin = scatter.getThresholdMin();
        thresholdMax = scatter.getThresholdMax();
    }

    /**
     * Duration, ping count and distance accumulate onto whatever loadFromScatter seeded.
     */
    public void addDuration(int duration) {
        this.duration += duration;
    }

    public int getDuration() {
        return duration;
    }

    public void addPingCount(int pingCount) {
        this.pingCount += pingCount;
    }

    public int getPingCount() {
        return pingCount;
    }

    public void addDistanceInterval(float distanceInterval) {
        this.distanceInterval += distanceInterval;
    }

    public float getDistanceInterval() {
        return distanceInterval;
    }

    /**
     * Keeps the smaller of the current and new value after clamping the new one at 0; e.g. current
     * 10 and input -5 give max(-5, 0) = 0, so depthMin becomes 0.
     */
    public void setDepthMin(float depthMin) {
        this.depthMin = Math.min(this.depthMin, Math.max(depthMin, 0));
    }

    public float getDepthMin() {
        return depthMin;
    }

    public void setDepthMax(float depthMax) {
        this.depthMax = Math.max(this.depthMax, depthMax);
    }

    public float getDepthMax() {
        return depthMax;
    }

    public void setFrequencyMin(float frequencyMin) {
        this.frequencyMin = Math.min(this.frequencyMin, Math.max(frequencyMin, 0));
    }

    public float getFrequencyMin() {
        return frequencyMin;
    }

    public void setFrequencyMax(float frequencyMax) {
        this.frequencyMax = Math.max(this.frequencyMax, frequencyMax);
    }

    public float getFrequencyMax() {
        return frequencyMax;
    }

    /**
     * Unlike depth, frequency, theta and phi minima, threshold and range minima are not clamped at
     * 0.
     */
    public void setThresholdMin(float thresholdMin) {
        this.thresholdMin = Math.min(this.thresholdMin, thresholdMin);
    }

    public float getThresholdMin() {
        return thresholdMin;
    }

    public void setThresholdMax(float thresholdMax) {
        this.thresholdMax = Math.max(this.thresholdMax, thresholdMax);
    }

    public float getThresholdMax() {
        return thresholdMax;
    }

    public void setRangeMin(float rangeMin) {
        this.rangeMin = Math.min(this.rangeMin, rangeMin);
    }

    public float getRangeMin() {
        return rangeMin;
    }

    public void setRangeMax(float rangeMax) {
        this.rangeMax = Math.max(this.rangeMax, rangeMax);
    }

    public float getRangeMax() {
        return rangeMax;
    }

    public void setThetaMin(float thetaMin) {
        this.thetaMin = Math.min(this.thetaMin, Math.max(thetaMin, 0));
    }

    public float getThetaMin() {
        return thetaMin;
    }

    public void setThetaMax(float thetaMax) {
        this.thetaMax = Math.max(this.thetaMax, thetaMax);
    }

    public float getThetaMax() {
        return thetaMax;
    }

    public void setPhiMin(float phiMin) {
        this.phiMin = Math.min(this.phiMin, Math.max(phiMin, 0));
    }

    public float getPhiMin() {
        return phiMin;
    }

    public void setPhiMax(float phiMax) {
        this.phiMax = Math.max(this.phiMax, phiMax);
    }

    public float getPhiMax() {
        return phiMax;
    }

    public Scatter3D getScatter() {
        return scatter;
    }

    /**
     * Counts the scatters merged since the last setScatter.
     */
    public void incrementStepCount() {
        stepCount++;
    }

    public int getStepCount() {
        return stepCount;
    }

    /**
     * When the observed range span exceeds 1001 channels, a modal box is shown and the max is
     * pulled toward the min; e.g. min 5, max 1200 gives span 1196 > 1001, so max becomes 5 + 1001
     * = 1006.
     */
    void showRangeWarning() {
        if (rangeIndexMax - rangeIndexMin + 1 > ScatterGrid3D.MAX_RANGE_CHANNELS) {
            JOptionPane.showConfirmDialog(dialog,
                    "Not enough range channels to retrieve all data: max "
                    + ScatterGrid3D.MAX_RANGE_CHANNELS
                    + " allowed\nChange range channel thickness and restore data to database to overcome problem",
                    "", JOptionPane.DEFAULT_OPTION);

            rangeIndexMax = rangeIndexMin
                    + ScatterGrid3D.MAX_RANGE_CHANNELS;
            dialog.setVisible(true);
        }
    }


    /**
     * The whole update is skipped when the widened span would exceed 21 channels, and a min of 0
     * never replaces the stored min; e.g. extents 3..10 and a new index 30 give span 28, so the
     * extents stay 3..10.
     */
    private void updatePhiIndexRange(int min, int max) {
        if (max - min + 1 <= ScatterGrid3D.MAX_PHI_CHANNELS) {
            if (min > 0) {
                phiIndexMin = min;
            }
            phiIndexMax = max;
        }
    }

    public int getPhiIndexMin() {
        return phiIndexMin;
    }

    public int getPhiIndexMax() {
        return phiIndexMax;
    }

    /**
     * Offset = round(phiMin / phiDelta) - 1; e.g. phiMin 10 and delta 2 give 5 - 1 = 4, so index 5
     * maps to channel 1.
     */
    public void computePhiOffset(Scatter3D scatter) {
        this.phiOffset = Math.round(scatter.getPhiMin() / scatter.getPhiDelta()) - 1;
    }

    /**
     * Indices at or below the offset all fold into channel 0, the slot fillEmptyCells uses for
     * averages.
     */
    public int phiIndexToChannel(int phiIndex) {
        if (phiIndex - phiOffset <= 0) {
            return 0;
        }
        return phiIndex - phiOffset;
    }

    /**
     * Inverse of phiIndexToChannel for channels above 0; channel 0 maps back to index 0.
     */
    public int phiChannelToIndex(int phiChannel) {
        if (phiChannel == 0) {
            return 0;
        }
        return phiChannel + phiOffset;
    }

    private void updateThetaIndexRange(int min, int max) {
        if (max - min + 1 <= ScatterGrid3D.MAX_THETA_CHANNELS) {
            if (min > 0) {
                thetaIndexMin = min;
            }
            thetaIndexMax = max;
        }
    }

    public int getThetaIndexMin() {
        return thetaIndexMin;
    }

    public int getThetaIndexMax() {
        return thetaIndexMax;
    }

    /**
     * Same rule as computePhiOffset, applied to theta.
     */
    public void computeThetaOffset(Scatter3D scatter) {
        this.thetaOffset = Math.round(scatter.getThetaMin() / scatter.getThetaDelta()) - 1;
    }

    public int thetaIndexToChannel(int thetaIndex) {
        if (thetaIndex - thetaOffset <= 0) {
            return 0;
        }
        return thetaIndex - thetaOffset;
    }

    public int thetaChannelToIndex(int thetaChannel) {
        if (thetaChannel == 0) {
            return 0;
        }
        return thetaChannel + thetaOffset;
    }

    /**
     * Range has no offset; the range index is used directly as the range channel.
     */
    private void updateRangeIndexRange(int min, int max) {
        if (max - min + 1 <= ScatterGrid3D.MAX_RANGE_CHANNELS) {
            if (min > 0) {
                rangeIndexMin = min;
            }
            rangeIndexMax = max;
        }
    }

    public int getRangeIndexMin() {
        return rangeIndexMin;
    }

    public int getRangeIndexMax() {
        return rangeIndexMax;
    }

    /**
     * Laid out as [category][phi channel][theta channel][range channel], with category index
     * categoryCount holding the all-category sum.
     */
    private float[][][][] sv;
    /**
     * Same layout as sv; each stored sample adds one to its category cell and one to the
     * all-category cell.
     */
    private int[][][][] counts;

    /**
     * Returns the live arrays, so writes by the caller change this grid.
     */
    public float[][][][] getSv() {
        return sv;
    }

    public int[][][][] getCounts() {
        return counts;
    }

    public float getSvAt(int index, int phi, int theta, int range) {
        return sv[index][phi][theta][range];
    }
    private Purpose[] purposes;

    /**
     * Stores one sample, replacing the category cell's value, while the all-category row and both
     * counts accumulate.
     */
    public void addSample(ScatterData3D scatterData) {
        int i, phiIndex, thetaIndex, rangeIndex, chPhi, chTheta, chR;
        short platform;
        short nation;

        nation = scatterData.getCompId().getNation();
        platform = scatterData.getCompId().getPlatform();
        int acousticCategory = scatterData.getCompId().getAcousticCategory();
        // Category 0 samples are skipped before any lookup.
        if (acousticCategory == 0) {
            return;
        }
        if (scatterData.getCompId().getScatterType3D() == scatterType) {
            // Unregistered nation/platform/category combinations are dropped without touching the
            // extents.
            i = indexOfCategory(nation, platform, acousticCategory);

            if (i < 0) {
                return;
            }
            phiIndex = scatterData.getCompId().getPhiIndex();
            thetaIndex = scatterData.getCompId().getThetaIndex();
            rangeIndex = scatterData.getCompId().getRangeIndex();

            // Extents are widened before the channel checks, so a sample rejected below can still
            // have moved them.
            updatePhiIndexRange(Math.min(phiIndexMin, phiIndex), Math.max(phiIndexMax, phiIndex));
            updateThetaIndexRange(Math.min(thetaIndexMin, thetaIndex), Math.max(thetaIndexMax, thetaIndex));
            updateRangeIndexRange(Math.min(rangeIndexMin, rangeIndex), Math.max(rangeIndexMax, rangeIndex));

            chPhi = phiIndexToChannel(phiIndex);
            chTheta = thetaIndexToChannel(thetaIndex);
            chR = rangeIndex;
            // Drops samples whose channel is negative, such as a negative range index.
            if ((chPhi < 0 || chTheta < 0 || chR < 0)) {
                return;
            }

            // Channels above the MAX_ values are logged to stdout and dropped.
            if ((chPhi > ScatterGrid3D.MAX_PHI_CHANNELS)
                    || (chTheta > ScatterGrid3D.MAX_THETA_CHANNELS)
                    || (chR > ScatterGrid3D.MAX_RANGE_CHANNELS)) {
                System.out.print("Should never happend!  i=" + i + "  phiIndex="
                        + phiIndex + "  thetaIndex=" + thetaIndex + "  chR=" + chR + "         ");
                System.out.println("i=" + i + "  chPhi=" + chPhi
                        + "  chTheta=" + chTheta + "  chR=" + chR);
                return;
            }
            // Plain assignment: two samples landing in the same category cell leave only the
            // second, while the all-category cell below sums both.
            sv[i][chPhi][chTheta][chR] = scatterData.getSv();
            // The all-category row is indexed by the current categoryCount, so all categories must
            // be added before samples arrive.
            sv[categoryCount][chPhi][chTheta][chR] += scatterData.getSv();
            counts[i][chPhi][chTheta][chR]++;
            counts[categoryCount][chPhi][chTheta][chR]++;
        }
    }

    /**
     * Same checks and extent updates as addSample, but the category cell sums repeated samples
     * instead of keeping the last.
     */
    public void accumulateSample(ScatterData3D scatterData) {
        int i, phiIndex, thetaIndex, rangeIndex, chPhi, chTheta, chR;
        short platform, nation;

        nation = scatterData.getCompId().getNation();
        platform = scatterData.getCompId().getPlatform();
        int acousticCategory = scatterData.getCompId().getAcousticCategory();
        if (acousticCategory == 0) {
            return;
        }
        if (scatterData.getCompId().getScatterType3D() == scatterType) {
            i = indexOfCategory(nation, platform, acousticCategory);

            if (i < 0) {
                return;
            }
            phiIndex = scatterData.getCompId().getPhiIndex();
            thetaIndex = scatterData.getCompId().getThetaIndex();
            rangeIndex = scatterData.getCompId().getRangeIndex();

            updatePhiIndexRange(Math.min(phiIndexMin, phiIndex), Math.max(phiIndexMax, phiIndex));
            updateThetaIndexRange(Math.min(thetaIndexMin, thetaIndex), Math.max(thetaIndexMax, thetaIndex));
            updateRangeIndexRange(Math.min(rangeIndexMin, rangeIndex), Math.max(rangeIndexMax, rangeIndex));

            chPhi = phiIndexToChannel(phiIndex);
            chTheta = thetaIndexToChannel(thetaIndex);
            chR = rangeIndex;

            if ((chPhi < 0 || chTheta < 0 || chR < 0)) {
                return;
            }
            if ((chPhi > ScatterGrid3D.MAX_PHI_CHANNELS)
                    || (chTheta > ScatterGrid3D.MAX_THETA_CHANNELS)
                    || (chR > ScatterGrid3D.MAX_RANGE_CHANNELS)) {
                System.out.print("Should never happend!  i=" + i + "  phiIndex="
                        + phiIndex + "  thetaIndex=" + thetaIndex + "  chR=" + chR + "         ");
                System.out.println("i=" + i + "  chPhi=" + chPhi
                        + "  chTheta=" + chTheta + "  chR=" + chR);
                return;
            }

            sv[i][chPhi][chTheta][chR] = sv[i][chPhi][chTheta][chR] + scatterData.getSv();
            sv[categoryCount][chPhi][chTheta][chR] += scatterData.getSv();
            counts[i][chPhi][chTheta][chR]++;
            counts[categoryCount][chPhi][chTheta][chR]++;
        }
    }


    /**
     * Clears sv, counts and the index extents; categories, the scatter, totals and the value
     * envelope are left unchanged.
     */
    public void reset() {
        int i, j, k, l;

        phiIndexMax = 0;
        // Max starts at 0 and min at Integer.MAX_VALUE so that the first sample's index becomes
        // both extents.
        phiIndexMin = Integer.MAX_VALUE;

        thetaIndexMax = 0;
        thetaIndexMin = Integer.MAX_VALUE;

        rangeIndexMax = 0;
        rangeIndexMin = Integer.MAX_VALUE;

        for (i = 0; i <= ScatterGrid3D.MAX_CATEGORIES; i++) {
            for (j = 0; j <= ScatterGrid3D.MAX_PHI_CHANNELS; j++) {
                for (k = 0; k <= ScatterGrid3D.MAX_THETA_CHANNELS; k++) {
                    for (l = 0; l <= ScatterGrid3D.MAX_RANGE_CHANNELS; l++) {
                        sv[i][j][k][l] = 0.0f;
                        counts[i][j][k][l] = 0;
                    }
                }
            }
        }
    }

    /**
     * Sector area minus the segments above the depth max and below the depth min.
     */
    double computeOutsideVolume() {
        return computeSectorVolume()
                - computeTopSegment() - computeBottomSegment();
    }

    // Channel index 0 of each dimension receives the average over the other channels
    public void fillEmptyCells() {
        // The loop names cross dimensions: k1..k2 are phi channels walked by j, j1..j2 are theta
        // channels walked by i, and i1..i2 are range channels walked by k.
        int k, k1, k2, j, j1, j2, i1, i2, n, n1;
        double VSum, wR, wSumR;
        float svt;

        // Range bounds come from the scatter's limits, not the observed extents; e.g. rangeMin 10
        // and rangeDelta 1 give i1 = 10, used directly as a channel.
        i1 = (int) Math.ceil(this.scatter.getRangeMin() / this.scatter.getRangeDelta());
        i2 = (int) Math.ceil(this.scatter.getRangeMax() / this.scatter.getRangeDelta());

        // These locals hide the observed-extent fields of the same names.
        int thetaIndexMin = (int) Math.ceil(this.scatter.getThetaMin() / this.scatter.getThetaDelta());
        int thetaIndexMax = (int) Math.ceil(this.scatter.getThetaMax() / this.scatter.getThetaDelta());

        int phiIndexMin = (int) Math.ceil(this.scatter.getPhiMin() / this.scatter.getPhiDelta());
        int phiIndexMax = (int) Math.ceil(this.scatter.getPhiMax() / this.scatter.getPhiDelta());

        j1 = this.thetaIndexToChannel(thetaIndexMin);
        j2 = this.thetaIndexToChannel(thetaIndexMax);

        k1 = this.phiIndexToChannel(phiIndexMin);
        k2 = this.phiIndexToChannel(phiIndexMax);

        // Only registered category rows are filled; the all-category row at categoryCount is not.
        for (n = 0; n < this.categoryCount; n++) {

            // For each range channel, theta channel 0 of each phi channel gets the plain mean over
            // theta channels; e.g. values 2, 4 and 6 give 4.
            for (k = i1; k <= i2; k++) {
                for (j = k1; j <= k2; j++) {

                    svt = this.sv[n][j][0][k];
                    n1 = 0;
                    this.sv[n][j][0][k] = 0f;

                    for (int i = j1; i <= j2; i++) {
                        this.sv[n][j][0][k] = this.sv[n][j][0][k] + this.sv[n][j][i][k];
                        n1 = n1 + 1;
                    }
                    this.sv[n][j][0][k] = this.sv[n][j][0][k] / n1;
                }

                // Phi channel 0 of each theta channel gets the plain mean over phi channels at
                // this range.
                for (int i = j1; i <= j2; i++) {
                    svt = this.sv[n][0][i][k];
                    n1 = 0;
                    this.sv[n][0][i][k] = 0f;

                    for (j = k1; j <= k2; j++) {
                        this.sv[n][0][i][k] = this.sv[n][0][i][k] + this.sv[n][j][i][k];
                        n1 = n1 + 1;
                    }
                    this.sv[n][0][i][k] = this.sv[n][0][i][k] / n1;
                }

                // The corner [0][0][k] is the mean over theta of the phi means just written.
                svt = this.sv[n][0][0][k];
                n1 = 0;
                this.sv[n][0][0][k] = 0f;

                for (int i = j1; i <= j2; i++) {
                    this.sv[n][0][0][k] = this.sv[n][0][0][k] + this.sv[n][0][i][k];
                    n1 = n1 + 1;
                }
                this.sv[n][0][0][k] = this.sv[n][0][0][k] / n1;

            }

            // Range channel 0 is computed after the angular averages, as a volume-weighted mean
            // over range; e.g. sv 2 and 6 with weights 1 and 3 give (2 + 18) / 4 = 5.
            VSum = 0;
            for (j = k1; j <= k2; j++) {
                for (int i = j1; i <= j2; i++) {
                    svt = this.sv[n][j][i][0];
                    wSumR = 0;
                    this.sv[n][j][i][0] = 0f;

                    for (k = i1; k <= i2; k++) {
                        // cellVolume expects range, phi and theta indices, so the channels are
                        // mapped back through the offsets first.
                        wR = cellVolume(k, phiChannelToIndex(j), thetaChannelToIndex(i));
                        wSumR = wSumR + wR;
                        this.sv[n][j][i][0] = this.sv[n][j][i][0] + this.sv[n][j][i][k] * (float) wR;
                    }

                    // With zero total weight, such as every cell lying outside the depth limits,
                    // the value held before this step is restored.
                    if (wSumR > 0) {
                        this.sv[n][j][i][0] = (float) (this.sv[n][j][i][0] / wSumR);
                    } else {
                        this.sv[n][j][i][0] = svt;
                    }
                    VSum = VSum + wSumR;
                }
            }

            // At range channel 0, theta channel 0 of each phi channel is the plain mean of the
            // range-weighted values over theta.
            for (j = k1; j <= k2; j++) {
                svt = this.sv[n][j][0][0];
                n1 = 0;
                this.sv[n][j][0][0] = 0f;
                for (int i = j1; i <= j2; i++) {
                    this.sv[n][j][0][0] = this.sv[n][j][0][0] + this.sv[n][j][i][0];
                    n1 = n1 + 1;
                }
                this.sv[n][j][0][0] = this.sv[n][j][0][0] / n1;
            }

            // At range channel 0, phi channel 0 of each theta channel is the plain mean of the
            // range-weighted values over phi.
            for (int i = j1; i <= j2; i++) {
                svt = this.sv[n][0][i][0];
                n1 = 0;
                this.sv[n][0][i][0] = 0f;

                for (j = k1; j <= k2; j++) {
                    this.sv[n][0][i][0] = this.sv[n][0][i][0] + this.sv[n][j][i][0];
                    n1 = n1 + 1;
                }
                this.sv[n][0][i][0] = this.sv[n][0][i][0] / n1;
            }

            // The grand corner [0][0][0] is the mean over theta of those phi means.
            svt = this.sv[n][0][0][0];
            this.sv[n][0][0][0] = 0f;
            n1 = 0;

            for (int i = j1; i <= j2; i++) {
                this.sv[n][0][0][0] = this.sv[n][0][0][0] + this.sv[n][0][i][0];
                n1 = n1 + 1;
            }
            this.sv[n][0][0][0] = this.sv[n][0][0][0] / n1;

        }
    }

    // Volume of a range/phi/theta cell, scaled by the part lying within the depth limits
    double cellVolume(int i, int j, int k) {
        // Parameters are range index i, phi index j and theta index k, each cell covering (index -
        // 1) * delta to index * delta before clipping to the scatter's limits.
        double volume, scale, fraction;
        double rMin, rMax, rDelta, phiDelta, thetaDelta;
        double phiMinDeg, phiMaxDeg;
        double meanRange;
        double zMin, zMax;
        double thetaMin, thetaMax;

        scale = 1.0;
        // E.g. phiDelta 2 and j = 6 give 10 to 12 degrees, clipped to phiMin and phiMax.
        phiMinDeg = Math.max((j - 1) * scatter.getPhiDelta(), scatter.getPhiMin());
        phiMaxDeg = Math.min(phiMinDeg + scatter.getPhiDelta(), scatter.getPhiMax());
        rMin = Math.max((i - 1) * scatter.getRangeDelta(), scatter.getRangeMin());
        rMax = Math.min(rMin + scatter.getRangeDelta(), scatter.getRangeMax());

        // Depth is range times (phi - 90 degrees) in radians plus transducer depth; e.g. r 50 and
        // phi 100 give 50 * 0.1745 = 8.73 below the transducer.
        zMin = rMin * angleToRadians(phiMinDeg) + scatter.getTransducerDepth();
        zMax = rMax * angleToRadians(phiMaxDeg) + scatter.getTransducerDepth();

        // Cells wholly above depthMin or wholly below depthMax contribute no volume.
        if ((zMax <= scatter.getDepthMin()) || (zMin >= scatter.getDepthMax())) {
            volume = 0.0d;
        } else {
            // For a partly covered cell, scale is the share of the cell's depth span at its
            // unclipped mid-phi that lies within the limits.
            if ((zMin < scatter.getDepthMin()) || (zMax > scatter.getDepthMax())) {
                double midPhiMeasD, zMinMeas, zMaxMeas;
                midPhiMeasD = (j - 0.5) * scatter.getPhiDelta();
                zMinMeas = rMin * angleToRadians(midPhiMeasD) + scatter.getTransducerDepth();
                zMaxMeas = rMax * angleToRadians(midPhiMeasD) + scatter.getTransducerDepth();
                // E.g. mid-phi depths 8 and 12 with depthMin 10 give scale (12 - 10) / 4 = 0.5; if
                // both limits cut the cell, the depthMax result below replaces this one.
                if ((zMinMeas < scatter.getDepthMin()) && (zMaxMeas > scatter.getDepthMin())) {
                    scale = (zMaxMeas - scatter.getDepthMin()) / (zMaxMeas - zMinMeas);
                }

                if ((zMinMeas < scatter.getDepthMax()) && (zMaxMeas > scatter.getDepthMax())) {
                    scale = (scatter.getDepthMax() - zMinMeas) / (zMaxMeas - zMinMeas);
                }
            }

            meanRange = (rMin + rMax) / 2.0f;
            rDelta = Math.max(0.0, rMax - rMin);
            phiDelta = Math.max(0.0, phiMaxDeg - phiMinDeg);
            // The theta lower edge is (k - 1) * thetaDelta minus one degree, then clipped to
            // thetaMin.
            thetaMin = Math.max((k - 1) * scatter.getThetaDelta() - 1f, scatter.getThetaMin());
            thetaMax = Math.min(thetaMin + scatter.getThetaDelta(), scatter.getThetaMax());
            thetaDelta = Math.max(0.0, thetaMax - thetaMin);
            // Caps the depth share at 1 and takes its magnitude.
            fraction = Math.min(1.0, Math.abs(scale));

            // Range thickness times two arc lengths at the mean range; e.g. r 50 to 51 with
            // 2-degree phi and theta steps give 1 * 1.763 * 1.763 = 3.11.
            volume = fraction * rDelta * (meanRange * phiDelta * Math.PI / 180f)
                    * (meanRange * thetaDelta * Math.PI / 180f);

            // Near-zero volumes are logged with their factors to stdout.
            if (volume < 0.00000001) {
                System.out.println("fraction=" + fraction + " meanR=" + meanRange
                        + " phiDelta=" + phiDelta + " phiDelta(Radian)=" + (phiDelta * Math.PI / 180f)
                        + " thetaDelta=" + thetaDelta + " thetaDelta(Radian)=" + (thetaDelta * Math.PI / 180f));
                System.out.println(" rangeDelta=" + rDelta + " phiR=" + (meanRange * phiDelta * Math.PI / 180f) + " thetaR=" + (meanRange * thetaDelta * Math.PI / 180f) + " Cell volume: " + volume + "\n");
            }
        }

        return volume;
    }

    /**
     * Returns the angle measured from 90 degrees, in radians, so 90 gives 0 and 100 gives 0.1745.
     */
    double angleToRadians(double alp) {
        double alpha;

        alpha = (alp - 90.0f) * Math.PI / 180.0f;

        return alpha;
    }

    /**
     * Planar sector area of radius rangeMax over the phi span; e.g. radius 100 and a 60-degree
     * span give pi * 10000 * 60 / 360 = 5236.
     */
    double computeSectorVolume() {
        double volume, mele;

        mele = (scatter.getPhiMax() - scatter.getPhiMin());
        volume = Math.PI * scatter.getRangeMax() * scatter.getRangeMax() * mele / 360.0;
        return volume;
    }

    /**
     * The segment below the depth max, at full range.
     */
    double computeTopSegment() {
        return computeSegmentVolume(scatter.getRangeMax(), scatter.getDepthMax());
    }

    /**
     * Area of the part of a sector of radius radmax that lies beyond the horizontal line at
     * depmax, found as a wedge minus a triangle; it is zero unless depmax is below the arc's end
     * depth at phiMax.
     */
    private double computeSegmentVolume(double radmax, double depmax) {
        double volume;
        double alpha1;
        double angMaxRad, distToCutPoint;
        double zTrans;
        double dMaxBelowTrans;
        double swing, triangle;

        volume = 0;
        zTrans = getTransducerDepth();
        angMaxRad = (scatter.getPhiMax() - 90.0) * Math.PI / 180.0;
        // Depth below the transducer of the arc end at phiMax, using sine, unlike the linear form
        // in cellVolume.
        distToCutPoint = radmax * Math.sin(angMaxRad);
        dMaxBelowTrans = depmax - zTrans;
        if (depmax < distToCutPoint) {
            // Angle at which the depth line meets the arc; e.g. radius 100 and a depth 50 below
            // the transducer give asin(0.5) = 0.5236.
            alpha1 = Math.asin(dMaxBelowTrans / radmax);

            // Wedge between that crossing and phiMax; e.g. with phiMax 150 (60 degrees) this is
            // 10000 * (1.0472 - 0.5236) / 2 = 2618.
            swing = radmax * radmax * (angMaxRad - alpha1) / 2.0;

            // Triangle between the transducer and the depth line, whose base runs from the ray at
            // alpha1 to the ray at phiMax; e.g. 50 * (86.60 - 28.87) / 2 = 1443, leaving 2618 -
            // 1443 = 1175.
            triangle = dMaxBelowTrans * (dMaxBelowTrans * Math.tan(Math.PI / 2 - alpha1)
                    - dMaxBelowTrans * Math.tan(Math.PI / 2 - angMaxRad)) / 2.0;
            volume = swing - triangle;
        }

        return volume;
    }

    /**
     * Sector area lying above the depth min, split into cases by where that depth line cuts the
     * inner arc, using that sine rises with phi from 0 to 180 degrees.
     */
    double computeBottomSegment() {
        double volume;
        double angMinRad, angMaxRad;
        double zTrans, zMin;
        float rMin, rMax;
        double dMinBelowTrans;

        volume = 0;
        zTrans = getTransducerDepth();
        zMin = scatter.getDepthMin();
        dMinBelowTrans = zMin - zTrans;

        // A depth min above the transducer with zero minimum range yields no bottom segment.
        if (zMin < zTrans && scatter.getRangeMin() == 0) {
            return volume;
        }
        rMin = scatter.getRangeMin();
        rMax = scatter.getRangeMax();

        angMaxRad = (scatter.getPhiMax() - 90.0) * Math.PI / 180.0;
        angMinRad = (scatter.getPhiMin() - 90.0) * Math.PI / 180.0;

        // The shallowest point of the inner arc already lies at or below the depth line, so only
        // the inner sector counts.
        if (rMin * Math.sin(angMinRad) >= dMinBelowTrans) {
            volume = rMin * rMin * (angMaxRad - angMinRad) / 2.0;
        } else if (rMin * Math.sin(angMaxRad) <= dMinBelowTrans) {
            // The inner arc lies wholly above the line; if the outer arc's shallow end does too,
            // the outer wedge down to the crossing plus the segment is added.
            if (rMax * Math.sin(angMinRad) <= dMinBelowTrans) {
                volume = rMax * rMax * (Math.asin(dMinBelowTrans / rMax) - angMinRad) / 2.0
                        + computeSegmentVolume(rMax, zMin);
            } else {
                volume = computeSegmentVolume(rMax, zMin);
            }
        } else if ((rMin * Math.sin(angMaxRad) >= dMinBelowTrans)
                && (rMin * Math.sin(angMinRad) <= dMinBelowTrans)) {
            // The line crosses the inner arc; the area sums a wedge and a triangle out to the
            // outer radius, or a single triangle, plus the inner-radius segment.
            if (rMax * Math.sin(angMinRad) <= dMinBelowTrans) {
                volume = rMax * rMax * (Math.asin(dMinBelowTrans / rMax) - angMinRad) / 2.0
                        + dMinBelowTrans * (rMax - dMinBelowTrans / Math.tan(angMaxRad)) / 2.0
                        + computeSegmentVolume(rMin, zMin);
            } else {
                volume = dMinBelowTrans * (dMinBelowTrans / Math.sin(angMinRad)) / 2.0
                        + computeSegmentVolume(rMin, zMin);
            }
        } else {
            // Reached only when none of the comparisons above hold, such as when one of them
            // involves NaN.
            System.out.println(" This point should never be reached");
        }
        return volume;
    }

    /**
     * Reads the scatter's transducer depth as a double; the zero test below has no effect on the
     * result.
     */
    double getTransducerDepth() {
        double depth = scatter.getTransducerDepth();
        if (scatter.getTransducerDepth() == 0.0f) {
        }
        return depth;
    }
}
