package no.torteno.beam.preprocess;

import no.torteno.profos.model.FloatGrid;
import no.torteno.profos.model.SonarImage;
import no.torteno.profos.model.Ping;
import java.util.concurrent.atomic.AtomicReference;
import no.torteno.tools.param.ParameterName;
import no.torteno.tools.param.ParameterNode;

/**
 * Base class for pre-processing algorithms that apply to beam samples.
 */
public abstract class BeamAlgorithm extends ParameterNode {

    /**
     * Holds the manager that attached this algorithm; process() takes the manager's identity
     * algorithm from it as the starting input.
     */
    private final AtomicReference<PreprocessorManager> chain = new AtomicReference<>(); // For parameter retrieval
    private int index; // Position in list

    protected BeamAlgorithm(ParameterName name) {
        super(name);
    }

    /**
     * Called by PreprocessorManager.add with the list size before insertion, so the index equals
     * this algorithm's position in getAlgorithms().
     */
    void attach(PreprocessorManager manager, int index) {
        chain.set(manager);
        this.index = index;
    }

    /**
     * Get the index of this algorithm in the preprocressor manager that
     * "created" it. Will be zero only for the {@link IdentityAlgorithm}, making
     * this a trivial way to check for actual processing.
     *
     * @return the index
     */
    public int getIndex() {
        return index;
    }

    public static FloatGrid evaluateWith(SonarImage image, BeamAlgorithm algorithm) {
        return image.getFrame().get(algorithm);
    }

    /**
     * Perform processing.
     *
     * @param rec the ping to work one
     * @return the result grid
     */
    public FloatGrid process(Ping rec) {
        // Runs this algorithm with the identity algorithm as the previous step.
        return compute(rec, chain.get().getIdentity());
    }

    public abstract FloatGrid compute(Ping sonarRecord, BeamAlgorithm previous);
}
