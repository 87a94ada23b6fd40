package no.torteno.grid.transform;

import java.util.function.Function;

import no.torteno.profos.config.ProfosTransducerSettings;
import no.torteno.profos.model.Cell;
import no.torteno.profos.model.Ping;
import no.torteno.profos.model.Point;

import org.jetbrains.annotations.Nullable;

public abstract class Transform {
    Transform() {
    }

    public static Transform create(ProfosTransducerSettings settings, Ping before, Ping current) {
        // Reference equality, so only the very same ping object gets the identity.
        if (before == current)
            return new IdentityTransform();

        // Both pings must be omni, or neither.
        if (before.getEntry().isOmni() != current.getEntry().isOmni())
            throw new IllegalArgumentException("Different types"); // Can't be both.


        // Only omni pings use the transducer settings. The composite path maps through each ping's
        // own centre.
        if (before.getEntry().isOmni()) {
            return new PolarTransform(settings, before, current);
        }
        return new CompositeTransform(before, current);
    }

    /**
     * @param coord polar coordinate in the source grid
     * @return the matching polar coordinate in the target grid.
     */
    public abstract Point transformCoord(Point coord);

    /**
     * Null when the cell lands outside the target grid.
     */
    @Nullable
    public abstract Cell transformCell(Cell coord);

    /** Generate a translation table for cell values along one sector, for the rings from b0 up to b1.
     * A function is returned, but an implementation might do interpolation.
     */
    public abstract Function<Cell, Cell> cellMapping(int a, int b0, int b1);
}
