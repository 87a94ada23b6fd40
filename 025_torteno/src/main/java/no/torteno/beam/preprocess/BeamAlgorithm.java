package no.torteno.beam.preprocess;

import no.torteno.profos.data.BeamSample;
import no.torteno.profos.data.SonarImage;
import no.torteno.profos.data.SonarRecord;
import no.torteno.tools.Collection2;
import no.torteno.tools.tree.Name;
import no.torteno.tools.tree.Node;

/**
 * Base class for pre-processing algorithms that apply to beam samples.
 */
public abstract class BeamAlgorithm extends Node {

    /**
     * Holds the manager that attached this algorithm; process() takes the manager's identity
     * algorithm from it as the starting input.
     */
    private final Collection2<PreprocessorManager> chain = new Collection2<>(); // For parameter retrieval
    private int index; // Position in list

    protected BeamAlgorithm(Name name) {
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

    public static BeamSample evaluateWith(SonarImage image, BeamAlgorithm algorithm) {
        return image.getCachedValue().get(algorithm);
    }

    /**
     * Perform processing.
     *
     * @param rec the ping to work one
     * @return the result grid
     */
    public BeamSample process(SonarRecord rec) {
        // Runs this algorithm with the identity algorithm as the previous step.
        return compute(rec, chain.get().getIdentity());
    }

    public abstract BeamSample compute(SonarRecord sonarRecord, BeamAlgorithm previous);
}
