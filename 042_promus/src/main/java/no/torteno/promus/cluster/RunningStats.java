/*
 * Accumulates volume-weighted statistics for one k-means cluster. addSample sums weighted
 * positions, plus weighted offsets and squared offsets from the current centroid. finish moves the
 * centroid to the weighted mean and derives a standard deviation on each axis. reset clears the
 * sums but keeps the centroid for the next round.
 */
package no.torteno.promus.cluster;

import no.torteno.tools.math.geometry.Vector3;

public class RunningStats {
    private Vector3 centroid;
    private float weight;
    private Vector3 weightedSum = Vector3.ORIGIN;
    private Vector3 deltaSum = Vector3.ORIGIN;
    private Vector3 squareSum = Vector3.ORIGIN;
    private Vector3 stdDev = Vector3.ORIGIN;

    public RunningStats(Vector3 centroid) {
        this.centroid = centroid;
    }

    public RunningStats(Vector3 position, Vector3 stdDev) {
        this.centroid = position;
        this.stdDev = stdDev;
    }

    public void reset() {
        weight = 0;
        weightedSum = Vector3.ORIGIN;
        deltaSum = Vector3.ORIGIN;
        squareSum = Vector3.ORIGIN;
        stdDev = Vector3.ORIGIN;
    }

    public Vector3 offsetFrom(Vector3 point) {
        float dx = point.x - centroid.x;
        float dy = point.y - centroid.y;
        float dz = point.z - centroid.z;
        return new Vector3(dx, dy, dz);
    }

    public void addSample(Vector3 sample, float weightToCenter) {
        weightedSum = weightedSum.add(sample.scale(weightToCenter));
        weight += weightToCenter;

        Vector3 offset = sample.subtract(centroid);
        deltaSum = deltaSum.add(offset.scale(weightToCenter));

        Vector3 square = new Vector3(
            offset.x * offset.x,
            offset.y * offset.y,
            offset.z * offset.z);
        squareSum = squareSum.add(square.scale(weightToCenter));
    }

    /**
     * Leaves the centroid as it was when no weight was added.
     */
    public void finish() {
        if (weight != 0) {
            centroid = weightedSum.scale(1 / weight);
        }
        stdDev = computeStdDev();
    }

    // Weighted standard deviation per axis from the accumulated offsets to the previous centroid
    private Vector3 computeStdDev() {
        // Equals sqrt(Σw·o²/W − (Σw·o/W)²), which does not depend on the reference point. For
        // example, samples at x = 0 and x = 2 with weight 1 each and centroid 1 give squareSum 2,
        // deltaSum 0 and W 2, so (1/2)·sqrt(4) = 1.
        float x = (float) ((1f / weight) * Math.sqrt(weight * squareSum.x - Math.pow(deltaSum.x, 2)));
        float y = (float) ((1f / weight) * Math.sqrt(weight * squareSum.y - Math.pow(deltaSum.y, 2)));
        float z = (float) ((1f / weight) * Math.sqrt(weight * squareSum.z - Math.pow(deltaSum.z, 2)));
        return new Vector3(x, y, z);
    }

    public Vector3 getCentroid() {
        return centroid;
    }

    public Vector3 getStdDev() {
        return stdDev;
    }

    public float getWeight() {
        return weight;
    }
}
