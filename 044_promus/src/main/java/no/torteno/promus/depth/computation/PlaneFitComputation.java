/*
 * Estimates a depth for each channel of a PROMUS ping. Each channel's power data is first fitted
 * by that transducer's own model. Channels whose column angle is not above the shallow-row limit
 * are skipped, and so are fits that return null or fall short of minRange. Interquartile outlier
 * filtering can then drop channels by depth. Optionally a plane is fitted through the remaining
 * fits, with repeated residual filtering. A second pass over all channels writes a
 * ChannelDepthDatagram for each one. Its value is the beam's intersection with the plane, or the
 * channel's own fitted range, or optionally an average of its grid neighbours.
 */
package no.torteno.promus.depth.computation;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import no.torteno.korona.computation.ComputationContext;
import no.torteno.korona.computation.SimplePingModuleComputation;
import no.torteno.korona.data.ping.Ping;
import no.torteno.korona.data.ping.PingSource;
import no.torteno.korona.data.ping.items.channel.PowerData;
import no.torteno.korona.data.ping.items.configuration.RawFileConfiguration;
import no.torteno.promus.core.data.datagrams.AngleGridPingItem;
import no.torteno.promus.core.data.datagrams.ChannelDepthDatagram;
import no.torteno.tools.logging.Log;
import no.torteno.tools.math.linalg.Vec3;

import org.jspecify.annotations.Nullable;

final class PlaneFitComputation extends SimplePingModuleComputation {

    private final PlaneFitConfig config;
    private final AngleGridPingItem promusConfig;
    /**
     * Holds one model per transducer, built once in the constructor; processPing reads it at index
     * channel - 1.
     */
    private final List<TransducerPlaneModel> transducerModels = new ArrayList<>();

    PlaneFitComputation(PlaneFitConfig config, ComputationContext context, PingSource pingSource) {
        super(config, context, pingSource);
        this.config = config;
        // This runs after the assignment to config, because building the models reads its
        // threshold and range settings.
        createTransducerModels(getPingConfiguration().getRawFileConfiguration());
        promusConfig = getRequiredConfigItem(AngleGridPingItem.class, "Not PROMUS data");
    }

    private void createTransducerModels(RawFileConfiguration rawFileConfiguration) {
        final int transducerCount = rawFileConfiguration.getTransducerCount();
        for (int t = 0; t < transducerCount; t++) {
            TransducerPlaneModel transducerModel = new TransducerPlaneModel(
                    config.svThreshold.getFloatValue(),
                    config.minDepth.getFloatValue(),
                    config.maxDepth.getFloatValue(),
                    config.backstep.getFloatValue(),
                    config.minRange.getFloatValue()
            );
            transducerModels.add(transducerModel);
        }
    }

    /**
     * Uses Tukey fences on depth or residual and returns the map keys of the channels outside
     * them. For example, 8 sorted values give lowIdx 2 and highIdx 6; Q1 = 10 and Q3 = 14 give
     * fences 4 and 20. An empty map yields an empty list.
     */
    private static List<Integer> findOutliers(Map<Integer, ChannelFit> samples, PlaneFitMode mode) {
        List<ChannelFit> values = new ArrayList<>(samples.values());
        List<Integer> outliers = new ArrayList<>();

        if (!values.isEmpty()) {
            values.sort(getComparator(mode));

            // Both quartile indexes are truncated. For a single value both are 0, the spread is
            // zero, and that value lies exactly on both fences, so it is kept.
            int lowIdx = (int) (values.size() * 0.25);
            int highIdx = (int) (values.size() * 0.75);
            float interQ1 = getValue(values.get(lowIdx), mode);
            float interQ3 = getValue(values.get(highIdx), mode);

            double outlierLow = interQ1 - 1.5 * (interQ3 - interQ1);
            double outlierHigh = interQ3 + 1.5 * (interQ3 - interQ1);

            Log.global.finer("outlierLow: " + outlierLow + ", outlierHigh: " + outlierHigh);

            for (Map.Entry<Integer, ChannelFit> entry : samples.entrySet()) {
                if (getValue(entry.getValue(), mode) < outlierLow
                        || getValue(entry.getValue(), mode) > outlierHigh) {
                    outliers.add(entry.getKey());
                }
            }
        }
        return outliers;
    }

    /**
     * Modes other than DEPTH and RESIDUAL read as 0.
     */
    private static float getValue(ChannelFit plane, PlaneFitMode mode) {
        if (mode == PlaneFitMode.DEPTH) {
            return plane.depth();
        } else if (mode == PlaneFitMode.RESIDUAL) {
            return plane.residual();
        }

        return 0;
    }

    private static @Nullable Comparator<ChannelFit> getComparator(PlaneFitMode mode) {
        if (mode == PlaneFitMode.DEPTH) {
            return (ChannelFit p1, ChannelFit p2) -> Float.compare(p1.depth(), p2.depth());
        } else if (mode == PlaneFitMode.RESIDUAL) {
            return (ChannelFit p1, ChannelFit p2) -> Float.compare(p1.residual(), p2.residual());
        }

        return null;
    }

    @Override
    protected void processPing(Ping ping) {
        List<PowerData> powerDatas = ping.getNonNullPowerDatas().toList();
        Map<Integer, ChannelFit> channelData = new HashMap<>();

        if (!powerDatas.isEmpty()) {
            for (PowerData pingItem : powerDatas) {
                int channel = pingItem.getChannel();
                
                // Ignore shallow transducers
                double rotAngle = promusConfig.colAngleRadians(channel);
                double bandAngle = promusConfig.rowAngleRadians(channel);

                // The limit is the column angle of grid cell indexOf(0, shallowRow). It does not
                // depend on the channel, so every channel is compared against the same value.
                double bandMax = promusConfig.colAngleRadians(promusConfig.indexOf(0, config.shallowRow.getIntValue()));
                if (rotAngle > bandMax) {
                    // Channel numbers are used as one-based indexes into transducerModels.
                    TransducerPlaneModel transducerModel = transducerModels.get(channel - 1);
                    
                    ChannelFit data = transducerModel.fit(
                            pingItem,
                            (float)rotAngle,
                            (float)bandAngle
                    );
                    
                    if (data != null && data.range() >= config.minRange.getFloatValue()) {
                        channelData.put(channel, data);
                    }
                }

            }
            // Outlier removals act on this copy, not on channelData.
            Map<Integer, ChannelFit> filteredChannelData = new HashMap<>(channelData);

            if (config.removeDepthOutliers.getBooleanValue()) {
                Iterator<Integer> it = findOutliers(filteredChannelData, PlaneFitMode.DEPTH).iterator();
                while (it.hasNext()) {
                    Integer next = it.next();
                    filteredChannelData.remove(next);
                }
            }

            BestFitPlane bestFitPlane;
            if (config.usePlaneFit.getBooleanValue()) {
                int iterations = 0;
                // The first fit uses every channel that survived depth filtering. iterations is
                // still 0 for the first log line.
                bestFitPlane = BestFitPlane.fit(filteredChannelData.values());

                Log.global.finer("iterations: " + iterations + ", bestFitPlane: " + bestFitPlane);

                List<Integer> outliers = findOutliers(filteredChannelData, PlaneFitMode.RESIDUAL);
                // Each round drops the current residual outliers, refits and re-checks. The loop
                // stops when no outliers remain or after 10 refits, whichever comes first.
                while (!outliers.isEmpty() && iterations < 10) {
                    iterations++;
                    for (Integer next : outliers) {
                        filteredChannelData.remove(next);
                    }

                    bestFitPlane = BestFitPlane.fit(filteredChannelData.values());
                    outliers.clear();

                    outliers = findOutliers(filteredChannelData, PlaneFitMode.RESIDUAL);

                    Log.global.finer("outliers: " + outliers.size() + ", points: " + filteredChannelData.size());
                    Log.global.finer("iterations: " + iterations + ", bestFitPlane: " + bestFitPlane);
                }
            } else {
                bestFitPlane = null;
            }

            // This pass covers every non-null channel, including shallow and filtered ones, so
            // those can still get a depth from the plane or from interpolation.
            for (PowerData pingItem : powerDatas) {
                int channel = pingItem.getChannel();

                float depth = -1;
                boolean success = false;

                if (bestFitPlane != null) {
                    // The position at the last sample's range serves as a second point on the beam
                    // line. The first point is the origin, passed as linePoint below.
                    final Vec3 beamDirection = promusConfig.positionAt(pingItem.getSampleRange(pingItem.getCount() - 1), channel);
                    
                    Vec3 pointOnLine = projectOntoPlane(bestFitPlane, beamDirection, Vec3.ZERO);

                    // A negative dot product means the intersection lies behind the transducer. An
                    // intersection beyond the last sample range produces no datagram.
                    if (pointOnLine.dot(beamDirection) >= 0) {
                        depth = pointOnLine.length();
                        success = depth <= pingItem.getSampleRange(pingItem.getCount() - 1);
                    }
                } else {
                    ChannelFit data = filteredChannelData.get(channel);

                    // Without a plane, a channel with a surviving fit reports its own fitted
                    // range.
                    if (data != null) {
                        depth = data.range();
                        success = true;
                    } else if (config.interpolateMissing.getBooleanValue()) {
                        // Up to four grid neighbours are looked up in the filtered fits.
                        // Neighbours without a fit are skipped by the averaging loop below.
                        int leftChannel = promusConfig.previousInRow(channel);
                        int rightChannel = promusConfig.nextInRow(channel);
                        int aboveChannel = promusConfig.indexBelow(channel);
                        int belowChannel = promusConfig.indexAbove(channel);

                        List<ChannelFit> neighbours = new ArrayList<>();

                        ChannelFit left = filteredChannelData.get(leftChannel);
                        ChannelFit right = filteredChannelData.get(rightChannel);
                        ChannelFit below = filteredChannelData.get(aboveChannel);
                        ChannelFit above = filteredChannelData.get(belowChannel);

                        neighbours.add(left);
                        neighbours.add(right);
                        neighbours.add(below);
                        neighbours.add(above);

                        float channelDepth = 0;
                        float channelCount = 0;

                        for (ChannelFit neighbour : neighbours) {
                            if (neighbour != null) {
                                channelDepth += neighbour.depth();
                                channelCount++;
                            }
                        }

                        if (channelCount > 0) {
                            // The mean neighbour depth is divided by the cosine of this channel's
                            // column angle, which gives a slant distance. For example, a mean of
                            // 50 at a 60° angle (cos 0.5) gives 100.
                            depth = (float) Math.abs(channelDepth / channelCount / Math.cos(promusConfig.colAngleRadians(channel)));
                            success = true;
                        }
                    }
                }

                if (success) {
                    // Depth and minimum depth get the same value, stamped with the ping's instant.
                    ChannelDepthDatagram datagram = new ChannelDepthDatagram(ping.getInstant(), channel);
                    datagram.setDepth(depth);
                    datagram.setMinimumDepth(depth);
                    ping.add(datagram);
                }
            }
        }
    }

    /**
     * Treats the fitted plane z = a·x + b·y + c as a·x + b·y − z + c = 0 and intersects it with
     * the line through beamDirection and linePoint, using v = B + t·(L − B) with t = f/g. For
     * example, plane z = −10 and B = (0,0,−20) with L at the origin give f = 10, g = 20, t = 0.5
     * and v = (0,0,−10). If the line is parallel to the plane (g = 0), B itself is returned.
     */
    private static Vec3 projectOntoPlane(BestFitPlane plane, Vec3 beamDirection, Vec3 linePoint) {
        double a = plane.a();
        double b = plane.b();
        double c = -1;
        double d = plane.c();
        
        double t;

        double f = a * beamDirection.x() + b * beamDirection.y() + c * beamDirection.z() + d;
        double g = (a * (beamDirection.x() - linePoint.x()) + b * (beamDirection.y() - linePoint.y()) + c * (beamDirection.z() - linePoint.z()));

        
        t = 0;
        if (g != 0) {
            t = f / g;
        }

        Vec3 v = linePoint.minus(beamDirection).times((float) t).plus(beamDirection);

        return v;
    }

}
