package no.torteno.promus.lsss.engine.database.promusreports;

/**
 * Multi-dimensional depth/tilt accumulator for 3D scatter rows.
 * Bins each datum into (depth, tilt magnitude) cells, maintaining
 * parallel sum, count, and geometric-weight arrays.
 */
final class ScatterBinner {

    /**
     * Grids are indexed [vertex][depth index][tilt index]. Bins use depth 1..9 and tilt 1..24, and
     * index 0 of both is kept for totals.
     */
    private final float[][][] sums;
    private final int[][][] counts;
    private final float[][][] weights;

    /** Depth band upper boundaries. */
    final float depthBounds[] = {0, 50, 100, 150, 200, 250, 300, 350, 9999.f};

    /** Tilt band upper boundaries. */
    final float tiltBounds[]
            = {0, 10, 20, 30, 40, 50, 60, 70, 80, 90, 100, 110, 120, 130, 140, 150, 160, 170, 180, 190, 200, 210, 220, 9999f};
    /**
     * Stays zero when the one-argument constructor is used.
     */
    private float centerOffset;
    private float minTilt;
    private float maxTilt;
    private float minDepth;
    private float maxDepth;
    private float minAlong;
    private float maxAlong;
    private float depthStep;
    private float alongStep;
    private float acrossStep;
    private static final float widthFactor = 1.65f;


    /**
     * Allocates the grids and sets the offset that projected tilts are measured from.
     *
     * @param vertices    the number of data layers minus one
     * @param progressBar the offset subtracted from in the tilt projection
     */
    ScatterBinner(final int vertices, final float progressBar) {
        // The extra slot on the depth and tilt dimensions is index 0, which accumulate fills with
        // totals. Bin lookups never return 0.
        this.sums = new float[vertices + 1][this.depthBounds.length + 1][this.tiltBounds.length + 1];
        this.counts = new int[vertices + 1][this.depthBounds.length + 1][this.tiltBounds.length + 1];
        this.weights = new float[vertices + 1][this.depthBounds.length + 1][this.tiltBounds.length + 1];
        this.centerOffset = progressBar;
    }

    /**
     * Allocates the grids; the projection offset stays zero.
     *
     * <p>
     * Index 0 of the depth and tilt dimensions holds the totals over the other cells.
     * </p>
     *
     * @param vertices the number of data layers minus one
     */
    ScatterBinner(final int vertices) {
        this.sums = new float[vertices + 1][this.depthBounds.length + 1][this.tiltBounds.length + 1];
        this.counts = new int[vertices + 1][this.depthBounds.length + 1][this.tiltBounds.length + 1];
        this.weights = new float[vertices + 1][this.depthBounds.length + 1][this.tiltBounds.length + 1];
    }

    /**
     * Reset all cells (sums, counts, weights) to zero. Call before each fresh accumulate pass.
     */
    void clearGrid() {
        // This also zeroes the totals at index 0. accumulate adds to whatever the grids hold and
        // divides them in place, so a second pass without this mixes averages with new raw sums.
        for (int level = 0; level < this.sums[0].length; level++) {
            for (int col = 0; col < this.sums[0][0].length; col++) {
                for (int vertex = 0; vertex < this.sums.length; vertex++) {
                    this.sums[vertex][level][col] = 0;
                    this.counts[vertex][level][col] = 0;
                    this.weights[vertex][level][col] = 0;
                }
            }
        }
    }

    /**
     * Returns the live grid field itself, so writes by the caller change this binner's state.
     */
    float[][][] getSums() {
        return this.sums;
    }

    int[][][] getCounts() {
        return this.counts;
    }

    float[][][] getWeights() {
        return this.weights;
    }

    /**
     * Tilt index upper bound. The bin index is the smallest {@code i} such that {@code tiltBounds[i] >= tiltAngle},
     * or the array length if there is none; the result is at least 1.
     */
    private int tiltUpperBound(double tiltAngle) {
        // The sign is dropped, so -25 and 25 land in the same bin. Example: 25 first meets bound
        // 30 at index 3; 0 meets bound 0 at index 0 and is raised to 1; NaN or values above 9999
        // give 24.
        double tiltDegrees = Math.abs(tiltAngle);
        int binIndex;
        for (binIndex = 0; binIndex < this.tiltBounds.length && !(this.tiltBounds[binIndex] >= tiltDegrees); binIndex++) {
        }
        return Math.max(1, binIndex);
    }

    private double tiltBinCenter(final int bin) {
        // Bins outside 1..length-1 have no pair of neighbouring bounds, so their center is 0.
        // Example: bin 3 gives (20 + 30) / 2 = 25.
        if (bin <= 0 || bin >= this.tiltBounds.length) {
            return 0;
        }

        return (this.tiltBounds[bin - 1] + this.tiltBounds[bin]) / 2.0;
    }

    private double tiltBinLow(final int bin) {
        // Needs bin of at least 1, or the array index is negative and the access throws.
        return this.tiltBounds[bin - 1];
    }

    /**
     * Needs bin of at most 23, or the access runs past the array and throws.
     */
    private double tiltBinHigh(final int bin) {
        return this.tiltBounds[bin];
    }

    /**
     * Returns the index of the depth band bracketing the given depth: the smallest {@code res} such that
     * {@code depthBounds[res] >= abs(depth)}, or the array length if there is none; the result is clamped
     * to at least 1.
     *
     * @param depth the depth value
     * @return the bracketing depth index, always {@code >= 1}
     */
    private int getDepthIndexBracket(float depth) {
        // Example: depth 120 first meets bound 150 at index 3. Depth 0 gives 1, and anything above
        // 9999 or NaN gives 9.
        float floatValue = Math.abs(depth);

        int res;
        for (res = 0; res < depthBounds.length && !(depthBounds[res] >= floatValue); res++) {
        }
        return Math.max(1, res);
    }

    private void setTiltRange(final float tilt1, final float tilt) {
        // Clamped to 0..220, the last bound before 9999. The depth and along ranges below are
        // stored without clamping.
        this.minTilt = Math.max(tilt1, this.tiltBounds[0]);
        this.maxTilt = Math.min(tilt, this.tiltBounds[this.tiltBounds.length - 2]);
    }

    private float getMinTilt() {
        return this.minTilt;
    }

    float getMaxTilt() {
        return this.maxTilt;
    }

    private void setDepthRange(final float dep1, final float dep2) {
        this.minDepth = dep1;
        this.maxDepth = dep2;
    }

    private float getMinDepth() {
        return this.minDepth;
    }

    private float getMaxDepth() {
        return this.maxDepth;
    }

    private void setAlongRange(final float pos1, final float pos2) {
        this.minAlong = pos1;
        this.maxAlong = pos2;
    }

    private float getMinAlong() {
        return this.minAlong;
    }

    private float getMaxAlong() {
        return this.maxAlong;
    }

    /**
     * Stored by position: the first argument goes to alongStep, the second to acrossStep and the
     * third to depthStep, whatever the parameter names say.
     */
    private void setSteps(final float horizontal, final float vertical, final float alongStep) {
        this.alongStep = horizontal;
        this.acrossStep = vertical;
        this.depthStep = alongStep;
    }

    private float getAlongStep() {
        return this.alongStep;
    }

    private float getAcrossStep() {
        return this.acrossStep;
    }

    private float getDepthStep() {
        return this.depthStep;
    }

    /**
     * Smaller of the projected offsets of the two depths at the given angle.
     */
    private double minProjection(final double depth1, final double depth2,
            final double offsetAngle) {
        double cornerTilt1 = projectedOffset(depth1, offsetAngle);
        double cornerTilt2 = projectedOffset(depth2, offsetAngle);
        return Math.min(cornerTilt1, cornerTilt2);
    }

    /**
     * Larger of the projected offsets of the two depths at the given angle — see {@link #minProjection}.
     */
    private double maxProjection(final double depth1, final double depth2,
            final double offsetAngle) {
        double cornerTilt1 = projectedOffset(depth1, offsetAngle);
        double cornerTilt2 = projectedOffset(depth2, offsetAngle);
        return Math.max(cornerTilt1, cornerTilt2);
    }

    /**
     * The centre offset minus the horizontal distance of the depth at the given angle.
     */
    private double projectedOffset(final double depth, final double offsetAngle) {
        // Equals centerOffset - depth * cos(angle). Example: depth 100, angle 60 and offset 0 give
        // -50.
        return angularDifference(horizontalDistance(depth, offsetAngle), this.centerOffset);
    }

    /**
     * Returns false if the widened lower corner or the upper corner of the bin
     * projects below the minimum tilt.
     */
    private boolean isVisible(final int theta, final int res, boolean highFreqAtTop) {
        double position = theta * getAlongStep();
        // Half the beam width at this along angle. The along step is the floor when the table
        // value is smaller.
        double posOffset = Math.max(tableValue(highFreqAtTop, angleToIndex(position)), getAlongStep()) / 2;
        double depth = (res - 1) * this.getDepthStep();
        double depth2 = res * this.getDepthStep();
        // Only the lower corner is widened by widthFactor; the upper corner below uses the plain
        // half width.
        double corner = position - posOffset * Math.max(1f, widthFactor);
        if (this.minProjection(depth, depth2, corner) < this.getMinTilt()) {
            return false;
        }

        corner = position + posOffset;
        return !(this.maxProjection(depth, depth2, corner) < this.getMinTilt());
    }

    /**
     * Tests whether the depth components of both edges of depth bin {@code res}, at along index {@code pos}
     * and across angle {@code off}, lie within the depth range.
     *
     * @param pos the along index
     * @param off the across value
     * @param res the depth index (1-based bin number)
     * @return {@code true} if both edges are in range, {@code false} otherwise
     */
    private boolean isWithinTiltRange(final int pos, final double off, final int res) {
        double along = pos * this.getAlongStep();
        double depth = (res - 1) * this.getDepthStep();
        double depth2 = res * this.getDepthStep();
        // depthComponent is compared against the depth range. The along range is checked
        // separately, against the across value, in isWithinDepth.
        double depthVal = depthComponent(depth, along, off);
        if (depthVal < this.getMinDepth() || depthVal > this.getMaxDepth()) {
            return false;
        }

        depthVal = depthComponent(depth2, along, off);
        return !(depthVal < this.getMinDepth() || depthVal > this.getMaxDepth());
    }

    private boolean isWithinDepth(final double depth) {
        return !(depth < this.getMinAlong() || depth > this.getMaxAlong());
    }

    /**
     * Tests whether the bin at {@code (pos, off, res)} passes all range checks —
     * composite visibility predicate.
     *
     * @param pos the along index
     * @param off the across value
     * @param res the depth index (1-based bin number)
     * @return {@code true} if the bin is used, {@code false} otherwise
     */
    private boolean isInCell(final int pos, final double off, final int res,
            boolean highFreqAtTop) {
        // None of the three checks has side effects, so their order only changes how early a
        // rejected bin returns.
        if (!this.isWithinDepth(off)) {
            return false;
        }

        if (!this.isVisible(pos, res, highFreqAtTop)) {
            return false;
        }

        return this.isWithinTiltRange(pos, off, res);
    }

    /**
     * Set tilt, depth, and along coordinate ranges from caller-supplied bounds.
     */
    void setRanges(final float tilt1, final float tilt2, final float dep1, final float dep2,
            final float pos1, final float pos2) {
        setTiltRange(tilt1, tilt2);
        this.setDepthRange(dep1, dep2);
        this.setAlongRange(pos1, pos2);
    }

    /**
     * Accumulates scatter data, populating parallel sum/count/weight grids.
     *
     * <p>
     * With {@code highFreqAtTop} false each datum goes to one cell and the counts are incremented.
     * Otherwise, for the first 33 along indices, each datum is spread over the tilt bins covered by
     * the widened beam with fractional weights; later indices go to one cell with weight 1.
     * At the end totals are summed into index 0 and each positive sum is divided by its count or weight.
     * </p>
     *
     * @param data                   the data
     * @param horizontalSubSamples   the across step
     * @param verticalSubSamples     the along step
     * @param verticalSampleInterval the depth step
     * @param verticalStartOffset    the across start offset
     * @param maxSamples             the max samples
     * @param tiltAngle               the tilt angle
     * @param progressReporter                  the reports context
     * @param highFreqAtTop whether to use weighted binning
     */
    void accumulate(final float[][][][] data, float horizontalSubSamples, float verticalSubSamples, float verticalSampleInterval,
            float verticalStartOffset, final int maxSamples,
            final float tiltAngle, final PromusReports progressReporter, final boolean highFreqAtTop) {
        float verticalInterval = verticalSampleInterval;
        float alongShipOffset = horizontalSubSamples;
        float stepIndex = verticalSubSamples;
        this.setSteps(stepIndex, alongShipOffset, verticalInterval);
        // Offsets the rows so that row 1 sits at 90 degrees. Example: a step of 2.5 gives 36, and
        // row 1 then has (1 + 36 - 1) * 2.5 = 90. A zero step makes this division infinite.
        int halfStep = (int) Math.round(90.0 / stepIndex);
        // Index 0 of the res, theta and phi dimensions of data is never read. phi runs up to
        // maxSamples inclusive, so each innermost array needs a length above maxSamples.
        for (int res = 1; res < data[0].length; res++) {
            double diff = (res + halfStep - 1) * stepIndex;
            // The table follows the report's highFreqAtTop selection, while the binning mode
            // follows the highFreqAtTop parameter, and the two can differ.
            boolean hfTable = isEnabled(progressReporter, 0);
            double hfBase = tableValue(hfTable, angleToIndex(diff));
            double alongBeamReach = Math.max(hfBase, stepIndex);
            // Example: a table value of 6.5 and a step of 2.5 give a reach of 6.5 and a widened
            // reach of 6.5 * 1.65 = 10.725.
            double widenedAlongReach = Math.max(hfBase, alongBeamReach * widthFactor);
            for (int theta = 1; theta < data[0][0].length; theta++) {
                // Across angle of column theta. Example: step 2, start -30 and theta 1 give -30.
                double crossBeamIndex = (theta - 1) * alongShipOffset + verticalStartOffset;
                for (int phi = 1; phi <= maxSamples; phi++) {
                    // pos * alongStep equals diff, so isInCell evaluates the same along angle as
                    // this row.
                    int pos = res + halfStep - 1;
                    // phi is passed as the depth bin number.
                    if (!this.isInCell(pos, crossBeamIndex, phi, hfTable)) {
                        continue;
                    }

                    // Midpoint of sample phi. Example: phi 1 with interval 0.5 gives 0.25.
                    double depthCenter = (phi - 0.5) * verticalInterval;
                    double tiltOffsetAngle = horizontalDistance(depthCenter, diff);
                    // The single-cell tilt is measured from tiltAngle, while the bin edges below
                    // are measured from centerOffset.
                    tiltOffsetAngle = angularDifference(tiltOffsetAngle, tiltAngle);
                    // Example: center depth 100, along 90 and across 30 give 100 * 1 * 0.5 = 50,
                    // which falls in depth bin 1.
                    int depthIndex = this.getDepthIndexBracket((float) depthComponent(depthCenter, diff, crossBeamIndex));
                    // Count mode puts each datum in one cell and leaves the weights untouched.
                    if (!highFreqAtTop) {
                        int tiltIndex = tiltUpperBound(tiltOffsetAngle);
                        for (int vertex = 0; vertex < data.length; vertex++) {
                            this.sums[vertex][depthIndex][tiltIndex] += data[vertex][res][theta][phi];
                            this.counts[vertex][depthIndex][tiltIndex]++;
                        }

                        continue;
                    }

                    // One slot per touched bin from tiltStart to tiltEnd, so the span can cover at
                    // most every tilt bin.
                    double[] tiltWeights = new double[this.tiltBounds.length];
                    double depthBinLow = (phi - 1) * verticalInterval;
                    double depthBinHigh = phi * verticalInterval;
                    double tiltLow = minProjection(depthBinLow, depthBinHigh, diff - alongBeamReach / 2.0);
                    double tiltHigh = maxProjection(depthBinLow, depthBinHigh, diff + alongBeamReach / 2.0);
                    // Only the widened edges decide which bins are touched and how much of each
                    // edge bin counts.
                    double widenedTiltLow = minProjection(depthBinLow, depthBinHigh, diff - widenedAlongReach / 2.0);
                    double widenedTiltHigh = maxProjection(depthBinLow, depthBinHigh, diff + widenedAlongReach / 2.0);
                    // Both edges pass through abs, so a negative low edge can make tiltStart
                    // larger than tiltEnd. The loops then do nothing and the datum is not added.
                    int tiltStart = tiltUpperBound(widenedTiltLow);
                    int tiltEnd = tiltUpperBound(widenedTiltHigh);
                    for (int vertex = 0; vertex < data.length; vertex++) {
                        if (res <= 33) {
                            double weightTotal = 0.0;
                            for (int j = tiltStart; j <= tiltEnd; j++) {
                                // Results are not used
                                Math.abs(tiltBinCenter(j) - tiltOffsetAngle);
                                Math.max(tiltOffsetAngle - tiltLow, tiltHigh - tiltOffsetAngle);
                                double tiltBinLow = tiltBinLow(j);
                                double tiltBinHigh = tiltBinHigh(j);
                                double tiltBinWidth = tiltBinHigh - tiltBinLow;
                                double tiltWeight;
                                // Fraction of the bin covered at a partially overlapped edge
                                if (tiltBinLow < widenedTiltLow && tiltBinHigh < widenedTiltHigh) {
                                    tiltWeight = (tiltBinHigh - widenedTiltLow) / tiltBinWidth;
                                }
                                else if (widenedTiltLow < tiltBinLow && widenedTiltHigh < tiltBinHigh) {
                                    tiltWeight = (widenedTiltHigh - tiltBinLow) / tiltBinWidth;
                                } else {
                                    tiltWeight = 1.0;
                                }

                                tiltWeights[j - tiltStart] = tiltWeight;
                                weightTotal += tiltWeight;
                            }

                            for (int j = tiltStart; j <= tiltEnd; j++) {
                                // After this the weights of one datum sum to 1, so each datum adds
                                // exactly 1 of weight across its bins.
                                tiltWeights[j - tiltStart] /= weightTotal;
                            }

                            for (int j = tiltStart; j <= tiltEnd; j++) {
                                this.sums[vertex][depthIndex][j] += (float) (tiltWeights[j - tiltStart]
                                        * data[vertex][res][theta][phi]);
                                this.weights[vertex][depthIndex][j] += (float) tiltWeights[j - tiltStart];
                            }

                            continue;
                        }

                        // Beyond row 33 each datum adds weight 1 to a single cell, and counts stay
                        // untouched in this mode.
                        int tiltIndex = tiltUpperBound(tiltOffsetAngle);
                        this.sums[vertex][depthIndex][tiltIndex] += data[vertex][res][theta][phi];
                        this.weights[vertex][depthIndex][tiltIndex] += 1;
                    }
                }
            }
        }

        // Sum cells into the totals at depth index 0 and tilt index 0
        for (int vertex = 0; vertex < data.length; vertex++) {
            // Starting at 1 keeps the totals from adding into themselves, and [0][0] ends up as
            // the grand total. Only counts or only weights are totalled, matching the mode.
            for (int level = 1; level < this.sums[vertex].length; level++) {
                for (int col = 1; col < this.sums[vertex][level].length; col++) {
                    this.sums[vertex][0][col] += this.sums[vertex][level][col];
                    this.sums[vertex][level][0] += this.sums[vertex][level][col];
                    this.sums[vertex][0][0] += this.sums[vertex][level][col];
                    if (!highFreqAtTop) {
                        this.counts[vertex][0][col] += this.counts[vertex][level][col];
                        this.counts[vertex][level][0] += this.counts[vertex][level][col];
                        this.counts[vertex][0][0] += this.counts[vertex][level][col];
                    } else {
                        this.weights[vertex][0][col] += this.weights[vertex][level][col];
                        this.weights[vertex][level][0] += this.weights[vertex][level][col];
                        this.weights[vertex][0][0] += this.weights[vertex][level][col];
                    }
                }
            }
        }

        // Normalise sums by count or by weight
        for (int vertex = 0; vertex < data.length; vertex++) {
            // Totals are built from raw sums and counts before this division, so index 0 holds the
            // overall mean, not a mean of means. Example: sums 6 and 4 with counts 2 and 3 give 10
            // / 5 = 2. Sums of zero or below are left undivided.
            for (int level = 0; level < this.sums[vertex].length; level++) {
                for (int col = 0; col < this.sums[vertex][level].length; col++) {
                    if (this.sums[vertex][level][col] > 0) {
                        if (!highFreqAtTop) {
                            this.sums[vertex][level][col] /= this.counts[vertex][level][col];
                        } else {
                            this.sums[vertex][level][col] /= this.weights[vertex][level][col];
                        }
                    }
                }
            }
        }

    }

    private static double horizontalDistance(final double depth, final double alpha) {
        // Example: depth 100 at 60 degrees gives 50.
        return depth * Math.cos(Math.toRadians(alpha));
    }

    private static double angularDifference(final double dis1, final double dis2) {
        // Returns dis2 - dis1, so argument order matters.
        return dis2 - dis1;
    }

    /**
     * Computes the depth-axis component of a 2D spherical position.
     *
     * @param radius               the radius
     * @param alpha                the first angle in degrees
     * @param beta                 the second angle in degrees
     * @return the depth component of the position
     */
    private static double depthComponent(final double radius, final double alpha, final double beta) {
        double alpha2 = Math.toRadians(alpha);
        double beta2 = Math.toRadians(beta);
        return radius * Math.sin(alpha2) * Math.sin(beta2);
    }

    /**
     * Looks up an index in a 20-element table. The first table is used when
     * {@code highFreqAtTop} is true; otherwise the second.
     *
     * @param highFreqAtTop whether to use the first table
     * @param var           the index into the table, clamped to 1..20
     * @return the indexed table value
     */
    private static double tableValue(final boolean highFreqAtTop, final int var) {
        final double[] hi = new double[] {
            10.27, 9.63, 9.07, 8.57, 8.13, 7.73, 7.37, 7.05, 6.76, 6.5,
            6.27, 6.05, 5.85, 5.69, 5.53, 5.39, 5.26, 5.15, 5.05, 4.96
        };
        final double[] lo = new double[] {
            7.14, 6.98, 6.84, 6.71, 6.6, 6.51, 6.43, 6.37, 6.32, 6.29,
            6.27, 6.27, 6.29, 6.32, 6.36, 6.43, 6.51, 6.72, 6.75, 6.91
        };
        // Indexes below 1 read the first entry, and indexes above 20 read the last.
        int clampedIdx = Math.min(Math.max(var, 1), 20);
        if (highFreqAtTop) {
            return hi[clampedIdx - 1];
        } else {
            return lo[clampedIdx - 1];
        }
    }

    private static int angleToIndex(final double angle) {
        // 90 degrees maps to 20. Angles below 90 map above 20, and tableValue clamps them to 20.
        return (int) Math.round((90.0 - angle) / 2.3684210526315788 + 20);
    }

    private static boolean isEnabled(final PromusReports report, final int i) {
        // Reads the current selection on every call.
        return report.highFreqAtTop.isTrue();
    }

}
