/*
 * Decides whether a school may be grown from a given ping sample, and whether another school in
 * the session has the same grow parameters. checkPingGrowable runs a fixed sequence of checks:
 * already grown, Sv value, vertical fan, horizontal fan, range, depth and detected bottom. It
 * either returns FAILED at the first failure or, with findAll, collects one message per failure in
 * a new report. Sample values come from sampleValue, which can smooth by averaging neighbouring
 * samples. The already-grown test is a GrowthFilter given by the caller or built from the session.
 */
package no.torteno.promus.lsss.school;

import java.util.HashMap;
import java.util.Optional;

import no.torteno.korona.data.ping.Ping;
import no.torteno.korona.data.ping.acoustic.echogram.ChannelData;
import no.torteno.korona.data.datagram.Dep0Datagram;
import no.torteno.promus.ping.PingMaskSet;
import no.torteno.promus.echo.EchoConfiguration;
import no.torteno.promus.lsss.engine.core.DepthLimits;
import no.torteno.promus.lsss.grow.GrowthSession;
import no.torteno.promus.lsss.grow.School;

import org.jetbrains.annotations.Nullable;

public final class SchoolGrower2 {

    /**
     * Returned when a sample is absent: no channel, an index outside the sample array, or no
     * values at all when smoothing.
     */
    private static final float MISSING_VALUE = -9999;

    /**
     * The parameters used for growing the school.
     */
    private final GrowParameters limits;
    private final EchoConfiguration fanGeometry;
    /**
     * A functor that calculates the depth of a sample.
     */
    private final CostFunction depthCalc;

    private final DepthLimits depthLimits;

    private final Optional< GrowthSession> session;

    private final Optional<School> school;

    /**
     * The functor used for testing whether it is already grown
     */
    private final GrowthFilter grownChecker;

    /**
     * @param limits the defined growing limits.
     * @param fanGeometry the geometry object
     * @param depthCalc the functor used for calculating the depth of the samples
     * @param depthLimits the depth limits used by the depth range check.
     * @param session the session holding the other schools, if any.
     * @param school the school being grown, which is skipped when
     * looking for other schools
     * @param grownChecker the functor used for testing whether pings are grown,
     * or null to derive one from session.
     */
    public SchoolGrower2(final GrowParameters limits,
            final EchoConfiguration fanGeometry,
            final CostFunction depthCalc,
            final DepthLimits depthLimits,
            final Optional< GrowthSession> session,
            final Optional<School> school,
            final @Nullable GrowthFilter grownChecker) {
        this.limits = limits;
        this.fanGeometry = fanGeometry;
        this.depthCalc = depthCalc;
        this.depthLimits = depthLimits;
        this.session = session;
        this.school = school;
        // With no checker given, one is derived from the session, so grownChecker is never null
        // after construction.
        this.grownChecker = grownChecker != null ? grownChecker : createGrownChecker(session);
    }

    private static GrowthFilter createGrownChecker(Optional< GrowthSession> session) {
        if (session.isPresent()) {
            // Captured by the returned filter, so the grid for a ping index is created once from
            // the session and reused for later samples of the same ping.
            HashMap<Object, PingMaskSet> grownMaps = new HashMap<>();
            return (Ping pingData, PingLocation p) -> {
                final var rawDataId = pingData.getPingIndex();
                PingMaskSet grownMap = grownMaps.get(rawDataId);
                if (grownMap == null) {
                    grownMap = session.get().createGrid(pingData);
                    grownMaps.put(rawDataId, grownMap);
                }
                // A sample counts as grown when the grid's channel for the location's channel and
                // fan contains its sample index.
                return grownMap.getChannel(p.channel(), p.fan()).contains(p.sampleIndex());
            };
        } else {
            // Without a session, no sample is ever reported as already grown.
            return (Ping pingData, PingLocation p) -> false;
        }
    }

    public static float sampleValue(Ping pingData, int column, int row, GrowParameters limits,
            EchoConfiguration fanGeometry) {
        if (limits.doSmoothing.getValue()) {
            return averageNeighbourValue(pingData, column, row, fanGeometry);
        }
        final ChannelData ping = pingData.getChannel(column);
        if (ping == null) {
            return MISSING_VALUE;
        }
        final int firstSample = ping.getFirstSampleIndex();
        final float[] sampleData = ping.getDecibelValues();
        // For example, firstSample 20 and row 25 give index 5, while row 15 gives -5 and so
        // MISSING_VALUE.
        final int sampleIndex = row - firstSample; // convert from logical row Index to sample data index for this ping
        if (sampleIndex < 0 || sampleIndex >= sampleData.length) {
            return MISSING_VALUE;
        }
        return sampleData[sampleIndex];
    }

    /**
     * Averages up to seven dB values: the row in the channel itself and the samples just above and
     * below it, plus the same row in the four channels that fanGeometry names as neighbours. For
     * example, -60, -62 and -58 in the own channel and -64 in one neighbour give -244 / 4 = -61.
     */
    private static float averageNeighbourValue(Ping pingData, int column, int row,
            EchoConfiguration fanGeometry) {
        float sum = 0;
        int average = 0;
        ChannelData ping = findPreviousFrame(pingData, column);
        if (ping != null) {
            int firstSampleLocal = ping.getFirstSampleIndex();
            int sampleIndex = row - firstSampleLocal;
            float[] sampleData = ping.getDecibelValues();
            // An out-of-range row in the channel itself ends the average at once, while the same
            // case in a neighbour channel is only skipped.
            if (sampleIndex < 0 || sampleIndex >= sampleData.length) {
                return MISSING_VALUE;
            }
            sum += sampleData[sampleIndex];
            ++average;
            // The samples above and below are added only when they lie inside the array, so edge
            // samples use fewer values.
            if (sampleIndex > 0) {
                sum += sampleData[sampleIndex - 1];
                ++average;
            }
            if (sampleIndex < sampleData.length - 1) {
                sum += sampleData[sampleIndex + 1];
                ++average;
            }
        }
        ChannelData[] neighbours = new ChannelData[]{
            findPreviousFrame(pingData, fanGeometry.previousRowIndex(column)),
            findPreviousFrame(pingData, fanGeometry.nextRowIndex(column)),
            findPreviousFrame(pingData, fanGeometry.previousColumnIndex(column)),
            findPreviousFrame(pingData, fanGeometry.nextColumnIndex(column))
        };
        for (ChannelData neighbour : neighbours) {
            if (neighbour != null) {
                int sampleIndex = row - neighbour.getFirstSampleIndex();
                float[] sampleData = neighbour.getDecibelValues();
                if (sampleIndex < 0 || sampleIndex >= sampleData.length) {
                    continue;
                }
                sum += sampleData[sampleIndex];
                ++average;
            }
        }
        // average counts the values summed; with none found, the missing marker is returned
        // instead of dividing by zero.
        return average == 0 ? MISSING_VALUE : sum / average;
    }

    /**
     * Reads the ping's channel numbered column (from 1), so column 0 and below, and channels the ping lacks, give
     * null.
     */
    @Nullable
    private static ChannelData findPreviousFrame(Ping pingData,
            final int column) {
        return column < 1 ? null : pingData.getChannel(column);
    }

    /**
     * Check whether another school in the session has been grown with the
     * same parameters.
     *
     * @param findAll if true, a report with a message is returned instead of
     * the failed report
     *
     * @return information regarding any problems.
     */
    public GrowReport checkSchoolGrown(boolean findAll) {
        // Without a session there are no other schools to compare, so OK is returned.
        if (session.isPresent()) {
            // With no school this stays null, and since equals(null) is false every school
            // in the session is compared.
            School mySchool = null;
            if (this.school.isPresent()) {
                mySchool = this.school.get();
            }
            for (School otherSchool : session.get().getSchools()) {
                // Another school blocks growing only when its grow parameters equal this grower's
                // limits; the school being grown is excluded by equals.
                if (!otherSchool.equals(mySchool)
                        && limits.equals(otherSchool.getGrowParameters())) {
                    // With findAll, a fresh report carrying only an info message is returned, so
                    // its isFailed and hasProblems are false; otherwise the shared FAILED constant
                    // is returned.
                    if (findAll) {
                        final GrowReport growReport = new GrowReport();
                        growReport.addInfo("School is already grown");
                        return growReport;
                    } else {
                        return GrowReport.FAILED;
                    }
                }
            }
        }
        return GrowReport.OK;
    }

    public GrowReport checkPingGrowable(PingLocation attempt, boolean findAll,
            Ping pingData) {
        // The already-grown test comes first and returns at once even with findAll, so no further
        // messages are gathered for a grown sample.
        if (grownChecker.isAlreadyGrown(pingData, attempt)) {
            if (findAll) {
                final GrowReport growReport = new GrowReport();
                growReport.addInfo("School is already grown");
                return growReport;
            } else {
                return GrowReport.FAILED;
            }
        }
        final int pingNo = attempt.channel();
        final int depthNo = attempt.fan();
        final int sampleNo = attempt.sampleIndex();
        // result stays null unless findAll is set, and it is only used inside findAll branches.
        GrowReport result = null;
        if (findAll) {
            result = new GrowReport();
        }
        // The location's channel and fan are combined into one cell index, used to read the
        // channel, the sample value and the bottom detection.
        int cellIndex = fanGeometry.toIndex(pingNo, depthNo);
        final ChannelData cell = pingData.getChannel(cellIndex);
        final float sampleValue = sampleValue(pingData, cellIndex, sampleNo, limits, fanGeometry);
        // The fan passed is the row count minus the fan index; for example, with 8 rows, fan 0 is
        // passed as 8 and fan 7 as 1.
        if (!limits.isInFanRange(sampleValue, fanGeometry.getRowCount() - depthNo)) {
            if (findAll) {
                result.addMessage("Not in valid Sv range. LogSv = " + sampleValue
                        + " dB");
            } else {
                return GrowReport.FAILED;
            }

        }
        // The vertical fan is checked and reported as the channel counted from 1.
        if (!limits.inVerticalFan(pingNo + 1)) {
            if (findAll) {
                result.addMessage("Not in valid vertical fan range. Fan = " + (pingNo + 1));
            } else {
                return GrowReport.FAILED;
            }
        }
        if (!limits.inHorizontalFan(depthNo)) {
            if (findAll) {
                result.addMessage("Not in valid fan range. Fan = " + (depthNo + 1));
            } else {
                return GrowReport.FAILED;
            }
        }
        // Range is sample distance times sample number, so 0.2 m per sample at sample 50 gives 10
        // m; a missing channel gives range 0.
        final float range = cell != null ? cell.getSampleDistance() * sampleNo : 0;
        if (!limits.inRange(range)) {
            if (findAll) {
                result.addMessage("Not in valid range from transducer. Range = "
                        + range + " m");
            } else {
                return GrowReport.FAILED;
            }
        }
        // Depth comes from the injected cost function and is checked against the depth limits for
        // this ping index.
        final float depth = this.depthCalc.cost(pingData, cell, sampleNo, fanGeometry);
        if (!limits.isInDepthRange(depth, pingData.getPingIndex(), depthLimits)) {
            if (findAll) {
                result.addMessage("Not in valid depth range. Depth = " + depth + " m ");
            } else {
                return GrowReport.FAILED;
            }
        }
        if (!isAboveDetectedDepth(limits, pingData, cellIndex, sampleNo)) {
            if (findAll) {
                result.addMessage("Not above detected depth.");
            } else {
                return GrowReport.FAILED;
            }
        }

        // Without findAll, this point is reached only when every check passed, so OK is returned;
        // with findAll, the report is returned even when it has no messages.
        return result != null ? result : GrowReport.OK;
    }

    private static boolean isAboveDetectedDepth(GrowParameters params,
            Ping pingData, int column, int row) {
        // With the option off, or with no detection for the channel, the sample passes this check.
        if (!params.growAboveDetectedDepth.getValue()) {
            return true;
        }
        final Dep0Datagram detection = findDetection(pingData, column);
        if (detection == null) {
            return true;
        }
        return params.isAboveThreshold(detection, sampleRange(pingData, column, row));
    }

    @Nullable
    private static Dep0Datagram findDetection(Ping pingData,
            final int column) {
        // Only the first detection datagram whose channel equals the cell index is used.
        return pingData.getItems(Dep0Datagram.class).stream().filter(d -> d.getChannel() == column).findFirst()
                .orElse(null);
    }

    /**
     * Range here multiplies the logical row by the channel's sample distance; a missing channel
     * gives 0.
     */
    private static float sampleRange(Ping pingData, int column, int row) {
        final ChannelData ping = pingData.getChannel(column);
        if (ping == null) {
            return 0;
        }
        return row * ping.getSampleDistance();

    }

}
