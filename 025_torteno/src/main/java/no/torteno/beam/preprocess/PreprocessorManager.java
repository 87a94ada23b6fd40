package no.torteno.beam.preprocess;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import no.torteno.profos.model.Ping;
import no.torteno.tools.param.ParameterName;
import no.torteno.tools.param.ParameterNode;

/**
 * A pre-process manager creates a chain of {@link BeamAlgorithm}s.
 */
public final class PreprocessorManager extends ParameterNode {

    private final List<BeamAlgorithm> algorithms = new ArrayList<>();

    private final BeamAlgorithm identity;
    private BeamAlgorithm current;
    private int count;

    /**
     * The identity algorithm is added first, so it always gets index 0, and current starts there
     * so a current algorithm exists before any setCurrent call.
     */
    public PreprocessorManager() {
        super(new ParameterName("BeamPreprocessorManager"));
        // Make sure "current" is always present
        identity = new IdentityAlgorithm();
        current = identity;
        add(identity);
    }

    /**
     * Add an algorithm. The algorithm is placed last in the chain by this
     * method.
     *
     * @param algorithm an algorithm
     */
    public void add(BeamAlgorithm algorithm) {
        // Attach before adding: the index is the size before insertion, so the first algorithm
        // added after the identity gets 1.
        algorithm.attach(this, algorithms.size());
        algorithms.add(algorithm);
    }

    @Override
    public Collection<? extends ParameterNode> getChildren() {
        return getAlgorithms();
    }

    public PreprocessorRun createRun(Ping rec) {
        return new PreprocessorRun(this, rec);
    }

    public List<BeamAlgorithm> getAlgorithms() {
        // Read-only view; adding must go through add so each algorithm is attached with its index.
        return Collections.unmodifiableList(algorithms);
    }

    public BeamAlgorithm getCurrent() {
        return current;
    }

    public void setCurrent(BeamAlgorithm current) {
        this.current = current;
    }

    public BeamAlgorithm getIdentity() {
        return identity;
    }

    public void increment() {
        count++;
    }

    int getCount() {
        return count;
    }
}
