/*
 * Finds echo clusters in each ping of angle-grid ping data and links them across pings into
 * tracks. Samples above the Sv threshold inside the range and depth windows are grouped by
 * repeated nearest-centre assignment from random seeds. Groups that are large and dense enough
 * become sensor offset datagrams on the ping. Each offset joins the open track it overlaps best in
 * the previous ping's frame, or starts a new one. Output lags one ping so tracks that missed the
 * current ping can be closed onto the held ping, and end of input flushes the rest and adds a
 * table of contents.
 */
package no.torteno.promus.tracking;

import java.nio.file.Path;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.OptionalDouble;
import java.util.Random;

import no.torteno.korona.computation.ComputationContext;
import no.torteno.korona.computation.GeneralPingModuleComputation;
import no.torteno.korona.data.ping.Ping;
import no.torteno.korona.data.ping.PingConfiguration;
import no.torteno.korona.data.ping.PingSource;
import no.torteno.korona.data.ping.items.channel.PowerData;
import no.torteno.korona.data.util.DataUtils;
import no.torteno.korona.util.masking.BeamMask;
import no.torteno.korona.util.transform.IdentityFallbackPingTransform;
import no.torteno.korona.util.transform.PingTransform;
import no.torteno.promus.core.config.ConfigKeys;
import no.torteno.promus.core.config.ConfigParser;
import no.torteno.promus.core.data.datagrams.AngleGridPingItem;
import no.torteno.promus.core.data.datagrams.SensorOffsetDatagram;
import no.torteno.promus.core.data.datagrams.TableOfContentsDatagram;
import no.torteno.promus.core.geometry.BeamMaskMap;
import no.torteno.promus.core.geometry.BeamModel;
import no.torteno.promus.core.geometry.GridIndex;
import no.torteno.promus.core.geometry.TransformSolver;
import no.torteno.tools.math.linalg.TRS;
import no.torteno.tools.math.linalg.Vec3;
import no.torteno.tools.range.IntRange;
import no.torteno.tools.xml.XmlUtils;

import org.jspecify.annotations.Nullable;

final class ClusterComputation extends GeneralPingModuleComputation {
    private final ComputationConfig config;
    private final AngleGridPingItem promusData;
    private final GridIndex geometry;
    private final BeamModel beamModel;
    /**
     * Seeded from the raw file's start second, so beam seeding, and with it the detected clusters,
     * repeats for the same input file.
     */
    private final Random random;
    /**
     * Open tracks; a track is removed as soon as a ping passes without extending it.
     */
    private final List<TimedSampleMap> clusters = new ArrayList<>();
    /**
     * One entry per emitted track, so an instant repeats when several tracks close on the same
     * ping.
     */
    private final List<Instant> emittedInstants = new ArrayList<>();
    /**
     * The ping held back from output; it receives the tracks that end while the next ping is
     * processed.
     */
    private @Nullable Ping previousPing;
    /**
     * Last processed ping; the next ping's beams are compared against track positions mapped
     * through this ping's transform.
     */
    private @Nullable Ping referencePing;
    /**
     * Last heading found in NMEA data; it stays 0 until a ping carries one and is kept when later
     * pings lack it.
     */
    double heading;
    /**
     * Identity fallback for the first ping, then a ReferenceTransform rebuilt from each processed
     * ping.
     */
    private @Nullable PingTransform transform;

    ClusterComputation(ComputationConfig config, ComputationContext context,
                       PingSource source) {
        super(config, context, source);
        this.config = config;
        promusData =
                getRequiredConfigItem(AngleGridPingItem.class, "Not PROMUS data");
        geometry = promusData.getGridIndex();
        Path file = config.getRequiredConfigFile(ConfigKeys.SENSOR_CONFIG);
        ConfigParser parser = new ConfigParser(
                XmlUtils.readDocument(file).getRootElement());
        // The vertical offset from the sensor configuration becomes the model's z translation,
        // alongside the mount angle.
        beamModel = new BeamModel(new Vec3(0, 0, parser.verticalOffset.getFloatValue()),
                parser.mountAngle.getFloatValue());
        PingConfiguration pingConfig = source.getPingConfiguration();
        random = new Random(
                pingConfig.getRawFileConfiguration().getInstant().getEpochSecond());
    }

    // Output lags one ping behind the input so finished clusters can be added to it
    @Override
    protected @Nullable Ping generateOutput() {
        Ping ping = inputPing();
        if (ping != null) {
            // On the first call two pings are processed so that one can be returned while the
            // other stays held back.
            if (previousPing == null) {
                previousPing = ping;
                processPing(previousPing);
                ping = inputPing();
                if (ping != null) {
                    processPing(ping);
                }
            }
            else {
                processPing(ping);
            }
        }
        Ping toReturn;
        if (ping == null && previousPing != null) {
            // No later ping will arrive, so every open cluster is closed here.
            flushClusters(previousPing, Instant.MAX);
            previousPing.add(new TableOfContentsDatagram(previousPing.getInstant(),
                    emittedInstants));
        }

        // Returns the held ping and holds the new one; after input ends the last ping is returned
        // once, then null.
        toReturn = previousPing;
        previousPing = ping;
        return toReturn;
    }

    private void processPing(Ping ping) {
        List<Beam> beams = detectBeams(ping);
        // Matching is skipped anyway on the first ping because referencePing is still null.
        if (transform == null) {
            transform = new IdentityFallbackPingTransform(ping);
        }
        BeamContext context = new BeamContext(this, ping);
        List<TimedSampleMap> newClusters = new ArrayList<>();
        for (Beam beam : beams) {
            if (isDetectable(beam)) {
                TRS transform = new TransformSolver(context, beamModel).solve(ping);
                SensorOffsetDatagram offset =
                        new SensorOffsetDatagram(ping.getInstant(), beam.center(),
                                beam.spread(), beam.volume(), transform.toMatrix4());
                ping.add(offset);
                // Several beams of one ping may pick the same track; since entries are keyed by
                // instant, the later offset replaces the earlier one.
                TimedSampleMap assignedCluster = findMatchingCluster(ping, beam);
                if (assignedCluster != null) {
                    assignedCluster.add(offset);
                }
                else {
                    // New tracks wait in a separate list so the flush below cannot close them and
                    // later beams of this ping cannot match them.
                    assignedCluster = new TimedSampleMap();
                    assignedCluster.add(offset);
                    newClusters.add(assignedCluster);
                }
            }
        }
        // Tracks whose latest offset is not from this ping got no beam now and are closed onto the
        // held ping.
        if (previousPing != null) {
            flushClusters(previousPing, ping.getInstant());
        }
        // The reference moves to this ping only after matching, so the next ping is compared in
        // this ping's frame.
        updateReferencePing(ping);
        clusters.addAll(newClusters);
    }

    private @Nullable TimedSampleMap findMatchingCluster(Ping ping, Beam beam) {
        // With no reference yet, every beam starts its own track.
        if (referencePing == null || transform == null) {
            return null;
        }
        // Mapping both the centre and centre plus spread gives the beam's extent as a vector in
        // the transformed frame.
        Vec3 pointAlongBeam =  beam.center().plus(beam.spread());
        TRS transform = this.transform.getTransform(ping);
        Vec3 center = transform.transformPoint(beam.center());
        Vec3 direction = transform.transformPoint(
                pointAlongBeam).minus(center);

        TimedSampleMap bestMatch = null;
        double min = Double.MAX_VALUE;
        TRS referenceTransform = this.transform.getTransform(referencePing);
        for (TimedSampleMap cluster : clusters) {
            SensorOffsetDatagram latest = cluster.getLatest();
            Vec3 c = referenceTransform.transformPoint(latest.getTranslation());
            Vec3 d = referenceTransform.transformPoint(
                    latest.getTranslation().plus(latest.getRotation())).minus(c);

            // Distance per axis relative to the summed extents; below 1 on every axis means overlap
            Vec3 b = center.minus(c);
            // Example: an x offset of 2 with extents 1.5 and 1.0 gives 0.8, inside. An axis where
            // both extents are 0 yields NaN or infinity, which fails the test, so that pair never
            // matches.
            double match =
                    Math.abs(b.x()) / (Math.abs(d.x()) + Math.abs(direction.x()));
            double match2 =
                    Math.abs(b.y()) / (Math.abs(d.y()) + Math.abs(direction.y()));
            double match3 =
                    Math.abs(b.z()) / (Math.abs(d.z()) + Math.abs(direction.z()));
            if (match < 1 && match2 < 1 && match3 < 1) {
                // Among overlapping tracks the smallest sum of squared ratios wins; on a tie the
                // earlier track is kept.
                double dist =
                        Math.pow(match, 2) + Math.pow(match2, 2) + Math.pow(match3, 2);
                if (dist < min) {
                    min = dist;
                    bestMatch = cluster;
                }
            }
        }
        return bestMatch;
    }

    private boolean isDetectable(Beam beam) {
        if (beam.volume() == 0) {
            return false;
        }
        // Example: spread (1, 2, 3) averages 2, giving an expected count of about 33.5, so a
        // volume of 50 has a density of about 1.49.
        double avgVariance = (
                beam.spread().x() + beam.spread().y() + beam.spread().z()) / 3.0f;
        // Volume of a sphere with the mean spread as radius
        double expectedSampleCount = 4.0 / 3.0 * Math.PI * Math.pow(avgVariance, 3);
        // Both tests are strict, so a volume equal to minVolume is rejected; with all spread
        // components 0 the density is infinite and only the volume test decides.
        return beam.volume() > config.minVolume.getFloatValue()
                && beam.volume() / expectedSampleCount
                > config.minDensity.getFloatValue();
    }

    private List<Beam> detectBeams(Ping ping) {
        int channelCount = ping.getRawFileConfiguration().getTransducerCount();
        int maxIndex = DataUtils.getMaxIndex(ping);
        // The edge margin trims the top of the j range, which runs to pingCount() minus the
        // margin.
        int halfPing = config.edgeMargin.getIntValue();
        float minSv = config.svThreshold.getFloatValue();

        BeamMaskMap objectMasks = new BeamMaskMap(ping);
        int obscuredCount = 0;

        for (int i = 0; i < promusData.getBeamsPerPing(); i++) {
            for (int j = 0; j < promusData.pingCount() - halfPing; j++) {
                PowerData data = ping.getPowerData(promusData.indexOf(i, j));
                if(data != null) {
                    int minSvYIndex = data.rangeToContainingSampleIndex(
                            config.minRange.getFloatValue());
                    int maxSvYIndex = data.rangeToContainingSampleIndex(
                            config.maxRange.getFloatValue());
                    // Clamping keeps the window inside the stored samples, so a range beyond the
                    // data only shortens the scan.
                    int fromBin = Math.max(0, minSvYIndex);
                    int toBin = Math.min(data.getLogSv().length, maxSvYIndex);
                    int offset = data.getOffset();

                    for (int k = fromBin; k < toBin; k++) {
                        if (data.getLogSv()[k] >= minSv) {
                            Vec3 position = geometry.samplePosition(data, k + offset);
                            // Both depth bounds are exclusive and use the magnitude of z, so the
                            // sign of z does not matter.
                            if (Math.abs(
                                    position.z()) < config.maxDepth.getFloatValue()
                                    && Math.abs(position.z())
                                    > config.minDepth.getFloatValue()) {
                                objectMasks.maskAt(i, j).add(k);
                                obscuredCount++;
                            }
                        }
                    }

                }
            }
        }
        // Returning here also keeps the random seeding from drawing from an empty mask set.
        if (obscuredCount == 0) {
            return List.of();
        }
        boolean tempMasked = true;
        // Holds 1 plus the index of the beam each sample was last assigned to; 0 means never
        // assigned, so the first round always reports a change.
        int[][] beamIndices = new int[channelCount][maxIndex];
        List<Beam> beams =
                createBeams(ping, objectMasks, config.clusterCount.getIntValue());
        int i = 0;
        // Reassign samples to their nearest beam until nothing changes, at most 10 rounds
        while (tempMasked) {
            // Samples are reassigned from scratch each round, so reset clears what the previous
            // round added.
            for (Beam beam : beams) {
                beam.reset();
            }
            tempMasked = false;
            for (int j = 1; j <= promusData.pointCount(); j++) {
                BeamMask mask = objectMasks.channelMask(j);
                if (!mask.getCompactBeamMask().isEmpty()) {
                    PowerData data = ping.getPowerData(j);
                    if(data != null) {
                        int offset = data.getOffset();
                        for (IntRange interval : mask.getCompactBeamMask()) {
                            for (int k = interval.begin(); k < interval.end(); k++) {
                                tempMasked |= assignSample(beamIndices, beams, j, data,
                                        k, geometry.samplePosition(data, k + offset));
                            }
                        }
                    }
                }
            }
            // A beam that drew no samples is reseeded at a random sample and forces another round;
            // the others call update() with the samples just added.
            for (int j = 0; j < beams.size(); j++) {
                if (beams.get(j).volume() == 0) {
                    beams.set(j, new Beam(randomSamplePosition(ping, objectMasks)));
                    tempMasked = true;
                }
                else {
                    beams.get(j).update();
                }
            }
            i++;
            if (i >= 10) {
                break;
            }
        }
        return beams;
    }

    private Vec3 randomSamplePosition(Ping ping, BeamMaskMap beams) {
        Map<Integer, BeamMask> map = beams.asMap();
        List<Integer> available = new ArrayList<>();
        // Candidates are channels that have power data and an entry in the mask map.
        ping.getNonNullChannelDatas().forEach(d -> available.add(d.getChannel()));
        available.retainAll(map.keySet());
        int random = available.get(this.random.nextInt(available.size()));
        // Intervals are stored as begin/end pairs; an interval is picked first and then a sample
        // in its half-open range, so short intervals weigh as much as long ones.
        int[] indices = map.get(random).getCompactBeamMask().getIndexes();
        int intervalCount = indices.length / 2;
        int which = this.random.nextInt(intervalCount);
        IntRange interval =
                new IntRange(indices[which * 2], indices[which * 2 + 1]);
        int sample = this.random.nextInt(interval.begin(), interval.end());
        PowerData data = ping.getPowerData(random);
        if(data == null) {
            // The zero vector stands in when the chosen channel has no power data.
            return Vec3.ZERO;
        }
        return geometry.samplePosition(data, sample + data.getOffset());
    }

    private void flushClusters(Ping ping, Instant nextPing) {
        Iterator<TimedSampleMap> iter = clusters.iterator();
        while (iter.hasNext()) {
            TimedSampleMap cluster = iter.next();
            // Any track not extended at the given instant is closed: emitted as a transform
            // history stamped with the held ping's instant if it has at least minTrackLength
            // offsets, and removed either way.
            if (!cluster.getLatest().getInstant().equals(nextPing)) {
                if (cluster.size() >= config.minTrackLength.getIntValue()) {
                    ping.add(cluster.viewAt(ping.getInstant()));
                    emittedInstants.add(ping.getInstant());
                }
                iter.remove();
            }
        }
        // Checked only when assertions are enabled.
        assert clusters.size() <= config.clusterCount.getIntValue();

    }

    private void updateReferencePing(Ping ping) {
        referencePing = ping;
        // Rebuilt on each ping, so the next ping's beams are mapped relative to this one.
        transform = new ReferenceTransform(this, ping);
        OptionalDouble heading = DataUtils.getHeadingFromNmea(ping);
        if (heading.isPresent()) {
            this.heading = heading.getAsDouble();
        }
    }

    private static int nearestBeamIndex(List<Beam> beams, Vec3 position) {
        Vec3[] distances = new Vec3[beams.size()];
        for (int i = 0; i < beams.size(); i++) {
            distances[i] = beams.get(i).offsetTo(position);
        }
        return nearestIndex(distances);
    }

    private boolean assignSample(int[][] beamIndices, List<Beam> beams, int index,
                                 PowerData data, int k, Vec3 position) {
        int nearestIndex = nearestBeamIndex(beams, position);
        double sampleVolume = sampleVolume(data, k);
        beams.get(nearestIndex).addSample(position, (float) sampleVolume);
        // Optionally overwrite the Sv value so each beam shows up with its own level
        if (config.markClusters.getBooleanValue()) {
            // Example: beam 0 gets -20 and beam 2 gets -28; writing the array back puts these
            // values into the output ping.
            data.getLogSv()[k] = -20 - 4 * nearestIndex;
            data.setLogSv(data.getLogSv());
        }
        // Channels are numbered from 1, hence row index - 1; the result tells the caller whether
        // this sample changed beam.
        if (beamIndices[index - 1][k] != nearestIndex + 1) {
            beamIndices[index - 1][k] = nearestIndex + 1;
            return true;
        }
        return false;
    }

    private static int nearestIndex(Vec3[] vectors) {
        // Returns -1 for an empty array; on equal lengths the first index wins because the test is
        // strict.
        int nearestIndex = -1;
        double nearestDistance = Double.MAX_VALUE;
        for (int i = 0; i < vectors.length; i++) {
            if (vectors[i].length() < nearestDistance) {
                nearestDistance = vectors[i].length();
                nearestIndex = i;
            }
        }
        return nearestIndex;
    }

    // Cross-section of a 1.5 degree cone at the sample's range times the sample length
    private static double sampleVolume(PowerData data, int k) {
        // Example: at a range of 100 the radius is about 2.62 and the cross-section about 21.5, so
        // a sample distance of 0.1 gives about 2.15.
        double stripeRadius =
                data.getSampleRange(k) * Math.tan(Math.toRadians(1.5));
        return data.getSampleDistance() * (Math.PI * stripeRadius * stripeRadius);
    }

    private List<Beam> createBeams(Ping ping, BeamMaskMap map, int count) {
        List<Beam> beams = new ArrayList<>(count);
        // Seeds are drawn independently, so two beams may start at the same sample.
        for (int i = 0; i < count; i++) {
            beams.add(new Beam(randomSamplePosition(ping, map)));
        }
        return beams;
    }
}
