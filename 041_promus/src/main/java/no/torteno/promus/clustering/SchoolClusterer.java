/*
 * Clusters strong echo samples of each sector frame in 3D, keeps large compact clusters and
 * follows them from frame to frame as series. nextFrame processes one frame ahead of the frame it
 * returns, so records of series that end are attached to the held-back frame before it leaves. For
 * each frame, processFrame runs a seeded k-means over masked samples, filters the clusters by
 * volume and sphere ratio, and attaches an ScdRecord for each kept cluster. It then matches each
 * kept cluster to an active series by overlapping extents and makes the frame the new reference
 * for heading and transforms. When input ends, a ClusterSummary listing the emitting frame ids
 * goes on the last frame.
 */
package no.torteno.promus.clustering;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.OptionalDouble;
import java.util.Random;

import no.torteno.korona.computation.ComputationContext;
import no.torteno.korona.computation.ComputationRunner;
import no.torteno.korona.data.model.DataFrame;
import no.torteno.korona.data.model.DataHeader;
import no.torteno.korona.data.model.DataSourceInfo;
import no.torteno.korona.data.model.acoustic.beam.Ping;
import no.torteno.korona.data.util.FrameUtils;
import no.torteno.korona.util.mask.ChannelMask;
import no.torteno.korona.util.transform.FrameTransformProvider;
import no.torteno.korona.util.transform.TransformProvider;
import no.torteno.promus.config.PromusTransducerConfig;
import no.torteno.promus.config.PromusTransducerSetup;
import no.torteno.promus.sector.ClusterSummary;
import no.torteno.promus.sector.PromusSectorConfig;
import no.torteno.promus.sector.ScdRecord;
import no.torteno.promus.ping.ClusterAssigner;
import no.torteno.promus.ping.GeometryCache;
import no.torteno.promus.ping.PingMask;
import no.torteno.promus.ping.ViewTransform;
import no.torteno.tools.interval.Interval;
import no.torteno.tools.math.geometry.Transform;
import no.torteno.tools.math.geometry.Vector3;
import no.torteno.tools.xml.XmlFiles;

import org.jetbrains.annotations.Nullable;

final class SchoolClusterer extends ComputationRunner {

    private final SchoolClusterComputation parameters;
    private final PromusSectorConfig dataset;

    private final GeometryCache dataAccessor;
    private final ViewTransform sampleBounds;

    /**
     * Seeded from the data start time, so the same input gives the same seed sequence and the same
     * initial cluster centers.
     */
    private final Random random;

    /**
     * Holds the id of the frame that received each emitted series record, one entry per series, so
     * an id repeats when several series finish together. The list is passed to the ClusterSummary
     * at the end of input.
     */
    private final List<Long> sampleIds = new ArrayList<>();
    /**
     * Holds the active series. A series stays while new frames add records to it and is removed by
     * emitFinishedClusters as soon as a frame adds none.
     */
    private final List<ClusterSamples> clusters = new ArrayList<>();

    /**
     * Last heading seen, read by both frame providers. It is 0.0 until some frame reports a
     * heading and keeps its old value when a frame has none.
     */
    private double referenceValue;

    /**
     * Null until the first frame has been processed, which makes findNearestCluster report no
     * match for that first frame.
     */
    @Nullable
    private DataFrame previousFrame;

    /**
     * Starts as a FrameTransformProvider for the first frame and is replaced by a
     * SecondaryFrameProvider after every frame.
     */
    @Nullable
    private TransformProvider frameTransform;

    /**
     * The frame held back by nextFrame. It receives the records of series that finish while the
     * next frame is processed.
     */
    @Nullable
    private DataFrame currentFrame;

    SchoolClusterer(
            SchoolClusterComputation parameters,
            ComputationContext context,
            DataSourceInfo info
    ) {
        super(parameters, context, info);
        this.parameters = parameters;
        this.dataset = requireData(PromusSectorConfig.class, "Not PROMUS data");
        this.dataAccessor = dataset.getGeometry();

        var configFile = parameters.getInputPath(PromusTransducerSetup.transducerInfo);
        var config = new PromusTransducerConfig(XmlFiles.load(configFile).getRootElement());
        // Built once from the transducer's vertical offset and orientation, and shared by every
        // ClusterAssigner.
        sampleBounds = new ViewTransform(new Vector3(0, 0, config.verticalOffset.getValue()), config.orientation.getValue());

        DataHeader hInfo = info.getHeader();
        random = new Random(hInfo.getStartTime().getMillis());

    }

    double getReferenceValue() {
        return referenceValue;
    }

    /**
     * The order of steps matters. Matching uses the series and previous frame left by the last
     * call. Emission runs before the new series are added. setReferenceFrame comes last so that
     * previousFrame still points at the prior frame during matching.
     */
    private void processFrame(DataFrame frame) {
        List<ClusterCenter> frameClusters = clusterSamples(frame);

        // findNearestCluster maps the current cluster through frameTransform before it checks for
        // a previous frame, so frameTransform must already exist on the very first frame.
        if (frameTransform == null) {
            frameTransform = new FrameTransformProvider(frame);
        }

        PrimaryFrameProvider srcProvider = new PrimaryFrameProvider(this, frame);

        List<ClusterSamples> newClusters = new ArrayList<>();
        for (ClusterCenter cc : frameClusters) {
            if (isLargeCluster(cc)) {

                Transform clusterToGlobalTransform = new ClusterAssigner(srcProvider, sampleBounds)
                        .createTransform(frame);

                ScdRecord record = new ScdRecord(frame.getId(),
                        cc.getCenter(), cc.getStdDev(), cc.getVolume(),
                        clusterToGlobalTransform.getMatrix());
                frame.attach(record);

                // A result of -1 means no active series overlapped. The cluster then starts its
                // own series, which is held aside until after emission so that later clusters of
                // the same frame cannot match it.
                int matchingClusterIndex = findNearestCluster(frame, cc);
                if (matchingClusterIndex != -1) {
                    clusters.get(matchingClusterIndex).add(record);
                } else {
                    ClusterSamples newCluster = new ClusterSamples();
                    newCluster.add(record);
                    newClusters.add(newCluster);
                }
            }
        }

        // currentFrame is still the held-back frame here. Series whose latest record is not from
        // this frame have ended, and their records are written to that held-back frame.
        emitFinishedClusters(currentFrame, frame.getId());

        setReferenceFrame(frame);
        clusters.addAll(newClusters);
    }

    private int findNearestCluster(DataFrame frame, ClusterCenter cc) {
        int matchingClusterIndex = -1;
        double matchingClusterDistance = Double.MAX_VALUE;

        Vector3 corner = cc.getCenter().add(cc.getStdDev());

        Transform currentTransform = frameTransform.getTransform(frame);
        Vector3 startCur = currentTransform.transformPoint(cc.getCenter());
        Vector3 cornerCur = currentTransform.transformPoint(corner);

        // The extent is the transformed offset from the center to the center plus one standard
        // deviation. It can be negative, so the code below takes its absolute value.
        Vector3 extentCur = cornerCur.subtract(startCur);

        if (previousFrame == null) {
            return matchingClusterIndex;
        }

        // find the nearest of the already existing clusters
        Transform previousTransform = frameTransform.getTransform(previousFrame);

        for (int i = 0; i < clusters.size(); i++) {
            ScdRecord epv = clusters.get(i).getLatest();
            Vector3 uStartPrev = previousTransform.transformPoint(epv.getStartPoint());
            Vector3 cornerPrev = previousTransform.transformPoint(epv.getStartPoint().add(epv.getEndPoint()));

            Vector3 extentPrev = cornerPrev.subtract(uStartPrev);

            // Each axis distance is divided by the sum of both extents. For example, an x distance
            // of 3 with extents 2 and 2 gives uX 0.75, which counts as inside. An axis where both
            // extents are zero yields infinity or NaN, and either fails the test below.
            Vector3 distVec = startCur.subtract(uStartPrev);
            // check if for two clusters, the center falls inside the same bounding box
            double uX = Math.abs(distVec.getX()) /
                    (Math.abs(extentPrev.getX()) + Math.abs(extentCur.getX()));
            double uY = Math.abs(distVec.getY()) /
                    (Math.abs(extentPrev.getY()) + Math.abs(extentCur.getY()));
            double uZ = Math.abs(distVec.getZ()) /
                    (Math.abs(extentPrev.getZ()) + Math.abs(extentCur.getZ()));

            // All three axes must overlap. Among the overlapping series, the smallest Euclidean
            // norm of (uX, uY, uZ) wins, and ties keep the earlier index.
            if (uX < 1.0 && uY < 1.0 && uZ < 1.0) {
                double distance = Math.sqrt(Math.pow(uX, 2) + Math.pow(uY, 2) + Math.pow(uZ, 2));
                if (distance < matchingClusterDistance) {
                    matchingClusterIndex = i;
                    matchingClusterDistance = distance;
                }

            }
        }

        return matchingClusterIndex;
    }

    /**
     * Rejects zero-volume clusters first. Otherwise the cluster must strictly exceed both the
     * absolute volume limit and the volume-to-sphere ratio limit.
     */
    private boolean isLargeCluster(ClusterCenter cc) {
        if (cc.getVolume() == 0) {
            return false;
        }

        // radius as average of stddev in x,y,z
        Vector3 stdDev = cc.getStdDev();
        float avgStddev = (stdDev.getX() + stdDev.getY() + stdDev.getZ()) / 3f;

        double sphereVolume = 4 / 3.0 * Math.PI * Math.pow(avgStddev, 3.0);
        return cc.getVolume() > parameters.minVolume.getValue() &&
                cc.getVolume() / sphereVolume > parameters.clusterSphereRatio.getValue();
    }

    /**
     * Builds a mask of candidate samples, then runs up to ten assignment passes. It returns an
     * empty list when no sample qualifies, so a seed is never drawn from an empty mask.
     */
    private List<ClusterCenter> clusterSamples(DataFrame frame) {
        int minClusterCount = parameters.numberOfClusters.getValue();

        int maxSampleCount = frame.getMetadata().getMaxSampleCount();
        int channelCount = FrameUtils.getChannelCount(frame);
        int ignoreFans = parameters.ignoreFans.getValue();
        float minSv = parameters.minSv.getValue();

        PingMask pingMask = new PingMask(frame);

        int noSamples = 0;

        for (int pingNum = 0; pingNum < dataset.getBeamsPerSector(); pingNum++) {
            for (int sector = 0; sector < dataset.getSectorCount() - ignoreFans; sector++) {
                int channelId = dataset.getChannelId(pingNum, sector);
                Ping ping = frame.getPing(channelId);
                if (ping == null)
                    continue;
                int maxRangeSample = ping.getSampleIndex(parameters.maxSample.getValue());
                int minRangeSample = ping.getSampleIndex(parameters.minSample.getValue());
                int startSample = Math.max(0, minRangeSample);
                int endSample = Math.min((maxRangeSample), ping.getSamples().length);
                int offset = ping.getSampleOffset();

                for (int i = startSample; i < endSample; i++) {
                    if (ping.getSamples()[i] >= minSv) {
                        // The mask stores the index within the sample array, while the geometry
                        // lookup uses that index shifted by the ping's sample offset.
                        Vector3 sampleCoord = dataAccessor.getPoint(ping, i + offset);
                        if (Math.abs(sampleCoord.getZ()) < parameters.maxDepth.getValue() &&
                            Math.abs(sampleCoord.getZ()) > parameters.minDepth.getValue()) {
                            pingMask.getOrCreateChannelAt(pingNum, sector).addSample(i);
                            noSamples++;
                        }
                    }
                }
            }
        }

        if (noSamples == 0) {
            return List.of();
        }

        boolean hasPerformedChanges = true;
        // Stores cluster index plus one for each channel and sample, so zero means not yet
        // assigned. It is indexed by channelId - 1 to match the 1-based channel loop below.
        int clusterAssignmentMap[][] = new int[channelCount][maxSampleCount];
        List<ClusterCenter> clusterCenters = createClusters(frame, pingMask,
                minClusterCount);

        // Stops after a pass with no label change, or after ten passes. The flag starts true, so
        // at least one pass always runs.
        for (int iter = 0; hasPerformedChanges && iter < 10; iter++) {
            for (ClusterCenter cc : clusterCenters) {
                cc.reset();
            }

            hasPerformedChanges = false;

            for (int currentChannelId = 1; currentChannelId <= dataset.getBeamCount(); currentChannelId++) {
                ChannelMask ranges = pingMask.peekChannel(currentChannelId);
                if (ranges.getRanges().isEmpty())
                    continue;
                Ping ping = frame.getPing(currentChannelId);

                if (ping == null) {
                    continue;
                }

                int offset = ping.getSampleOffset();
                for (Interval range : ranges.getRanges()) {
                    for (int sample = range.start; sample < range.end; sample++) {
                        Vector3 sampleCoord = dataAccessor.getPoint(ping, sample + offset);
                        hasPerformedChanges |= assignSample(clusterAssignmentMap, clusterCenters, currentChannelId, ping, sample,
                                sampleCoord);
                    }
                }
            }

            for (int i = 0; i < clusterCenters.size(); i++) {
                if (clusterCenters.get(i).getVolume() == 0) {
                    // A center that gathered no volume is reseeded at a random candidate sample
                    // and forces another pass. Every other center has update applied to the
                    // samples it gathered this pass.
                    clusterCenters.set(i, new ClusterCenter(pickRandomSamplePosition(frame, pingMask)));
                    hasPerformedChanges = true;

                } else {
                    clusterCenters.get(i).update();
                }
            }
        }

        return clusterCenters;

    }

    /**
     * Requires at least one channel in the frame to have masked samples, because Random.nextInt
     * rejects a zero bound.
     */
    private Vector3 pickRandomSamplePosition(DataFrame frame, PingMask pingMask) {
        Map<Integer, ChannelMask> pings = pingMask.nonEmptyChannels();

        List<Integer> channels = new ArrayList<>();
        frame.getPings().forEach((ping) -> {
            channels.add(ping.getChannelId());
        });

        channels.retainAll(pings.keySet());

        int channelId = channels.get(random.nextInt(channels.size()));
        ChannelMask r = pings.get(channelId);
        // The ranges come back as a flat array of start and end pairs, so pair k sits at 2k and
        // 2k+1; six entries give three ranges.
        int[] selectedRanges = r.getRanges().toArray();
        int nRanges = selectedRanges.length / 2;
        int index = random.nextInt(nRanges);

        Interval range = new Interval(selectedRanges[index * 2],
                selectedRanges[(index * 2) + 1]);

        // The upper bound is exclusive, so the chosen index always lies inside the masked range.
        int randomSampleIndex = random.nextInt(range.start, range.end);
        Ping ping = frame.getPing(channelId);
        if (ping == null)
            return Vector3.ZERO;
        return dataAccessor.getPoint(ping, randomSampleIndex + ping.getSampleOffset());
    }

    /**
     * lastSample is the id of the frame just processed. A series has finished when its latest
     * record came from any other frame, and it is removed whether or not it is long enough to
     * emit.
     */
    private void emitFinishedClusters(DataFrame frame, long lastSample) {
        Iterator<ClusterSamples> iter = clusters.iterator();
        while (iter.hasNext()) {
            // check the set of active clusters
            ClusterSamples clusters = iter.next();
            if (clusters.getLatest().getFrameId() != lastSample) {
                if (clusters.getLength() >= parameters.minTimeSeriesLength.getValue()) {
                    frame.attach(clusters.createRecord(frame.getId()));
                    sampleIds.add(frame.getId());
                }
                iter.remove();
            }
        }

        assert (clusters.size() <= parameters.numberOfClusters.getValue());
    }

    /**
     * Runs after matching, so the next frame is compared against this one. The stored heading
     * changes only when this frame provides a heading.
     */
    private void setReferenceFrame(DataFrame frame) {
        previousFrame = frame;
        frameTransform = new SecondaryFrameProvider(this, frame);
        OptionalDouble referenceValue = FrameUtils.getHeading(frame);
        if (referenceValue.isPresent()) {
            this.referenceValue = referenceValue.getAsDouble();
        }
    }

    /**
     * Picks the center with the shortest offset vector. On equal lengths the lower index wins,
     * because the comparison in indexOfMinimum is strict.
     */
    private static int nearestClusterIndex(List<ClusterCenter> clusterCenters, Vector3 p) {
        Vector3[] distToClusterCenters = new Vector3[clusterCenters.size()];
        for (int i = 0; i < clusterCenters.size(); i++) {
            distToClusterCenters[i] = clusterCenters.get(i).offsetTo(p);
        }

        int nearestClusterIndex = indexOfMinimum(distToClusterCenters);
        return nearestClusterIndex;
    }

    private boolean assignSample(
            int[][] clusterAssignmentMap,
            List<ClusterCenter> clusterCenters,
            int channelId,
            Ping ping,
            int index,
            Vector3 p
    ) {
        int nearestClusterIndex = nearestClusterIndex(clusterCenters, p);

        // Each sample is weighted by its approximate beam volume, which grows with range, so
        // distant samples weigh more than near ones.
        double volume = sampleVolume(ping, index);
        clusterCenters.get(nearestClusterIndex).addSample(p, (float) volume);

        if (parameters.colorClusters.getValue()) {
            ping.getSamples()[index] = (-20) - (4 * nearestClusterIndex);
            ping.setSamples(ping.getSamples());
        }

        // Reports a change only when the label differs from the previous pass. A pass with no
        // change is what ends the iteration.
        if (clusterAssignmentMap[channelId - 1][index] != nearestClusterIndex + 1) {
            clusterAssignmentMap[channelId - 1][index] = nearestClusterIndex + 1;
            return true;
        }

        return false;
    }

    private static int indexOfMinimum(Vector3[] distances) {
        int minimumIndex = -1;
        double minValue = Double.MAX_VALUE;
        for (int i = 0; i < distances.length; i++) {
            if (distances[i].length() < minValue) {
                minValue = distances[i].length();
                minimumIndex = i;

            }
        }
        return minimumIndex;
    }

    /**
     * Models the sampled volume as a disc with a half-angle of 1.5 degrees, multiplied by the
     * sample thickness. Range 100 gives a radius of about 2.62 and an area of about 21.5; with
     * thickness 0.5 that is about 10.8.
     */
    private static double sampleVolume(Ping ping, int index) {
        double distance = ping.getRange(index);
        double beamRadius = distance * Math.tan(Math.toRadians(1.5));
        double beamArea = Math.PI * beamRadius * beamRadius;
        return beamArea * ping.getSampleThickness();
    }

    /**
     * Each seed is drawn independently, so two centers may start at the same sample.
     */
    private List<ClusterCenter> createClusters(DataFrame frame, PingMask channels,
                                               int minClusterCount) {

        List<ClusterCenter> clusters = new ArrayList<>(minClusterCount);

        for (int i = 0; i < minClusterCount; i++) {
            Vector3 p = pickRandomSamplePosition(frame, channels);
            clusters.add(new ClusterCenter(p));
        }

        return clusters;
    }

    /**
     * The first call processes two frames so that one is always held back; later calls process one
     * frame and return the previous one. Once input ends, the held frame gets the ClusterSummary,
     * and the next call returns null if no further input arrives.
     */
    @Override
    protected DataFrame nextFrame() {
        DataFrame nextDataFrame = nextInput();
        if (nextDataFrame != null) {
            if (currentFrame == null) {
                currentFrame = nextDataFrame;
                processFrame(currentFrame);
                nextDataFrame = nextInput();
                if (nextDataFrame != null) {
                    processFrame(nextDataFrame);
                }

            } else {
                processFrame(nextDataFrame);
            }
        }

        if (nextDataFrame == null && currentFrame != null) {
            currentFrame.attach(new ClusterSummary(currentFrame.getId(),
                    sampleIds));
        }

        DataFrame out = currentFrame;
        currentFrame = nextDataFrame;
        return out;
    }

}
