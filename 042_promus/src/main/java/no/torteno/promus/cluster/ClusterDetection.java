/*
 * Finds clusters of strong echo samples in each ping and follows them from ping to ping. Samples
 * above the Sv threshold that lie inside the range and depth window are masked, then grouped by a
 * k-means loop weighted by sample volume. Clusters that are large and dense enough become poses
 * added to the ping. Each pose is matched to an open track by comparing boxes after both are moved
 * into a common frame rotated by heading. Tracks that the current ping does not extend are closed
 * and, if long enough, written as a series into the ping held back for emission; the last ping
 * also gets the list of emission times.
 */
package no.torteno.promus.cluster;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.OptionalDouble;
import java.util.Random;

import no.torteno.korona.computation.ComputationException;
import no.torteno.korona.computation.SimplePingModule;
import no.torteno.korona.data.ping.Ping;
import no.torteno.korona.data.ping.acoustic.echogram.ChannelData;
import no.torteno.korona.data.util.PingUtils;
import no.torteno.korona.data.util.transform.PingTransform;
import no.torteno.korona.util.mask.ChannelMask;
import no.torteno.promus.config.PromusTransducerConfig;
import no.torteno.promus.config.PromusTransducerSetup;
import no.torteno.promus.echo.EchoConfiguration;
import no.torteno.promus.echo.IndexListRecord;
import no.torteno.promus.echo.Pose;
import no.torteno.promus.ping.BeamVertexCache;
import no.torteno.promus.ping.PingMaskSet;
import no.torteno.promus.ping.SensorTransform;
import no.torteno.promus.ping.TransformChain;
import no.torteno.tools.math.geometry.Transform;
import no.torteno.tools.math.geometry.Vector3;
import no.torteno.tools.param.BooleanParameter;
import no.torteno.tools.param.Validators;
import no.torteno.tools.param.FloatValueParameter;
import no.torteno.tools.param.IntParameter;
import no.torteno.tools.param.ParameterName;
import no.torteno.tools.param.Unit;
import no.torteno.tools.range.Span;
import no.torteno.tools.xml.XmlFiles;

import lombok.SneakyThrows;

public class ClusterDetection extends SimplePingModule {
    public final IntParameter clusterCount = new IntParameter(
        new ParameterName("NumberOfClusters"),
        2,
        Unit.COUNT,
        "Number of clusters");

    public final FloatValueParameter minSv = new FloatValueParameter(
        new ParameterName("MinSv"),
        -45,
        Unit.DECIBELS,
        "Minimum sv for clustering");

    /**
     * Compared with the absolute z of each sample vertex, with strict bounds: a sample is kept
     * only when minDepth < |z| < maxDepth.
     */
    public final FloatValueParameter maxDepth = new FloatValueParameter(
        new ParameterName("MaxDepth"),
        300,
        Unit.METRES,
        "Max depth for school detection");

    public final FloatValueParameter minDepth = new FloatValueParameter(
        new ParameterName("MinDepth"),
        0,
        Unit.METRES,
        "Min depth for school detection");

    /**
     * Subtracted from the datagram's row count, so the fans with the highest row indices are
     * skipped; with 8 rows and the default 2, fans 0 to 5 are scanned.
     */
    public final IntParameter ignoreFans = new IntParameter(
        new ParameterName("IgnoreFans"),
        2,
        Unit.COUNT,
        "Ignore n upper fans for clustering");

    /**
     * Converted per beam to a sample index and clipped to the beam's sample array; minSample
     * likewise gives the first index scanned.
     */
    public final FloatValueParameter maxSample = new FloatValueParameter(
        new ParameterName("MaxSample"),
        10000,
        Unit.METRES,
        "Max sample range for clustering",
        Validators.atLeast(0f));

    public final FloatValueParameter minSample = new FloatValueParameter(
        new ParameterName("MinSample"),
        20,
        Unit.METRES,
        "Min sample range for clustering",
        Validators.atLeast(0f));

    /**
     * When set, assignSample overwrites each assigned sample's dB value in the ping with a marker
     * value for its cluster.
     */
    public final BooleanParameter colorClusters = new BooleanParameter(
        new ParameterName("ColorClusters"),
        false,
        "Color samples assigned to clusters (for debug)");

    /**
     * Compared with a cluster's weight, which is the sum of its samples' volumes from
     * computeVolume, not a count of samples.
     */
    public final FloatValueParameter minVolume = new FloatValueParameter(
        new ParameterName("MinVolume"),
        50000,
        Unit.CUBIC_METRES,
        "Min volume of cluster");

    public final FloatValueParameter clusterSphereRatio = new FloatValueParameter(
        new ParameterName("ClusterSphereRatio"),
        0.5f,
        Unit.NONE,
        "Required volume of cluster divided by volume of sphere with radius = avg(stddev of cluster)");

    /**
     * Tracks with fewer poses than this are dropped without output when they close.
     */
    public final IntParameter minTimeSeriesLength = new IntParameter(
        new ParameterName("MinTimeSeriesLength"),
        1,
        Unit.COUNT,
        "Min time series length of spatially matching clusters",
        Validators.atLeast(1));

    /**
     * Time stamps of the pings that received a series, one entry per series, so a ping appears
     * once for each series attached to it; flushed into an IndexListRecord on the last ping.
     */
    private List<Long> emittedIds = new ArrayList<>();
    /**
     * Open tracks; after closeClusters each of them was extended by the frame just processed.
     */
    private final List<PointTrack> activeClusters = new ArrayList<>();


    /**
     * Last average heading reported by a ping; kept unchanged when a ping reports none, and read
     * by the rotation transforms each time they compute a rotation.
     */
    private double referenceValue;

    private EchoConfiguration datagram;
    private BeamVertexCache vertexCache;
    /**
     * Frame and transform of the previously processed frame; findMatchingCluster needs both to
     * place older track poses in the same frame as the new clusters.
     */
    private Ping previousHeader;
    /**
     * Ping that has been processed but not yet emitted; series from closed tracks are attached to
     * it.
     */
    private Ping currentHeader;
    private PingTransform previousTransform;
    /**
     * Sensor offset and orientation from the transducer file, chained after the heading rotation
     * for each pose.
     */
    private SensorTransform transformSource;

    /**
     * Declares the transducer info file that prepare reads.
     */
    public List<ParameterName> getRequiredFiles() {
        return Collections.singletonList(PromusTransducerSetup.transducerInfo);
    }

    @SneakyThrows
    protected Ping prepare(Ping item) {
        Path transducerPath = getModuleContainer().getInputFile(PromusTransducerSetup.transducerInfo);
        PromusTransducerConfig transducerConfig = new PromusTransducerConfig();
        transducerConfig.fromElement(XmlFiles.read(transducerPath).getRootElement());
        transformSource = new SensorTransform(
            new Vector3(0, 0, transducerConfig.verticalOffset.getValue()),
            transducerConfig.orientation.getValue());
        return item;
    }

    public double getReferenceValue() {
        return referenceValue;
    }

    /**
     * Clusters the frame's samples and turns valid clusters into poses added to the frame. Each
     * pose extends a matching track or starts a new one. Tracks not extended are then closed, and
     * this frame becomes the reference for the next.
     */
    private void processFrame(Ping frame) {
        List<RunningStats> clusters = assignSamples(frame);
        // The first frame has no earlier transform, so it serves as its own reference.
        if (previousTransform == null) {
            previousTransform = new PingTransform(frame);
        }
        // Created before updateReference runs, so its rotation uses the heading stored from the
        // previous frame.
        ClusterRotationA rotation = new ClusterRotationA(this, frame);

        // Kept apart so that later clusters of this same frame are matched only against tracks
        // from earlier frames.
        List<PointTrack> futureClusters = new ArrayList<>();
        for (RunningStats cluster : clusters) {
            if (isValidCluster(cluster)) {
                Transform bsTransform = new TransformChain(rotation, transformSource)
                    .computeSourceTransform(frame);
                Pose pose = new Pose(frame.getTimeMillis(),
                    cluster.getCentroid(),
                    cluster.getStdDev(),
                    cluster.getWeight(),
                    bsTransform.getRotation());
                frame.add(pose);

                // A result of -1 means no track overlaps, and the pose then seeds a new track.
                int matchingCluster = findMatchingCluster(frame, cluster);
                if (matchingCluster != -1) {
                    activeClusters.get(matchingCluster)
                        .addPoint(pose);
                } else {
                    PointTrack newCluster = new PointTrack();
                    newCluster.addPoint(pose);
                    futureClusters.add(newCluster);
                }
            }
        }
        // Series from tracks not extended by this frame go to currentHeader, the ping not yet
        // emitted.
        closeClusters(currentHeader, frame.getTimeMillis());
        // Must come after matching, which still needs the previous frame and its transform.
        updateReference(frame);
        activeClusters.addAll(futureClusters);
    }

    // Picks the track whose latest pose overlaps the cluster on every axis, scaled by the combined half extents
    private int findMatchingCluster(Ping frame, RunningStats cluster) {
        // The cluster box is its centroid plus one standard deviation on each axis, mapped through
        // the transform for this frame; the transformed extent can have negative components, hence
        // the abs below.
        Vector3 edge = cluster.getCentroid().add(cluster.getStdDev());
        Transform destToBs = previousTransform.getTransform(frame);
        Vector3 center = destToBs.transformPoint(cluster.getCentroid());
        Vector3 halfBox = destToBs.transformPoint(edge).subtract(center);

        double best = Double.MAX_VALUE;
        int bestIndex = -1;

        // With no earlier frame there is nothing to match against, so every cluster starts a new
        // track.
        if (previousHeader == null) {
            return bestIndex;
        }

        Transform srcToBs = previousTransform.getTransform(previousHeader);

        for (int i = 0; i < activeClusters.size(); i++) {
            Pose pose = activeClusters.get(i).getLatest();
            Vector3 otherCenter = srcToBs.transformPoint(pose.getPosition());
            Vector3 otherEdge = pose.getPosition().add(pose.getDirection());
            Vector3 otherHalfBox = srcToBs.transformPoint(otherEdge).subtract(otherCenter);

            Vector3 d = center.subtract(otherCenter);
            // Per-axis distance divided by the summed half extents. For example, d.x = 3 with half
            // extents 2 and 2 gives 0.75 and passes, while d.x = 5 gives 1.25 and rejects the
            // track. Among tracks passing on all three axes the smallest norm of (x, y, z) wins,
            // and on ties the first index is kept.
            double x = Math.abs(d.x) / (Math.abs(otherHalfBox.x) + Math.abs(halfBox.x));
            double y = Math.abs(d.y) / (Math.abs(otherHalfBox.y) + Math.abs(halfBox.y));
            double z = Math.abs(d.z) / (Math.abs(otherHalfBox.z) + Math.abs(halfBox.z));
            if (x < 1 && y < 1 && z < 1) {
                double dist = Math.sqrt(Math.pow(x, 2) + Math.pow(y, 2) + Math.pow(z, 2));
                if (dist < best) {
                    best = dist;
                    bestIndex = i;
                }
            }
        }
        return bestIndex;
    }

    /**
     * Rejects empty clusters, clusters whose total sample volume is at most minVolume, and
     * clusters whose volume is at most clusterSphereRatio times a sphere with radius equal to the
     * mean of the three standard deviations. For example, std dev (10, 10, 10) gives a sphere of
     * about 4189; a weight of 60000 passes with a ratio of about 14.3. With std dev 40 the sphere
     * is about 268083, and the same weight fails with a ratio of about 0.22.
     */
    private boolean isValidCluster(RunningStats cluster) {
        if (cluster.getWeight() == 0) {
            return false;
        }

        float avgStdDev =
            (cluster.getStdDev().x + cluster.getStdDev().y + cluster.getStdDev().z) / 3;
        double clusterVolume = 4.0 / 3 * Math.PI * Math.pow(avgStdDev, 3);

        return cluster.getWeight() > minVolume.getValue()
               && cluster.getWeight() / clusterVolume > clusterSphereRatio.getValue();
    }

    /**
     * Returns an empty list when no sample qualifies. Otherwise it returns clusterCount clusters;
     * one re-seeded in the final round has zero weight, and isValidCluster rejects it.
     */
    private List<RunningStats> assignSamples(Ping header) {
        int numChannels = header.getLayout()
            .getChannels();
        int maxSamples = PingUtils.getMaxSampleCount(header);
        int ignoredFans = ignoreFans.getInt();
        double minVal = minSv.getValue();

        PingMaskSet maskSet = new PingMaskSet(header);

        // Mask the samples above the Sv threshold that lie within the sample range and depth limits
        int acceptedSamples = 0;
        for (int sector = 0; sector < datagram.getSectorSize(); sector++) {
            for (int fan = 0; fan < datagram.getRowCount() - ignoredFans; fan++) {
                ChannelData beam = header.getChannel(
                    datagram.toIndex(sector, fan));
                if (beam == null) {
                    continue;
                }
                // Maps the sample range to index bounds clipped to the beam's array. These indices
                // are relative to the beam, while the vertex cache takes absolute ones, hence the
                // added first sample index.
                int min = beam.getSampleIndex(minSample.getValue());
                int max = beam.getSampleIndex(maxSample.getValue());
                int from = Math.max(0, min);
                int to = Math.min(beam.getSamples().length, max);
                int sampleNo = beam.getFirstSampleIndex();
                for (int sam = from; sam < to; sam++) {
                    if (beam.getDecibelValues()[sam] >= minVal) {
                        Vector3 vertex = vertexCache.vertexFor(beam, sam + sampleNo);
                        if (Math.abs(vertex.z) < maxDepth.getValue()
                            && Math.abs(vertex.z) > minDepth.getValue()) {
                            maskSet.getChannel(sector, fan)
                                .add(sam);
                            acceptedSamples++;
                        }
                    }
                }
            }
        }

        if (acceptedSamples == 0) {
            return Collections.emptyList();
        }

        // k-means iteration over the masked samples, at most 10 rounds
        boolean clusterChanged = true;
        // Holds the cluster index + 1 for each channel and sample, so 0 means not yet assigned; a
        // change in any entry forces another round.
        int[][] clusterAssignment = new int[numChannels][maxSamples];
        List<RunningStats> clusters = createClusters(header, maskSet, clusterCount.getInt());
        int iteration = 0;
        while (clusterChanged) {
            // Sums restart each round but centroids stay, so this round's samples are measured
            // from the centroids the last finish produced.
            for (RunningStats cluster : clusters) {
                cluster.reset();
            }

            clusterChanged = false;
            // Walks channel numbers from 1 up to datagram.getSampleCount(), skipping channels with
            // no masked range or with no data in this ping.
            for (int channelNo = 1; channelNo <= datagram.getSampleCount(); channelNo++) {
                ChannelMask channel = maskSet.findChannel(channelNo);
                if (channel.getRanges()
                    .isEmpty()) {
                    continue;
                }
                ChannelData beam = header.getChannel(channelNo);
                if (beam == null) {
                    continue;
                }
                int sampleNumber = beam.getFirstSampleIndex();
                for (Span<Integer> range : channel.getRanges()) {
                    for (int idx = range.lower; idx < range.upper; idx++) {
                        Vector3 vertex = vertexCache.vertexFor(beam, idx + sampleNumber);
                        clusterChanged |= assignSample(clusterAssignment, clusters, channelNo, beam,
                            idx, vertex);
                    }
                }
            }

            // A cluster that attracted no sample is re-seeded at a random masked sample and forces
            // another round; the others move to their weighted mean.
            for (int i = 0; i < clusters.size(); i++) {
                if (clusters.get(i)
                    .getWeight() == 0) {
                    clusters.set(i, new RunningStats(pickRandomSample(header, maskSet)));
                    clusterChanged = true;
                } else {
                    clusters.get(i)
                        .finish();
                }
            }

            iteration++;
            // Caps the loop at 10 rounds, whether or not the assignments have settled.
            if (iteration >= 10) {
                break;
            }
        }
        return clusters;
    }

    /**
     * Picks one channel uniformly from those with data in the frame and a mask entry, then one of
     * its ranges, then an index inside that range, and returns that sample's vertex. The ranges
     * come as a flat array of lower/upper pairs, so pair k sits at 2k and 2k+1; for example, [4,
     * 9, 20, 22] holds two ranges, and pair 1 yields index 20 or 21. It is only called after at
     * least one sample was masked.
     */
    private Vector3 pickRandomSample(Ping frame, PingMaskSet maskSet) {
        Random random = new Random();
        Map<Integer, ChannelMask> allChannels = maskSet.activeChannels();
        List<Integer> activeChannels = new ArrayList<>();
        frame.getRecords()
            .forEach((ChannelData chan) -> activeChannels.add(chan.getChannel()));
        activeChannels.retainAll(allChannels.keySet());

        int channelNo = activeChannels.get(random.nextInt(activeChannels.size()));
        int[] array = allChannels.get(channelNo)
            .getRanges()
            .toArray();
        int rangeStart = random.nextInt(array.length / 2);
        Span<Integer> range = new Span<>(
            array[rangeStart * 2], array[rangeStart * 2 + 1]);
        int idx = range.lower + random.nextInt(range.upper - range.lower);
        ChannelData beam = frame.getChannel(channelNo);
        if (beam == null) {
            return Vector3.ORIGIN;
        }
        return vertexCache.vertexFor(beam, idx + beam.getFirstSampleIndex());
    }

    /**
     * Closes each track whose latest pose's object id differs from frameId, meaning this frame did
     * not extend it. Tracks with at least minTimeSeriesLength poses become a series added to
     * firstFrame, and its time is recorded in emittedIds. Every closed track is removed, whether
     * emitted or not.
     */
    private void closeClusters(Ping firstFrame, long frameId) {
        Iterator<PointTrack> iterator = activeClusters.iterator();
        while (iterator.hasNext()) {
            PointTrack cluster = iterator.next();
            if (cluster.getLatest()
                .getObjectId() != frameId) {
                if (cluster.getCount() >= minTimeSeriesLength.getInt()) {
                    firstFrame.add(cluster.createSeries(
                        firstFrame.getTimeMillis()));
                    emittedIds.add(firstFrame.getTimeMillis());
                }
                iterator.remove();
            }
        }
        // The remaining tracks were all extended by this frame, and each cluster extends at most
        // one track.
        assert activeClusters.size() <= clusterCount.getInt();
    }

    /**
     * Makes this frame the reference for matching in the next frame, and stores its average
     * heading if present.
     */
    private void updateReference(Ping frame) {
        previousHeader = frame;
        previousTransform = new ClusterRotationB(this, frame);

        OptionalDouble avgAlongRefs = PingUtils.getAverageHeading(frame);
        if (avgAlongRefs.isPresent()) {
            referenceValue = avgAlongRefs.getAsDouble();
        }
    }

    /**
     * Nearest by the length of the offset from each centroid to dest.
     */
    private static int nearestClusterIndex(List<RunningStats> clusters, Vector3 dest) {
        Vector3[] vectors = new Vector3[clusters.size()];
        for (int i = 0; i < clusters.size(); i++) {
            RunningStats cluster = clusters.get(i);
            vectors[i] = cluster.offsetFrom(dest);
        }
        return nearestIndex(vectors);
    }

    /**
     * Adds the sample to its nearest cluster, weighted by its volume, and records the assignment.
     * Returns true when the sample's cluster differs from the one recorded in the previous round.
     */
    private boolean assignSample(int[][] assignedCluster, List<RunningStats> clusters,
        int channelNo, ChannelData beam, int idx, Vector3 vertex) {
        int nearest = nearestClusterIndex(clusters, vertex);
        double volume = computeVolume(beam, idx);
        clusters.get(nearest)
            .addSample(vertex,
                (float) volume);
        if (colorClusters.getValue()) {
            float[] sv = beam.getDecibelValues();
            // The marker is -20 dB for cluster 0, -24 dB for cluster 1, and so on down in steps of
            // 4.
            sv[idx] = -20 - 4 * nearest;
            beam.setSv(sv);
        }
        if (assignedCluster[channelNo - 1][idx] != nearest + 1) {
            assignedCluster[channelNo - 1][idx] = nearest + 1;
            return true;
        }
        return false;
    }

    /**
     * Strict less-than keeps the first of equal lengths; an empty array yields -1.
     */
    private static int nearestIndex(Vector3[] vectors) {
        int result = -1;
        double bestVal = Double.MAX_VALUE;
        for (int j = 0; j < vectors.length; j++) {
            if (vectors[j].length() < bestVal) {
                bestVal = vectors[j].length();
                result = j;
            }
        }
        return result;
    }

    // Sample volume: beam cross-section at the sample's range (1.5 degree half-angle) times sample length
    private static double computeVolume(ChannelData beam, int idx) {
        // For example, at a range of 100 m, tan of 1.5 degrees is about 0.0262, giving a radius of
        // about 2.62 m and a cross-section of about 21.5 m²; with 0.1 m between samples that is
        // about 2.15 m³.
        double radius = beam.getRangeAt(idx) * Math.tan(Math.toRadians(1.5));
        return beam.getSampleDistance() * (Math.PI * radius * radius);
    }

    /**
     * Loads the transducer setup from the first ping without taking it from the input. It then
     * requires an EchoConfiguration from the setup, failing with ComputationException when there
     * is none, and takes its vertex cache.
     */
    @Override
    protected void start() {
        prepare(peekPing());
        datagram = getDataContext().getSetup().getComponent(EchoConfiguration.class);
        if (datagram == null) {
            throw new ComputationException(this, "No CON1 datagram");
        }
        vertexCache = datagram.getVertexCache();
    }

    private List<RunningStats> createClusters(Ping frame, PingMaskSet maskSet, int numberOfClusters) {
        List<RunningStats> clusters = new ArrayList<>(numberOfClusters);
        for (int i = 0; i < numberOfClusters; i++) {
            clusters.add(new RunningStats(pickRandomSample(frame, maskSet)));
        }
        return clusters;
    }

    /**
     * Drops per-run state, including open tracks and ids not yet written, so the next start
     * reloads the configuration.
     */
    @Override
    protected void reset() {
        super.reset();

        datagram = null;
        previousHeader = null;
        currentHeader = null;
        emittedIds = new ArrayList<>();
        activeClusters.clear();
        vertexCache = null;
    }

    /**
     * Pings are emitted one step late: the first call processes the first two pings and emits the
     * first, and later calls process one ping and emit the one before it. This lets closeClusters
     * attach series to currentHeader before that ping goes out.
     */
    @Override
    protected void processNext() {
        Ping nextFrame = nextPing();
        if (nextFrame != null) {
            if (currentHeader == null) {
                currentHeader = nextFrame;
                processFrame(currentHeader);
                nextFrame = nextPing();
                if (nextFrame != null) {
                    processFrame(nextFrame);
                }
            } else {
                processFrame(nextFrame);
            }
        }

        // At the end of input every remaining track that is long enough is written to the last
        // ping. An IndexListRecord of all emission times gathered since the previous flush
        // follows.
        if (nextFrame == null && currentHeader != null) {
            for (PointTrack cluster : activeClusters) {
                if (cluster.getCount() >= minTimeSeriesLength.getInt()) {
                    currentHeader.add(cluster.createSeries(currentHeader.getTimeMillis()));
                    emittedIds.add(currentHeader.getTimeMillis());
                }
            }
            activeClusters.clear();
            currentHeader.add(new IndexListRecord(currentHeader.getTimeMillis(), emittedIds));
            emittedIds = new ArrayList<>();
        }

        emitPing(currentHeader);

        // The ping just processed becomes the held one; this is null once input is exhausted.
        currentHeader = nextFrame;
    }
}
