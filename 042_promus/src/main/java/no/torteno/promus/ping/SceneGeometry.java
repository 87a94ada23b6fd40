package no.torteno.promus.ping;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import no.torteno.korona.data.ping.Ping;
import no.torteno.korona.data.ping.acoustic.echogram.ChannelData;
import no.torteno.promus.echo.EchoConfiguration;
import no.torteno.tools.MathUtils;
import no.torteno.tools.Pair;
import no.torteno.tools.param.BooleanParameter;
import no.torteno.tools.param.FloatValueParameter;
import no.torteno.tools.range.Span;

/**
 * Contains functions to find spatial extents of data.
 */
public class SceneGeometry {

    private SceneGeometry() {
        // Hide constructor to prevent instantiation
    }

    /**
     * Returned when a ping has no EchoConfiguration.
     */
    public static final Sector EMPTY_BOUNDS = new Sector(0, 0, 0, 0);

    public static Sector getBoundingBox(Ping data) {
        EchoConfiguration echo = data.getSetup().getComponent(EchoConfiguration.class);
        if (echo == null) {
            return EMPTY_BOUNDS;
        }
        double lower = echo.getLowerEdgeRad();
        double upper = echo.getUpperEdgeRad();
        double minRowAngle = echo.getLowerSectorEdge();
        double maxRowAngle = echo.getUpperSectorEdge();
        return new Sector(lower, upper, minRowAngle, maxRowAngle);
    }

    /**
     * Returns the 1-based index of the first row with samples. Returns 0 without a configuration,
     * and sector size + 1 when no row has data.
     */
    static int firstRowIndex(Ping data) {
        EchoConfiguration echo = data.getSetup()
                .getComponent(EchoConfiguration.class);
        if (echo == null) {
            return 0;
        }
        for (int row = 0; row < echo.getSectorSize(); ++row) {
            if (hasDataInRow(data, row)) {
                return row + 1;
            }
        }
        return echo.getSectorSize() + 1;
    }

    /**
     * Returns the 1-based index of the last row with samples, or 0. For empty data the first index
     * is therefore greater than the last.
     */
    static int lastRowIndex(Ping data) {
        EchoConfiguration echo = data.getSetup()
                .getComponent(EchoConfiguration.class);
        if (echo != null) {
            for (int row = echo.getSectorSize() - 1; row >= 0; --row) {
                if (hasDataInRow(data, row)) {
                    return row + 1;
                }
            }
        }
        return 0;
    }

    /**
     * Same as firstRowIndex, but scans columns up to getRowCount.
     */
    static int firstColumnIndex(Ping data) {
        EchoConfiguration echo = data.getSetup()
                .getComponent(EchoConfiguration.class);
        if (echo == null) {
            return 0;
        }
        for (int col = 0; col < echo.getRowCount(); ++col) {
            if (hasDataInColumn(data, col)) {
                return col + 1;
            }
        }
        return echo.getRowCount() + 1;
    }

    /**
     * Same as lastRowIndex, but scans columns up to getRowCount.
     */
    static int lastColumnIndex(Ping data) {
        EchoConfiguration echo = data.getSetup()
                .getComponent(EchoConfiguration.class);
        if (echo != null) {
            for (int col = echo.getRowCount() - 1; col >= 0; --col) {
                if (hasDataInColumn(data, col)) {
                    return col + 1;
                }
            }
        }
        return 0;
    }

    /**
     * Tests whether a column of beams has any data.
     *
     * @param data the ping to test
     * @param col  the column index
     * @return true if the column contains any data
     */
    private static boolean hasDataInColumn(Ping data, int col) {
        EchoConfiguration echo = data.getSetup()
                .getComponent(EchoConfiguration.class);
        if (echo != null) {
            for (int row = 0; row < echo.getSectorSize(); ++row) {
                int index = echo.toIndex(row, col);
                ChannelData beamData = data.getChannel(index);
                // A beam only counts if it exists and holds at least one sample.
                if (beamData != null && beamData.getSampleCount() > 0) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Tests whether a row (sector) of beams has any data.
     *
     * @param data the ping to test
     * @param row  the row index
     * @return true if the row contains any data
     */
    private static boolean hasDataInRow(Ping data, int row) {
        EchoConfiguration echo = data.getSetup()
                .getComponent(EchoConfiguration.class);
        if (echo != null) {
            for (int col = 0; col < echo.getRowCount(); ++col) {
                int index = echo.toIndex(row, col);
                ChannelData beamData = data.getChannel(index);
                if (beamData != null && beamData.getSampleCount() > 0) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Computes a mapping of what sample indexes to use for downsampling data
     * along the range axis.
     *
     * @param cellSize          the length of each output cell
     * @param measurementSpaced true if the output cells should follow the
     *                          sample spacing of the original data
     * @param sampleLength      the length of each sample in the original data
     * @param beamOffset        offset subtracted from the computed sample indices
     * @param maxBeam           the largest sample index to map to
     * @param nearBound         lower bound in meters from the sensor
     * @return a map where the keys are pairs {@code (index_i, index_{i+1})} of
     * sample indices in the original echo and the value is the corresponding
     * output cell index {@code i} in the downsampled echo.
     */
    public static Map<Span<Integer>, Integer> computeSampleMap(
            float cellSize, boolean measurementSpaced, float sampleLength, int beamOffset, int maxBeam,
            float nearBound) {
        // Example: cellSize 2, sampleLength 0.5, offset 0, maxBeam 10, nearBound 0. The spacing is
        // 4 samples per cell, giving {(0,4)→1, (4,8)→2, (8,10)→3}.
        float distanceSpacing = cellSize / sampleLength;
        int distanceIndex = (int) Math.floor(nearBound / cellSize) + 1;
        if (measurementSpaced) {
            // Measurement-spaced output has one cell per original sample, with cell indices
            // counted in samples.
            distanceSpacing = 1;
            distanceIndex = (int) Math.floor(nearBound / sampleLength) + 1;
        }
        // The first interval starts at nearBound in samples, or at the start of cell distanceIndex
        // - 1 if that is later, and never below 0.
        int beamIndex = Math.max(0, (int) Math.ceil((nearBound) / sampleLength) - beamOffset);
        int previousIndex = Math.max((int) Math.ceil((distanceIndex - 1) * distanceSpacing) - beamOffset,
                beamIndex);
        Map<Span<Integer>, Integer> sampleMap = new HashMap<>();
        // Runs one spacing past maxBeam + offset, so the final partial cell is emitted and clamped
        // to end at maxBeam.
        while (distanceIndex * distanceSpacing < maxBeam + beamOffset + distanceSpacing) {
            beamIndex = MathUtils.clamp((int) Math.ceil(distanceIndex * distanceSpacing) - beamOffset, 0, maxBeam);
            // Consecutive cells that land on the same sample index produce no entry.
            if (beamIndex != previousIndex) {
                Span<Integer> key = new Span<>(previousIndex, beamIndex);
                previousIndex = beamIndex;
                sampleMap.put(key, distanceIndex);
            }
            ++distanceIndex;
        }
        return sampleMap;
    }

    /**
     * Gives a guess at which row corresponds to a specific angle
     *
     * @param row          the index of a row in the echo
     * @param echo         the echo configuration
     * @param angularSpace the width of the angular bins
     * @param isHorizontal whether the bins should follow the row layout of the echo
     * @return the bin number to assign to the row
     * @see #computeRadialBin(int, EchoConfiguration, float, boolean)
     */
    public static int computeAngleBin(int row,
            EchoConfiguration echo, float angularSpace, boolean isHorizontal) {
        // The angle is shifted by π/2, and a negative result is wrapped once by 2π. Bin =
        // round(angle / angularSpace) + 1, so an angle of 0 falls in bin 1.
        double angle = echo.getRowAngleRad(row) + Math.PI / 2;
        if (angle < 0) {
            angle += 2 * Math.PI;
        }
        if (isHorizontal) {
            float rowSpacing = echo.getRowStepDeg();
            double lastRowAngle = echo.getLastRowAngleRad() + Math.PI / 2;
            if (lastRowAngle < 0) {
                lastRowAngle += 2 * Math.PI;
            }
            // Counts back from the last row's bin by the row's position in its sector. Java's %
            // keeps the sign, so row 0 gives -1 there.
            return (int) Math.round((lastRowAngle / rowSpacing)) + 1
                    + echo.getSectorSize()
                    - (row - 1) % echo.getSectorSize() - 1;
        }
        return (int) Math.round(angle / angularSpace) + 1;
    }

    /**
     * Gives a guess at which sector corresponds to a specific beam
     *
     * @param sector       the index of a row (or sector) in the echo
     * @param echo         the echo configuration
     * @param verticalStep the height of the vertical angular bins
     * @param isVertical   whether the bins should follow the column layout of the echo
     * @return the bin number to assign to the row
     * @see #computeAngleBin(int, EchoConfiguration, float, boolean)
     */
    public static int computeRadialBin(
            int sector, EchoConfiguration echo, float verticalStep, boolean isVertical) {
        // A negative elevation is shifted by π, not 2π. Bin = round(angle / verticalStep) + 1.
        double angle = echo.getRowElevationRad(sector);
        if (angle < 0) {
            angle += Math.PI;
        }
        if (isVertical) {
            float colSpacing = echo.getColumnStepDeg();
            double lastColumnAngle = echo.getLastAngleRad();
            if (lastColumnAngle < 0) {
                lastColumnAngle += Math.PI;
            }
            // Integer division picks the column group. For sector 0, (0 - 1) / sectorSize is 0
            // whenever sectorSize > 1.
            return (int) Math.round((lastColumnAngle / colSpacing)) + 1
                    + echo.getRowCount()
                    - (sector - 1) / echo.getSectorSize() - 1;
        }
        return (int) Math.round(angle / verticalStep) + 1;
    }

    /**
     * Computes the volume in a sphere spanned by two horizontal and two
     * vertical angles
     *
     * @param r0        the radius of the inner bound
     * @param r1        the radius of the outer bound
     * @param d_phi     the angular width
     * @param psi0      the first vertical limit
     * @param psi1      the second vertical limit
     * @return the volume of the wedge between {@code r0} and {@code r1} bound
     * by {@code psi} and {@code phi}
     */
    private static double computeWedgeVolume(double r0, double r1, double d_phi, double psi0, double psi1) {
        // Spherical shell wedge: dφ · (cos ψ0 − cos ψ1) · (r1³ − r0³) / 3. With r0 = 0, r1 = 3, dφ
        // = 2π and ψ from 0 to π, it gives 36π, the full ball.
        return d_phi * (Math.cos(psi0) - Math.cos(psi1)) * (r1 * r1 * r1 - r0 * r0 * r0) / 3;
    }

    /**
     * Half-open interval (lower, upper]: a value equal to lowerBound is outside.
     */
    private static boolean isWithinRange(float value, float lowerBound, float upperBound) {
        return value > lowerBound && value <= upperBound;
    }

    /**
     * Computes number of hits in each cell.
     *
     * @param beamBounds    bounds on what beams to consider
     * @param echo          the echo configuration
     * @param sampleLength     the distance between each sample in the echo
     * @param draft         offset added to the depth of each sample
     * @param heading       heading of ping in degrees
     * @param rangeBinning  cell length along the range axis, and whether the
     *                      cells follow the sample spacing of the echo
     * @param angleBinning   width of the horizontal angle bins in degrees, and
     *                      whether the bins follow the row layout of the echo
     * @param verticalBinning width of the vertical angle bins in degrees, and
     *                      whether the bins follow the column layout of the echo
     * @return information in the cells of the map
     */
    public static Map<BinKey, CellValue> computeCellValues(
            BeamBounds beamBounds, EchoConfiguration echo,
            float sampleLength, float draft, float heading,
            Pair<FloatValueParameter, BooleanParameter> rangeBinning,
            Pair<FloatValueParameter, BooleanParameter> angleBinning,
            Pair<FloatValueParameter, BooleanParameter> verticalBinning) {
        // Range cell length is used as given. Both angular steps arrive in degrees and are
        // converted to radians.
        float columnStep = rangeBinning.getFirst().getValue();
        float rowStep = (float) Math.toRadians(angleBinning.getFirst().getValue());
        boolean isColumnSymmetric = angleBinning.getSecond().getValue();
        float bucketStep = (float) Math.toRadians(verticalBinning.getFirst().getValue());
        boolean isBucketSymmetric = verticalBinning.getSecond().getValue();

        float nearBound = beamBounds.getMinRange();
        float farBound = beamBounds.getMaxRange();
        float lowerBound = beamBounds.getMinLevel();
        float upperBound = beamBounds.getMaxLevel();
        float lowerRowBound = beamBounds.getMinAngle();
        float upperRowBound = beamBounds.getMaxAngle();
        Span<Float> validRows = new Span<>(lowerRowBound, upperRowBound);
        Span<Float> validColumns =
                new Span<>(beamBounds.getMinBearing(), beamBounds.getMaxBearing());
        // Built once, with offset 0 and a limit of floor(farBound / sampleLength), then reused for
        // every beam.
        Map<Span<Integer>, Integer> sampleMap = computeSampleMap(
                columnStep, rangeBinning.getSecond().getValue(), sampleLength, 0,
                (int) Math.floor(farBound / sampleLength), nearBound);
        // Example: heading 270 gives 90. Java's % keeps the sign, so a heading below -180 stays
        // negative.
        float phi = (heading + 180) % 360;
        // Insertion order keeps keys in the order their cells are first met.
        Map<BinKey, CellValue> cellValues = new LinkedHashMap<>();
        for (int col = 0; col < echo.getSectorSize(); ++col) {
            for (int row = 0; row < echo.getRowCount(); ++row) {
                int index = echo.toIndex(col, row);
                double beamAngle = Math.toDegrees(echo.getRowAngleRad(index)) + phi;
                double elevation = echo.getRowElevationRad(index);
                double elevationDeg = Math.toDegrees(elevation);
                double hAperture = echo.getStepRad() / echo.getSectorSize();
                double vAperture = echo.getStepRad() / echo.getRowCount();
                int angleBin = computeAngleBin(
                        index, echo, rowStep, isColumnSymmetric);
                int radialBin = computeRadialBin(
                        index, echo, bucketStep, isBucketSymmetric);
                // If the beam is outside the bounds, skip to next iteration
                if (!validColumns.contains((float) beamAngle)
                        || !validRows.contains((float) elevationDeg)) {
                    continue;
                }
                // Update all samples according to sampleMap
                for (Map.Entry<Span<Integer>, Integer> entry
                        : sampleMap.entrySet()) {
                    BinKey key = new BinKey(
                            entry.getValue(), angleBin, radialBin);
                    int from = entry.getKey().lower;
                    int to = entry.getKey().upper;
                    float fromDepth = -echo.getSectorPoint(from * sampleLength, index).z + draft;
                    float toDepth = -echo.getSectorPoint(to * sampleLength, index).z + draft;
                    // If both ends fall outside the depth window, the cell still gets an entry
                    // with zero count and weight.
                    int hitCount = 0;
                    double weight  = 0;
                    if (isWithinRange(fromDepth, lowerBound, upperBound)
                            && isWithinRange(toDepth, lowerBound, upperBound)) {
                        hitCount = to - from;
                        weight  = computeWedgeVolume(from * sampleLength,
                                to * sampleLength, hAperture, elevation, elevation + vAperture);
                    } else if (!isWithinRange(fromDepth, lowerBound, upperBound)
                            && isWithinRange(toDepth, lowerBound, upperBound)) {
                        // If from is outside limit
                        if (fromDepth <= lowerBound) {
                            // Counts the in-window fraction of the interval, rounded up. Example:
                            // samples 10..20 at depths 4..14 with lower bound 5 give ceil(10 · 9 /
                            // 10) = 9 hits, weighted over samples 11..20.
                            hitCount = (int) Math.ceil((to - from)
                                    * ((toDepth - lowerBound) / Math.abs(toDepth - fromDepth)));
                            weight = computeWedgeVolume((to - hitCount) * sampleLength,
                                    to * sampleLength, hAperture, elevation, elevation + vAperture);
                        } else {
                            hitCount = (int) Math.ceil((to - from)
                                    * ((upperBound - toDepth) / Math.abs(toDepth - fromDepth)));
                            weight = computeWedgeVolume((to - hitCount) * sampleLength,
                                    to * sampleLength, hAperture, elevation, elevation + vAperture);
                        }
                    } else if (isWithinRange(fromDepth, lowerBound, upperBound)
                            && !isWithinRange(toDepth, lowerBound, upperBound)) {
                        // If to is outside limit
                        if (toDepth <= lowerBound) {
                            hitCount = (int) Math.ceil((to - from)
                                    * ((fromDepth - lowerBound) / Math.abs(toDepth - fromDepth)));
                            weight = computeWedgeVolume(from * sampleLength,
                                    (from + hitCount) * sampleLength, hAperture, elevation, elevation + vAperture);
                        } else {
                            hitCount = (int) Math.ceil((to - from)
                                    * ((upperBound - fromDepth) / Math.abs(toDepth - fromDepth)));
                            weight = computeWedgeVolume(from * sampleLength,
                                    (from + hitCount) * sampleLength, hAperture, elevation, elevation + vAperture);
                        }
                    }
                    // Beams sharing a key accumulate. CellValue is immutable, so the entry is
                    // replaced rather than updated.
                    CellValue currentValues = cellValues.get(key);
                    if (currentValues == null) {
                        cellValues.put(key, new CellValue(hitCount, weight ));
                    } else {
                        cellValues.put(key, new CellValue(
                                currentValues.count + hitCount,
                                currentValues.weight + weight ));
                    }
                }
            }
        }
        return cellValues;
    }

}
