/*
 * Maps cells and polar points of the "to" ping onto the polar grid of the "from" ping. The
 * constructor precomputes a direction vector for each "to" beam, scaled by the ratio of cell
 * ranges, and the shift between the two geographic origins in "from" cells. Each transform rotates
 * and shifts a point, then reads its range and angle back in "from" beam and sample units.
 * transformFunction solves a whole beam span by halving it until both ends fall in one source
 * beam, then interpolates the range inside.
 */
package no.torteno.coords.transform;

import java.awt.geom.Point2D;
import java.util.function.Function;

import no.torteno.profos.data.Point;
import no.torteno.profos.sonar.data.PolarPoint;
import no.torteno.profos.data.SonarRecord;
import no.torteno.profos.config.ProfosTransducerParams;
import no.torteno.tools.Maths;

import org.jspecify.annotations.Nullable;

/**
 * Each instance is fixed to one pair of records, and its fields do not change after construction.
 */
final class PolarTransform extends Transform {

    private final int beamCount;
    private final int sampleCount;
    private final double angleOffset;
    private final double angleScale;
    private final double startAngle;
    private final double angleStep;
    private final double rangeScale;
    /**
     * One entry per "to" beam: the unit direction of the beam centre multiplied by rangeScale.
     */
    private final Point2D.Double[] points;
    private final double offsetX;
    private final double offsetY;

    PolarTransform(ProfosTransducerParams env,
            SonarRecord to,
            SonarRecord from) {

        int angleCount = to.getGrid().getBeamCount();

        beamCount = from.getGrid().getBeamCount();
        sampleCount = from.getGrid().getSampleCount();

        startAngle = Math.toRadians(to.getAbsoluteRange());
        angleOffset = Math.toRadians(from.getAbsoluteRange());
        
        double rangeTo = to.getCellRange();
        double rangeFrom = from.getCellRange();
        // rangeScale converts "to" sample counts into "from" sample counts; e.g. cell ranges of
        // 0.5 and 0.25 give 2.
        rangeScale = rangeTo / rangeFrom;

        // "To" beams are spread evenly over a full turn, and angleScale converts radians into
        // "from" beam numbers; e.g. 64 source beams give about 10.19 beams per radian.
        angleStep = 2.0 * Math.PI / angleCount;
        angleScale = beamCount / (2.0 * Math.PI);

        points = new Point2D.Double[angleCount];
        for (int i = 0; i < angleCount; i++) {
            double a = (i + 0.5) * angleStep + startAngle;
            points[i] = new Point2D.Double(rangeScale * Math.cos(a), rangeScale * Math.sin(a));
        }

        var toGeo = new GeoTransform(env, to);
        var fromGeo = new GeoTransform(env, from);
        var scale = fromGeo.getScale();
        var toOrigin = toGeo.getOrigin();
        var fromOrigin = fromGeo.getOrigin();
        // The difference between the origins is turned into distance with the source scale and
        // divided by the source cell range, so the offsets are in source cells, like the scaled
        // points.
        this.offsetX = (toOrigin.getX() - fromOrigin.getX()) * scale.getX() / rangeFrom;
        this.offsetY = (toOrigin.getY() - fromOrigin.getY()) * scale.getY() / rangeFrom;
    }

    @Override
    public PolarPoint transform(PolarPoint cell) {
        double r = cell.range();

        double uncorrectedAlpha = cell.angle() * angleStep + startAngle;

        double px = r * rangeScale * Math.cos(uncorrectedAlpha) + offsetX;
        double py = r * rangeScale * Math.sin(uncorrectedAlpha) + offsetY;

        double newRange = Maths.hypot(px, py);
        // The remainder keeps the angle below beamCount but can leave it negative, so one shift by
        // beamCount brings it into [0, beamCount).
        double newAngle = ((Math.atan2(py, px) - angleOffset) * angleScale) % beamCount;
        if (newAngle < 0.0) {
            newAngle += beamCount;
        }

        return new PolarPoint(newAngle, newRange);
    }

    @Override
    public @Nullable Point transform(Point cell) {
        // Uses the sample centre; the precomputed point already includes rangeScale.
        double sampleNumber = cell.sample() + 0.5;
        Point2D.Double p = points[cell.beam()];
        double px = sampleNumber * p.x + offsetX;
        double py = sampleNumber * p.y + offsetY;

        // The truncated range is the source sample; anything at or beyond the source's sample
        // count has no cell.
        int beamSample = (int) Maths.hypot(px, py);
        if (beamSample >= sampleCount) {
            return null;
        } else {
            double angle = Math.atan2(py, px);
            int beamNumber = Maths.wrap((int) Math.floor((angle - angleOffset) * angleScale), beamCount);
            return new Point(beamNumber, beamSample);
        }
    }

    @Override
    public Function<Point, @Nullable Point> transformFunction(
            int targetBeam, int fromBeamSample, int toBeamSample) {
        // Equal bounds leave no samples to solve, so the identity function is returned.
        if (fromBeamSample == toBeamSample) {
            return Function.identity();
        }

        // Indexed by target sample; only indices from fromBeamSample to toBeamSample-1 get values,
        // and lower indices stay null.
        Point[] solutions = new Point[toBeamSample];

        PolarPoint fromPoint = transform(new PolarPoint(targetBeam + 0.5, fromBeamSample + 0.5));
        PolarPoint toPoint = transform(new PolarPoint(targetBeam + 0.5, toBeamSample - 0.5));

        solutions[fromBeamSample] = toCell(fromPoint);
        solutions[toBeamSample - 1] = toCell(toPoint);

        fillRange(solutions, targetBeam + 0.5, fromBeamSample, fromPoint, toBeamSample - 1, toPoint);

        return target -> solutions[target.sample()];
    }

    private void fillRange(@Nullable Point[] solutions, double targetBeam,
            int fromBeamSample, PolarPoint fromSample, int toBeamSample, PolarPoint toSample) {
        // Only spans with inner samples need filling; both end points are already set.
        if (toBeamSample - fromBeamSample > 1) {
            // Both ends lie in the same source beam, so that beam is kept and the range is
            // interpolated linearly; e.g. ranges 10.0 and 16.0 over 4 steps give samples 11, 13
            // and 14.
            if ((int) fromSample.angle() == (int) toSample.angle()) {
                int beamIndex = (int) fromSample.angle();

                double slope = (toSample.range() - fromSample.range()) / (toBeamSample - fromBeamSample);

                for (int i = fromBeamSample + 1; i < toBeamSample; i++) {
                    int sampleTo = (int) (fromSample.range() + (i - fromBeamSample) * slope);
                    solutions[i] = (sampleTo >= sampleCount)
                            ? null
                            : new Point(beamIndex, sampleTo);
                }
            } else {
                // Otherwise the midpoint is transformed and each half is solved recursively;
                // recursion stops once a half has no inner sample or lies in one beam.
                int idx = (fromBeamSample + toBeamSample) / 2;
                PolarPoint sample = transform(new PolarPoint(targetBeam, idx + 0.5));
                solutions[idx] = toCell(sample);

                fillRange(solutions, targetBeam, fromBeamSample, fromSample, idx, sample);
                fillRange(solutions, targetBeam, idx, sample, toBeamSample, toSample);
            }
        }
    }

    /**
     * Truncates range and angle to a cell and returns null past the source sample count.
     */
    private @Nullable Point toCell(PolarPoint sample) {
        int beamSample = (int) sample.range();
        if (beamSample >= sampleCount) {
            return null;
        } else {
            return new Point((int) sample.angle(), beamSample);
        }
    }
}
