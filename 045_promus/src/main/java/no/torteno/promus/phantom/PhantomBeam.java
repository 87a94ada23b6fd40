/*
 * A virtual beam defined by a start point and a direction vector, held in end, in the
 * vessel-aligned frame. applyRotation converts both into world coordinates for the current frame.
 * sampleBeam then steps along that world line every spacing units, asks the BeamSampler for a
 * value at each point, and packs the results into a Beam. The rotation is per-frame state that
 * LineSampler also reads through getRotation, so applyRotation must come before sampleBeam.
 */
package no.torteno.promus.phantom;

import java.util.ArrayList;
import java.util.List;

import no.torteno.korona.data.model.DataFrame;
import no.torteno.korona.data.model.content.acoustic.Beam;
import no.torteno.promus.plugin.data.promus.PromusData;
import no.torteno.tools.math.geometry.Matrix;
import no.torteno.tools.math.geometry.Transform;
import no.torteno.tools.math.geometry.Vector3;

public class PhantomBeam {
    private final Vector3 start;
    /**
     * A direction, not an end point: applyRotation transforms it with transformDirection and
     * normalizes it.
     */
    private final Vector3 end;
    /**
     * Identity until applyRotation is called.
     */
    private Matrix rotation = Matrix.IDENTITY;
    private final BeamSampler sampler;
    private final String label;
    private final float spacing;
    /**
     * World-space start and unit direction; both are zero before applyRotation, so pointAt returns
     * the origin until then.
     */
    private Vector3 worldStart = Vector3.ZERO, worldDirection = Vector3.ZERO;

    PhantomBeam(Vector3 start, Vector3 end, float spacing, BeamSampler sampler, String label) {
        this.start = start;
        this.end = end;
        this.spacing = spacing;
        this.sampler = sampler;
        this.label = label;
    }

    void applyRotation(Transform alignmentTransform) {
        rotation = alignmentTransform.toMatrix();
        worldStart = rotation.transformPoint(start);
        worldDirection = rotation.transformDirection(end).normalize();
    }

    public Matrix getRotation() {
        return rotation;
    }


    /**
     * Samples a beam that starts at {@link #start} and travels for distance with interval.
     *
     * @param currentFrame The current frame to sample.
     * @param data         The PROMUS data to use.
     */
    Beam sampleBeam(DataFrame currentFrame, PromusData data) {
        // Fixed maximum length of the sampled beam.
        float distance = 500f;
        List<Float> samples = new ArrayList<>();
        int indexOfFirstRange = 0;
        boolean foundFirst = false;
        int usedCount = 0;
        // i starts at -1 and points use i + 1, so with spacing 1 i runs from -1 to 499 and visits
        // 501 points at distances 0 to 500.
        for (int i = -1; i * spacing < distance; i++) {
            var beamPos = pointAtIndex(i + 1);

            var sampleOptional = sampler.sample(beamPos, data, currentFrame, this);
            if (sampleOptional.isEmpty()) {
                // Points before the first value are dropped; later points without a value are
                // padded so every value in `values` stays at its own range. Padding after the last
                // value is left out.
                if (foundFirst) {
                    samples.add(Float.NaN);
                }
                continue;
            }
            samples.add(sampleOptional.get());
            usedCount = samples.size();
            if (!foundFirst) {
                // Index of the first point that gave a value; passed to setFirstSampleIndex below.
                indexOfFirstRange = i + 1;
                foundFirst = true;
            }
        }

        // Built from a copy of the frame's first beam, or a new Beam with the frame time when the
        // frame has none.
        Beam beam = currentFrame.getFirstBeam();
        if (beam != null) {
            beam = beam.copy();
        } else {
            beam = new Beam(currentFrame.getTime());
        }
        // start lies in the processor's flipped frame, where Z is negated, so negating it again
        // gives a positive depth; e.g. upper depth 25 gives start Z -25 and transducer depth 25.
        beam.setTransducerDepth(-start.getZ());
        beam.setFirstSampleIndex(indexOfFirstRange);
        // Range starts at 0 and advances by spacing, matching the points visited above.
        beam.setStartRange(0f);
        beam.setSampleDistance(spacing);

        // Copies only the first usedCount entries; e.g. point results empty, 3, empty, 5, empty
        // give samples [3, NaN, 5, NaN], usedCount 3, values [3, NaN, 5] and first sample index 1.
        float[] values = new float[usedCount];
        for (int i = 0; i < values.length; i++) {
            values[i] = samples.get(i);
        }
        beam.setValues(values);
        return beam;
    }

    public Vector3 getStart() {
        return start;
    }

    public Vector3 getEnd() {
        return end;
    }

    public String getLabel() {
        return label;
    }

    /**
     * World point at the given distance; the direction is normalized, so distance is in the same
     * units as start.
     */
    Vector3 pointAt(float distance) {
        return worldStart.add(worldDirection.scale(distance));
    }

    private Vector3 pointAtIndex(int index) {
        return pointAt(index * spacing);
    }
}
