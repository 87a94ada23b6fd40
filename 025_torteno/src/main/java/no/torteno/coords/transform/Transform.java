package no.torteno.coords.transform;

import java.util.function.Function;

import no.torteno.profos.config.ProfosTransducerParams;
import no.torteno.profos.data.Point;
import no.torteno.profos.sonar.data.PolarPoint;
import no.torteno.profos.data.SonarRecord;

import org.jspecify.annotations.Nullable;

/**
 * Abstract class with factory method for computing transforms between the
 * coordinate systems of two sonar records. A transform can be applied to
 * individual coordinates or be obtained as a function.
 */
public abstract class Transform {

    /**
     * Package-private constructor, so only classes in this package can extend Transform.
     */
    Transform() {
    }

    /**
     * Creates a transform based on the source and target sonar records.
     *
     * @param trParams Used for resolving transducer specific atributes
     * @param source The source sonar record
     * @param target The destination sonar record
     * @return A new transform instance
     * @throws IllegalArgumentException If source and target has different grid
     * types
     */
    public static Transform create(ProfosTransducerParams trParams, SonarRecord source, SonarRecord target) {
        // Only the very same record instance gives an identity transform; equal but distinct
        // records still get a grid-based transform.
        if (source == target) {
            return new IdentityTransform();
        } else if (source.getTarget().isPolar() != target.getTarget().isPolar()) {
            throw new IllegalArgumentException("Different types");
        } else if (source.getTarget().isPolar()) {
            return new PolarTransform(trParams, source, target);
        } else {
            // Non-polar grids use DirectTransform, which takes no transducer parameters.
            return new DirectTransform(source, target);
        }

    }

    /**
     * Transforms position.
     *
     * @param pos Source position
     * @return Destination position
     */
    public abstract PolarPoint transform(PolarPoint pos);

    /**
     * Transforms a point.
     *
     * @param pos Source point
     * @return Destination point, or null
     */
    public abstract @Nullable Point transform(Point pos);

    /**
     * Return the transform as function.
     *
     * @param trace The target trace
     * @param sample The target sample
     * @param channel The target channel
     * @return The transform function
     */
    public abstract Function<Point, @Nullable Point> transformFunction(int trace, int sample, int channel);

}
