// Stand-in for the processing engine's kernel module: a computation that looks at a window of samples around each sample.
package no.torteno.korona.computation;

import no.torteno.korona.data.source.DataContext;

/**
 * The window reaches {@code dimensions} pings back and ahead along the ping axis; each computation works along its
 * axis.
 */
public abstract class KernelModule extends Computation {
    private final int dimensions;
    private final Axis axis;
    private final boolean inPlace;

    /**
     * @param inPlace whether the samples are changed as they are computed (false: the window always sees the input)
     */
    protected KernelModule(int dimensions, Axis axis, boolean inPlace) {
        this.dimensions = dimensions;
        this.axis = axis;
        this.inPlace = inPlace;
    }

    public int getDimensions() {
        return dimensions;
    }

    public Axis getAxis() {
        return axis;
    }

    public boolean isInPlace() {
        return inPlace;
    }

    public abstract KernelComputation createComputation(ModuleContainer context, DataContext data);

    public abstract SampleProcessor createResult(ModuleContainer context, DataContext data);

    public abstract ComputationRun createDefault(ModuleContainer context, DataContext data);

    @Override
    public ComputationRun createRun(ModuleContainer context, DataContext source) {
        return createDefault(context, source);
    }
}
