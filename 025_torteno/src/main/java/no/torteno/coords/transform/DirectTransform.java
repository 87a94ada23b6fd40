package no.torteno.coords.transform;

import java.util.function.Function;

import no.torteno.profos.data.Point;
import no.torteno.profos.sonar.data.PolarPoint;
import no.torteno.profos.data.SonarRecord;

import org.jspecify.annotations.Nullable;

/**
 * Transforms by way of the grids of the source and target records.
 */
public final class DirectTransform extends Transform {

    private final PolarGrid from, to;

    /**
     * Create a transform instance.
     *
     * @param source Source records
     * @param target Destination records
     */
    public DirectTransform(final SonarRecord source, final SonarRecord target) {
        from = new PolarGrid(source);
        to = new PolarGrid(target);
    }

    @Override
    public PolarPoint transform(final PolarPoint pos) {
        // Maps the position out of the source grid, then into the target grid.
        final var native_ = from.fromPolar(pos);
        return to.toPolar(native_);
    }

    @Override
    public @Nullable Point transform(final Point pos) {
        // May return null, as the Transform contract allows for points.
        final var native_ = from.fromPoint(pos);
        return to.toPoint(native_);
    }

    @Override
    public Function<Point, @Nullable Point> transformFunction(final int trace, final int sample, final int channel) {
        // The target trace, sample and channel are ignored, so every call returns the same
        // mapping.
        return this::transform;
    }
}
