/*
 * Decides whether a candidate seed cell may be grown, using the limits in GrowParameters.
 * checkGrow first applies the already-grown test, then runs the Sv, vertical fan, fan, range,
 * depth and detected-depth tests in that order. checkSchool separately looks for another grown
 * school with equal parameters. With explain false, the first failure returns Report.alwaysErrors;
 * with explain true, every test runs and adds its message to a fresh Report. Sv comes from
 * sampleSv, either one stored sample or a neighbourhood average, and missing data turns into
 * NO_VALUE.
 */
package no.torteno.promus.lsss.grow;

import java.util.HashMap;
import java.util.Optional;

import no.torteno.korona.data.ping.PingData;
import no.torteno.korona.data.ping.sonar.beam.Beam;
import no.torteno.korona.data.ping.sonar.beam.BeamSamples;
import no.torteno.promus.lsss.school.School;
import no.torteno.promus.lsss.school.SchoolManager;
import no.torteno.promus.mask.Ping;
import no.torteno.promus.sonar.grid.DepthDetection;
import no.torteno.promus.sonar.grid.GridSpec;

import org.jetbrains.annotations.Nullable;

public class SchoolGrowChecker {

    /**
     * Returned for missing Sv. It fails isSvInRange unless minSv is set below -9999.
     */
    private static final float NO_VALUE = -9999f;
    private final GrowParameters parameters;
    private final GridSpec gridSpec;
    /**
     * Turns a beam and sample into the depth that checkGrow tests against the depth limits.
     */
    private final ScoreFunction depthCalculator;
    private final Optional<SchoolManager> grownSchools;
    private final Optional<School> currentSchool;
    /**
     * Holds either the supplied check or one built from grownSchools, so it is never null after
     * construction.
     */
    private final GrowthCheck alreadyGrownChecker;

    public SchoolGrowChecker(GrowParameters parameters,
        GridSpec gridSpec,
        ScoreFunction depthCalculator,
        Optional<SchoolManager> grownSchools,
        Optional<School> currentSchool,
        @Nullable GrowthCheck alreadyGrownChecker) {
        this.parameters = parameters;
        this.gridSpec = gridSpec;
        this.depthCalculator = depthCalculator;
        this.grownSchools = grownSchools;
        this.currentSchool = currentSchool;
        this.alreadyGrownChecker = alreadyGrownChecker != null
                ? alreadyGrownChecker
                : alreadyGrownCheckerFor(grownSchools);
    }

    private static GrowthCheck alreadyGrownCheckerFor(Optional<SchoolManager> grownSchools) {
        if (grownSchools.isPresent()) {
            // combined masks of the grown schools, cached per ping
            HashMap<Object, Ping> maskMap = new HashMap<>();
            // The combined mask is built once per ping id and reused for every later candidate in
            // that ping. The map lives as long as this checker.
            return (s, ji) -> {
                Ping mask = maskMap.get(s.getId());
                if (mask == null) {
                    mask = grownSchools.get().combineMasks(s);
                    maskMap.put(s.getId(), mask);
                }
                // Tests the candidate's sample bit in the beam at its vertical fan and fan.
                return mask.getBeamMask(ji.verticalFanNumber, ji.fanNumber).isSet(ji.sampleNumber);
            };
        } else {
            // With no school manager, no cell counts as already grown.
            return (s, ji) -> false;
        }
    }

    /**
     * Returns Sv in dB for one sample, or NO_VALUE when the beam or sample is missing. Smoothing
     * switches to averageSv over the sample and its neighbours.
     */
    public static float sampleSv(PingData sf, int verticalFanNumber, int sampleIndex, GrowParameters parameters, GridSpec gridSpec) {
        if (parameters.doSmoothing.booleanValue()) {
            return averageSv(sf, verticalFanNumber, sampleIndex, gridSpec);
        } else {
            BeamSamples a = sf.getBeamSamples(verticalFanNumber);
            if (a == null) {
                return NO_VALUE;
            }
            // k is the offset into the stored Sv array. For example, sampleIndex 105 with first
            // sample index 100 gives k = 5.
            final int k = sampleIndex - a.getFirstSampleIndex();
            final float[] s = a.getSv();
            if (k >= 0 && k < s.length) {
                return s[k];
            } else {
                return NO_VALUE;
            }
        }
    }

    /**
     * Averages up to seven Sv values: the sample and its two along-beam neighbours in the centre
     * beam, plus the same sample index in the upper, lower, left and right neighbour beams from
     * gridSpec.
     */
    private static float averageSv(PingData sf, int verticalFanNumber, int sampleNumber, GridSpec gridSpec) {
        Beam[] layers = sf.getBeams();
        float avg = 0f;
        int count = 0;
        // The centre beam goes through sampleAt, which treats the number as 1-based.
        BeamSamples a = sampleAt(layers, verticalFanNumber);
        if (a != null) {
            int k = sampleNumber - a.getFirstSampleIndex();
            float[] s = a.getSv();
            if (k >= 0 && k < s.length) {
                avg += s[k];
                count++;
                // At the first or last stored sample only one along-beam neighbour exists, so the
                // centre contributes two values instead of three.
                if (k > 0) {
                    avg += s[k - 1];
                    count++;
                }
                if (k < s.length - 1) {
                    avg += s[k + 1];
                    count++;
                }
            } else {
                // A centre beam that exists but does not cover the sample makes the whole result
                // NO_VALUE, even if neighbours have data. A missing centre beam instead leaves the
                // neighbours to decide.
                return NO_VALUE;
            }
        }
        // Neighbour beams that are absent or do not cover the sample are skipped. For an interior
        // centre with all four neighbours present, seven values are summed and divided by 7.
        for (BeamSamples b : new BeamSamples[]{
            sampleAt(layers, gridSpec.upperNeighbor(verticalFanNumber)),
            sampleAt(layers, gridSpec.lowerNeighbor(verticalFanNumber)),
            sampleAt(layers, gridSpec.leftNeighbor(verticalFanNumber)),
            sampleAt(layers, gridSpec.rightNeighbor(verticalFanNumber))}) {
            if (b != null) {
                int k = sampleNumber - b.getFirstSampleIndex();
                float[] s = b.getSv();
                if (k >= 0 && k < s.length) {
                    avg += s[k];
                    count++;
                }
            }
        }
        // Nothing was found anywhere, so there is no average.
        if (count == 0) {
            return NO_VALUE;
        } else {
            return avg / count;
        }
    }

    // layer numbers are 1-based
    private static @Nullable BeamSamples sampleAt(Beam[] ll, int n) {
        // Converts to an array index, so n = 1 maps to ll[0]. An n of 0, or one past the array
        // length, gives null.
        n--;
        if (n >= 0 && n < ll.length) {
            Beam lo = ll[n];
            return lo == null ? null : lo.getSamples();
        }
        return null;
    }

    /**
     * Reports the school as already grown when any other school in the manager has equal grow
     * parameters. Without a manager, the result is always the empty report.
     */
    public Report checkSchool(boolean explain) {
        if (grownSchools.isPresent()) {
            School cs = null;
            if (currentSchool.isPresent()) {
                cs = currentSchool.get();
            }
            for (School other : grownSchools.get().getSchools()) {
                // Skips the school being regrown so that it does not match itself.
                if (other.equals(cs)) {
                    continue;
                }
                // GrowParameters.equals includes the seed ping, channel and sample, so a match
                // means another school was grown from this seed with the same settings.
                if (parameters.equals(other.getGrowParams())) {
                    if (explain) {
                        Report report = new Report();
                        report.addInfo("School is already grown");
                        return report;
                    } else {
                        return Report.alwaysErrors;
                    }
                }
            }
        }
        return Report.empty;
    }

    public Report checkGrow(GrowthCandidate startPoint,
        boolean explain,
        PingData sh) {

        // Checked first, and it returns at once even in explain mode, so an already grown cell
        // reports only this one message.
        if (alreadyGrownChecker.isAlreadyGrown(sh, startPoint)) {
            if (explain) {
                Report report = new Report();
                report.addInfo("School is already grown");
                return report;
            } else {
                return Report.alwaysErrors;
            }
        }

        final int verticalFanNumber = startPoint.verticalFanNumber;
        final int fanNumber = startPoint.fanNumber;
        final int sampleNumber = startPoint.sampleNumber;
        // report stays null when not explaining, because every failing test then returns before
        // using it.
        final Report report = explain ? new Report() : null;
        final int ln = gridSpec.layerIndex(verticalFanNumber, fanNumber);
        final Beam node = sh.getBeam(ln);
        // The layer index ln, not the vertical fan number, selects the beam whose Sv is tested.
        float logSv = sampleSv(sh, ln, sampleNumber, parameters, gridSpec);
        if (!parameters.isSvInRange(logSv)) {
            if (explain) {
                report.addMessage("Not in valid Sv range. LogSv = " + logSv + " dB");
            } else {
                return Report.alwaysErrors;
            }
        }
        // Adds one because isVerticalFanInRange expects a 1-based number. isFanInRange adds the
        // one itself, so fanNumber goes in unchanged below.
        if (!parameters.isVerticalFanInRange(verticalFanNumber + 1)) {
            if (explain) {
                report.addMessage("Not in valid vertical fan range. Fan = " + (verticalFanNumber + 1));
            } else {
                return Report.alwaysErrors;
            }
        }
        if (!parameters.isFanInRange(fanNumber)) {
            if (explain) {
                report.addMessage("Not in valid fan range. Fan = " + (fanNumber + 1));
            } else {
                return Report.alwaysErrors;
            }
        }

        // Range in metres is the sample number times the sample distance; for example, sample 500
        // at 0.2 m gives 100 m. A missing beam gives 0, which fails the default inner range of 10
        // m.
        float range = node == null ? 0 : node.getSampleDistance() * sampleNumber;
        if (!parameters.isRangeValid(range)) {
            if (explain) {
                report.addMessage("Not in valid range from transducer. Range = " + range + " m");
            } else {
                return Report.alwaysErrors;
            }
        }

        // The depth comes from the score function, not from the range above.
        float depth = depthCalculator.score(sh, node, sampleNumber, gridSpec);
        if (!parameters.isDepthInRange(depth)) {
            if (explain) {
                report.addMessage("Not in valid depth range. Depth = " + depth + " m ");
            } else {
                return Report.alwaysErrors;
            }
        }

        if (!isAboveDetected(parameters, sh, ln, sampleNumber)) {
            if (explain) {
                report.addMessage("Not above detected depth.");
            } else {
                return Report.alwaysErrors;
            }
        }

        // In explain mode the report is returned even when it holds no messages.
        return report != null ? report : Report.empty;
    }

    /**
     * Passes when the option is off or no depth detection exists for the beam. Otherwise it
     * requires the sample's range to be less than the detected range.
     */
    private static boolean isAboveDetected(GrowParameters parameters, PingData sample, int fan, int sampleNumber) {
        if (!parameters.growAboveDetectedDepth.booleanValue()) {
            return true;
        }
        DepthDetection detection = getDetectionAt(sample, fan);
        if (detection == null) {
            return true;
        }
        float range = rangeAt(sample, fan, sampleNumber);
        return parameters.isAboveSv(detection, range);
    }

    private static @Nullable DepthDetection getDetectionAt(PingData sample, int i) {
        return sample.getFeature(DepthDetection.class, i);
    }

    /**
     * Uses the same product as the range in checkGrow, but reads it through the beam samples.
     * Without samples it returns 0, which counts as above any detection with a positive range.
     */
    private static float rangeAt(PingData sample, int fan, int sampleNumber) {
        BeamSamples a = sample.getBeamSamples(fan);
        if (a == null) {
            return 0;
        }
        return sampleNumber * a.getSampleDistance();
    }
}
