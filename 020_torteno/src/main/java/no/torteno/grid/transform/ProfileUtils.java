/*
 * Static helpers for sonar profiles: ping geometry (slope, depth at a point, speed from
 * neighbouring pings), gathering data files from a layer set, and reducing masked echo samples.
 * sample takes a per-sample median over masked channels and patches gaps through fillGaps and
 * indexOfValid. interpolate picks a quantile of masked samples, rmsDifference compares a profile
 * with masked ping data in decibels, and logProfile builds a log-plus-linear curve.
 */
package no.torteno.grid.transform;

import java.awt.geom.Point2D;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import no.torteno.korona.util.mask.SampleMask;
import no.torteno.korona.data.ping.acoustic.echogram.ChannelData;
import no.torteno.korona.data.layer.Layer;
import no.torteno.korona.data.layer.LayerSet;
import no.torteno.korona.data.node.group.GroupNode;
import no.torteno.korona.data.file.DataOptions;
import no.torteno.profos.config.ProfosTransducerSettings;
import no.torteno.profos.model.DataEntry;
import no.torteno.profos.model.DataFileSet;
import no.torteno.profos.model.Direction;
import no.torteno.profos.model.FloatGrid;
import no.torteno.profos.model.Ping;
import no.torteno.profos.model.PingCache;
import no.torteno.beam.index.SonarFrame;
import no.torteno.b.b.b.mask.MaskBuilder;
import no.torteno.b.b.b.mask.MaskSet;
import no.torteno.b.b.b.netcdf.NetcdfSurvey;
import no.torteno.echo.raw1.LayerFactory;
import no.torteno.tools.MathUtils;
import no.torteno.tools.geo.GeoMath;
import no.torteno.tools.math.Medians;
import no.torteno.tools.math.ArrayMath;
import no.torteno.tools.math.QuickSelect;

/**
 * Assembles files from layer and frame nodes.
 * 
 */
public class ProfileUtils {
    public static final String OMNI_MODE = "omni";
    public static final String VERTICAL_MODE = "vertical";

    private ProfileUtils() {
    }

    /** Angle in tangent form of the sounder this ping is from. */
    public static double slope(Ping ping) {
        // Reads the gain as an angle in degrees: a gain of -10 gives tan(10°) ≈ 0.176.
        return Math.tan(Math.toRadians(-ping.getSample().getGain())); // Negative angle = positive slope
    }

    public static double depthAt(Point2D point, Ping ping, ProfosTransducerSettings settings) {
        double distance = MathUtils.length(point.getX(), point.getY());
        // Depth grows with horizontal distance from the ping: an offset of 5, a distance of 100
        // and a slope of 0.176 give about 22.6.
        double depth = settings.depthOffset.getValue() + distance * slope(ping);
        return depth < 0 ? -depth : depth; // XXX Investigate this, it happens but probably shouldn't.
    }

    public static double gradientAt(DataEntry entry, PingCache cache) {
        Ping previous = neighbour(entry, cache, Direction.BACKWARD);
        Ping next = neighbour(entry, cache, Direction.FORWARD);
        double lenGrad = GeoMath.distance(previous.getPosition().getPosition(), next.getPosition().getPosition());
        double secGrad = next.getSeconds() - previous.getSeconds();
        // Distance per second between the neighbouring pings. At the first or last ping the
        // missing neighbour falls back to the entry itself, which gives a one-sided difference.
        return lenGrad / secGrad;
    }

    private static Ping neighbour(DataEntry center, PingCache cache, Direction forward) {
        DataEntry neighbour = cache.findNeighbor(center, forward);
        if (neighbour == null)
            neighbour = center;
        return cache.getPing(neighbour);
    }

    /** Collects the data files of all layers in the data set. */
    public static DataFileSet collectLayers(LayerSet ds) {
        DataFileSet fileSet = new DataFileSet();
        // The checks run in order and the first matching options type decides where files come
        // from. Group nodes add nothing, and any other options are expanded by LayerFactory.
        for (Layer layer : (List<Layer>) (List) ds.getLayers()) {
            List files;
            DataOptions opts = layer.getOptions();
            if (opts instanceof SonarFrame) {
                files = ((SonarFrame) opts).getFiles();
            } else if (opts instanceof NetcdfSurvey) {
                files = ((NetcdfSurvey) opts).getBeams();
            } else if ((Object) opts instanceof GroupNode) {
                files = Collections.emptyList(); //XXX hack
            } else {
                files = new LayerFactory(layer.getSource(), opts).createLayers();
            }
            fileSet.getFiles().addAll(files);
        }
        return fileSet;
    }


    public static OffsetSeries sample(Ping p, ProfosTransducerSettings settings) {
        MaskBuilder m = new MaskBuilder(p, settings);
        final int maxIndex = p.getFrame().getColumns();

        // XXX Protection against laid up blind zone + sampling range!

        int start = MathUtils.clamp(
                (int) Math.ceil(p.getFrame().toPixels(settings.blindZone.getValue())),
                0,
                maxIndex);
        // Start is the blind zone in samples rounded up, and end is the sampling range rounded
        // down, never below start, so the length is never negative. For example, 2.3 and 40.7
        // samples give indices 3 to 39, which is 37 values.
        int end = MathUtils.clamp(
                (int) Math.floor(p.getFrame().toPixels(settings.samplingRange.getValue())),
                start,
                maxIndex);

        FloatGrid grid = p.getFrame().getGrid();

        // Mask to this point
        float[] r = new float[end - start];
        // This buffer is reused for every sample index. Only its first nSelected entries hold
        // masked channel values, so the median is taken over that prefix alone.
        float[] channel = new float[p.getFrame().getRows()];
        // Combine the masked values of all channels at each sample index.
        for (int i = 0; i < r.length; i++) {
            int sampleIndex = i + start;
            int nSelected = 0;
            for (int c = 0; c < channel.length; c++) {
                if (m.isMasked(c, sampleIndex)) {
                    channel[nSelected++] = grid.getValue(c, sampleIndex);
                }
            }
            if (nSelected == 0)
                r[i] = Float.NaN;
            else
                r[i] = Medians.medianRange(channel, 0, nSelected);
        }
        fillGaps(r);
        // With the offset set to start, valueAt(j) reads r[j - start], so callers index by
        // absolute sample index.
        return new OffsetSeries(start, r);
    }

    private static void fillGaps(float[] sampleLine) {
        // Fill in holes: the leading gap with the first valid value, inner gaps
        // by interpolation and the trailing gap with the last valid value.

        int start = indexOfValid(sampleLine, 0, true);

        if (start == -1)
            return; // No mask line existed here.

        Arrays.fill(sampleLine, 0, start, sampleLine[start]);

        int end;
        // Take NaN, 2, NaN, NaN, 5, NaN. Slot 0 becomes 2. The loop finds the gap at 2 and the
        // next valid value at 4, and interpolates between indices 1 and 4. Then the gap at 5 has
        // nothing valid after it, so it gets 5.
        while (true) {
            end = indexOfValid(sampleLine, start + 1, false);
            if (end == -1)
                return; // No gap after the last valid segment.
            start = indexOfValid(sampleLine, end + 1, true);
            if (start == -1)
                break;
            ArrayMath.interpolate(sampleLine, end - 1, start);
        }
        // The last gap runs to the end of the line and continues the last valid value.
        Arrays.fill(sampleLine, end, sampleLine.length, sampleLine[end - 1]);
    }

    private static int indexOfValid(float[] sampleLine, int start, boolean needValid) {
        for (int i = start; i < sampleLine.length; i++) {
            // Infinite and NaN both count as invalid. A start at or past the end returns -1.
            boolean valid = !Float.isInfinite(sampleLine[i]) && !Float.isNaN(sampleLine[i]);
            if (valid == needValid)
                return i;
        }
        return -1;
    }

    public static float interpolate(Ping p, MaskSet maskSet, double relDepth) {
        float[] r = new float[maskSet.getBeamCount()*maskSet.getSampleCount()];
        // ri counts the masked samples copied so far. The final rank is round((ri-1)*relDepth), so
        // 101 samples with relDepth 0.25 select rank 25.
        int ri = 0;
        for (int beam = 0; beam < maskSet.getBeamCount(); beam++) {
            SampleMask beamMask = maskSet.findMask(beam);
            if (beamMask == null) continue;
            float[] sampleLine = p.getFrame().getGrid().getRow(beam);
            int[] ranges = beamMask.getIntervals().toArray();
            // Intervals come as start,end pairs with the end exclusive, so each pair copies end
            // minus start samples.
            for  (int i=0;i<ranges.length;) {
                int start = ranges[i++];
                int count = ranges[i++]-start;
                System.arraycopy(sampleLine, start, r, ri, count);
                ri+=count;
            }
        }
        // Pick the value at the relative position among all masked samples.
        return QuickSelect.selectRange(r, (int)Math.round((ri-1)*relDepth), 0, ri);
    }

    public static double rmsDifference(Ping ping, MaskSet ref, OffsetSeries test) {
        int end = test.getEnd();
        double ref0 = 0, totSq = 0;
        long count = 0;
        for (int beam = 0; beam < ref.getBeamCount(); beam++) {
            SampleMask beamMask = ref.findMask(beam);
            if (beamMask == null) continue;
            float[] sampleLine = ping.getFrame().getGrid().getRow(beam);
            int[] ranges = beamMask.getIntervals().toArray();
            for (int i = 0; i < ranges.length;) {
                int start = ranges[i++];
                // Intervals are clipped at the profile's end but not at its start, so callers must
                // pass masks that begin at or after test.getStart().
                int endRange = Math.min(ranges[i++],end);
                for (int j=start;j<endRange;j++) {
                    // Weight the linear values by the squared sample index.
                    double weight = j*j;
                    ref0 += weight*ChannelData.toLinear(sampleLine[j]);
                    totSq += weight*ChannelData.toLinear(test.valueAt(j));
                    count++;
                }
            }
        }

        // Both sums use the same weights and count. The result is the weighted mean reference
        // level minus the weighted mean profile level, in decibels.
        return ChannelData.toDecibels((float) (ref0 / count)) - ChannelData.toDecibels((float) (totSq / count));
    }

    public static float[] logProfile(int samples, double cellSize, double psi, double w) {
        float[] gamma = new float[samples];
        final double w2 = w * 2;
        for (int i = 0; i < gamma.length; i++) {
            double d = i * cellSize;
            // At index 0 the distance is zero and log10 gives negative infinity, so the first
            // value is not finite. For example, cellSize 0.5, psi 20 and w 0.01 at index 20 give d
            // = 10 and 20 + 0.2 = 20.2.
            gamma[i] = (float) (psi * Math.log10(d) + w2 * d);
        }
        return gamma;
    }
}
