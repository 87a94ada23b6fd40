/*
 * Static sonar-ping arithmetic: depth from tilt, vessel speed from neighbouring pings, flattening
 * a track into one entry list, and per-sample reference profiles made by averaging masked beams
 * and then filling gaps. The masked-beam helpers read each beam's RangeMask as flattened start/end
 * pairs. They either gather the values for a percentile pick or weight linear values by squared
 * sample index against a ReferenceProfile. The absorption-curve and correction methods work only
 * on plain numbers, and no method keeps state between calls.
 */
package no.torteno.coords.transform;

import java.awt.geom.Point2D;
import java.util.Arrays;
import java.util.List;

import no.torteno.korona.data.formats.sources.EmptySource;
import no.torteno.korona.data.source.DataSource;
import no.torteno.korona.data.track.Track;
import no.torteno.korona.data.track.TrackPart;
import no.torteno.korona.util.Decibels;
import no.torteno.korona.util.mask.RangeMask;
import no.torteno.profos.data.BeamSample;
import no.torteno.profos.sonar.data.Direction;
import no.torteno.profos.data.FileEntryList;
import no.torteno.profos.data.SonarCache;
import no.torteno.profos.data.SonarEntry;
import no.torteno.profos.data.SonarRecord;
import no.torteno.profos.sonar.data.datagram.sh80.IndexedSurvey;
import no.torteno.mask.BeamMask;
import no.torteno.profos.sonar.data.mask.SampleMask;
import no.torteno.netcdf.NetcdfSource;
import no.torteno.beam.raw1.PingBeamSource;
import no.torteno.profos.config.ProfosTransducerParams;
import no.torteno.tools.Maths;
import no.torteno.tools.geo.GeoMath;
import no.torteno.tools.math.Averages;
import no.torteno.tools.math.Interpolation;
import no.torteno.tools.math.QuickSelect;

/**
 * Beam math calculations.
 * <p>
 * Functions may be applied to either a single ping or an arbitrary array of
 * data values.
 */
public final class BeamMath {

    /**
     * Omni mode name
     */
    public static final String OMNI_MODE = "omni";

    /**
     * Vertical mode name
     */
    public static final String VERTICAL_MODE = "vertical";

    /**
     * Pencil mode name
     */
    public static final String PENCIL_MODE = "pencil";

    /**
     * Default spacing
     */
    public static final float DEFAULT_SPACING = 3f;

    private BeamMath() {
    }

    /**
     * The zone tilt is negated before conversion to radians; cosine is even, so the negation only
     * changes the sign in getTanTilt.
     */
    public static double getCosTilt(SonarRecord ping) {
        return Math.cos(Math.toRadians(-ping.getZone().getTilt()));
    }

    /**
     * Tangent of the negated tilt; e.g. a tilt of 10 degrees gives tan(-10°) ≈ -0.176, which sets
     * the sign of the range term in computeDepth.
     */
    public static double getTanTilt(SonarRecord ping) {
        return Math.tan(Math.toRadians(-ping.getZone().getTilt()));
    }

    /**
     * Depth calculation for coordinate in a ping
     *
     * @param polar point in the ping
     * @param ping ping
     * @param params transducer parameters
     * @return depth
     */
    public static double computeDepth(Point2D polar, SonarRecord ping, ProfosTransducerParams params) {
        // Horizontal distance of the point from the ping origin; the angle of the point does not
        // matter here.
        double r = Maths.hypot(polar.getX(), polar.getY());
        double tanTilt = getTanTilt(ping);
        double depth = params.depthOffset.getValue() + r * tanTilt;
        // A negative sum is mirrored, so the result is the absolute value; e.g. offset 2, r = 20
        // and tanTilt -0.176 give 2 - 3.52 = -1.52, returned as 1.52.
        if (depth < 0) {
            depth = -depth;
        }
        return depth;
    }

    /**
     * Computes speed of the vessel at a sonar entry.
     *
     * @param entry sonar entry
     * @param cache cache giving the neighbouring records
     * @return speed from the previous and next pings
     */
    public static double computeSpeed(SonarEntry entry,
            SonarCache cache) {
        // The time difference is taken as forward minus backward; at either end of the cache
        // resolveNeighbour substitutes the entry itself for the missing neighbour.
        SonarRecord record2 = resolveNeighbour(entry, cache, Direction.BACKWARD);
        SonarRecord record1 = resolveNeighbour(entry, cache, Direction.FORWARD);
        double distance = GeoMath.distance(record2.getPosition().getPoint(), record1.getPosition().getPoint());
        double time = record1.getEpochSeconds() - record2.getEpochSeconds();
        return distance / time;
    }

    /**
     * Falls back to the entry itself when the cache has no neighbour in that direction, so a
     * record is always loaded.
     */
    private static SonarRecord resolveNeighbour(SonarEntry entry, SonarCache cache, Direction direction) {
        SonarEntry neighbour = cache.findAdjacent(entry, direction);
        if (neighbour == null) {
            neighbour = entry;
        }
        return cache.loadRecord(neighbour);
    }

    /**
     * Concatenates the entries of every track part, in part order, into one FileEntryList.
     */
    public static FileEntryList toTrack(Track track) {
        var records = track.getParts().stream()
                .flatMap(part -> extractRecords(part, part.getSource()).stream())
                .toList();

        return new FileEntryList(records);
    }

    private static List<? extends SonarEntry> extractRecords(TrackPart part, DataSource source) {
        // Pattern switch on the source type: indexed surveys give their matched records, NetCDF
        // sources their pings, empty sources nothing, and any other source has beams built from
        // the part's data file.
        return switch (source) {
            case IndexedSurvey e -> e.getRecords();
            case NetcdfSource e2 -> e2.getPings();
            case EmptySource e3 -> List.of();
            default -> new PingBeamSource(part.getDataFile(), source).createBeams();
        };
    }

    /**
     * Creates a profile of reference values over the samples of a ping.
     *
     * @param ping ping
     * @param params beamformer params
     */
    public static ReferenceProfile averageSamples(SonarRecord ping,
            ProfosTransducerParams params) {
        SampleMask samplemask = new SampleMask(ping, params);

        int beamSamples = ping.getGrid().getSampleCount();
        // Blind zone and sampling range are turned into sample indices, rounded inward (ceil at
        // the start, floor at the end) and clamped so that 0 <= minSample <= maxSample <=
        // beamSamples; an empty window gives an empty profile.
        int minSample = Math.clamp((int) Math.ceil(ping.getGrid().toSample(params.blindZone.getValue())), 0, beamSamples);
        int maxSample = Math.clamp((int) Math.floor(ping.getGrid().toSample(params.samplingRange.getValue())), minSample, beamSamples);

        BeamSample data = ping.getGrid().getData();
        float[] result = new float[maxSample - minSample];
        int beamCount = ping.getGrid().getBeamCount();
        // Scratch buffer reused for every sample row; only its first n entries belong to the
        // current row.
        float[] samples = new float[beamCount];
        for (int i = 0; i < result.length; i++) {
            int sample = i + minSample;
            int n = 0;
            for (int beam = 0; beam < beamCount; beam++) {
                if (samplemask.isSet(beam, sample)) {
                    samples[n] = data.get(beam, sample);
                    n++;
                }
            }

            // Rows where no beam passes the mask become NaN, and fillGaps replaces them later.
            if (n == 0) {
                result[i] = Float.NaN;
            } else {
                float average = Averages.average(samples, 0, n);
                result[i] = average;

            }
        }

        fillGaps(result);

        // The profile stores minSample, so index 0 of result stands for that sample.
        return new ReferenceProfile(minSample, result);
    }

    /**
     * Fills gaps in sequence of data values. Gaps are runs of infinite or NaN
     * values.
     *
     * @param data array of data to be interpolated
     */
    private static void fillGaps(float[] data) {
        // Leading invalid values copy the first valid value; if no value is valid, the array is
        // left as it is.
        int pos1 = findValid(data, 0, true);
        if (pos1 == -1) {
            return;
        } else {
            Arrays.fill(data, 0, pos1, data[pos1]);
        }

        int pos0;
        // Each pass finds an invalid run starting at pos0 and the next valid index pos1 after it,
        // then interpolates between the valid neighbours pos0-1 and pos1; e.g. [1, NaN, NaN, 4]
        // gives pos0 = 1 and pos1 = 3.
        for (;;) {
            pos0 = findValid(data, pos1 + 1, false);
            if (pos0 == -1) {
                return;
            }

            pos1 = findValid(data, pos0 + 1, true);
            if (pos1 == -1) {
                break;
            }

            Interpolation.linear(data, pos0 - 1, pos1);
        }

        // Reached only when an invalid run lasts to the end of the array; that run copies the last
        // valid value before it.
        var valueAtEnd = data[pos0 - 1];
        Arrays.fill(data, pos0, data.length, valueAtEnd);
    }

    /**
     * With valid = true, returns the first finite value at or after fromPos; with valid = false,
     * the first NaN or infinite one; returns -1 if there is none.
     */
    private static int findValid(float[] data, int fromPos, boolean valid) {
        for (int i = fromPos; i < data.length; i++) {
            var value = data[i];
            if ((Float.isInfinite(value) || Float.isNaN(value)) != valid) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Gathers the values of all masked ranges into one buffer sized for the whole grid, then
     * selects rank round((i-1)*percentile) among the first i values; e.g. 101 values at percentile
     * 0.9 select rank 90.
     */
    public static float percentileValue(SonarRecord record,
            BeamMask beamMask,
            double percentile) {
        float[] values = new float[beamMask.getBeamCount() * beamMask.getSamplesPerBeam()];
        int i = 0;
        for (int beam = 0; beam < beamMask.getBeamCount(); beam++) {
            RangeMask mask = beamMask.existingMask(beam);
            if (mask == null) {
                continue;
            }

            float[] beamValues = record.getGrid().getData().getBeam(beam);
            // Ranges come flattened as start/end pairs with an exclusive end, so each pair copies
            // end minus start samples.
            int[] maskBuf = mask.getRanges().toArray();
            int pos = 0;
            while (pos < maskBuf.length) {
                int rangeStart = maskBuf[pos++];
                int rangeLength = maskBuf[pos++] - rangeStart;
                System.arraycopy(beamValues, rangeStart, values, i, rangeLength);
                i += rangeLength;
            }
        }

        int index = (int) Math.round((i - 1) * percentile);
        float result = QuickSelect.select(values, index, 0, i);
        return result;
    }

    /**
     * Each masked sample is weighted by the square of its sample index, in linear units, for both
     * the ping and the profile; the result is the dB difference of the two weighted means.
     */
    public static double computeMeanDifference(SonarRecord record,
            BeamMask beamMask,
            ReferenceProfile profile) {
        int profileSize = profile.length();
        double sum = 0.0;
        double profileSum = 0.0;
        long n = 0;
        for (int beam = 0; beam < beamMask.getBeamCount(); beam++) {
            RangeMask mask = beamMask.existingMask(beam);
            if (mask == null) {
                continue;
            }

            float[] beamValues = record.getGrid().getData().getBeam(beam);
            int[] maskData = mask.getRanges().toArray();
            int pos = 0;
            while (pos < maskData.length) {
                int xFrom = maskData[pos++];
                // Range ends are cut at the profile length, so valueAt is only asked for indices
                // below it.
                int xTo = Math.min(maskData[pos++], profileSize);
                for (int x = xFrom; x < xTo; x++) {
                    double distSquared = x * x;
                    sum += distSquared * Decibels.toLinear(beamValues[x]);
                    profileSum += distSquared * Decibels.toLinear(profile.valueAt(x));
                    n++;
                }
            }
        }
        // Both sums are divided by the same n, so the result equals the dB ratio of the two
        // weighted sums.
        return Decibels.toDb(sum / n) - Decibels.toDb(profileSum / n);
    }

    /**
     * Per-cell absorption is logCoefficient*log10(r) plus twice the linear coefficient times r,
     * floored at zero; at i = 0, r is 0, log10 gives negative infinity and the floor returns 0.
     */
    public static float[] buildAbsorptionCurve(int length, double mCellRange, double logCoefficient, double linearCoefficient) {
        double linearCoeff = 2.0 * linearCoefficient; // Two-way linear absorption
        float[] att = new float[length];
        for (int i = 0; i < att.length; i++) {
            double r = i * mCellRange;
            double fielddiv = logCoefficient * Math.log10(r);
            double diff = linearCoeff * r;
            att[i] = (float) Math.max(0.0, fielddiv + diff);
        }
        return att;
    }

    /**
     * Adds a term in 1/snr, subtracts a term in 1/snr², then adds a frequency term and a constant;
     * e.g. snr = 1000 gives 3690 - 53900 before the last two terms.
     */
    public static double computeCorrection(double snr, double frequency) {
        double performance = 3_690_000L / snr;
        double loss = 53_900_000_000L / (snr * snr);
        double snrComp = -0.00649 / frequency;
        double receiverTx = -43.2;
        return performance - loss + snrComp + receiverTx;
    }

}
