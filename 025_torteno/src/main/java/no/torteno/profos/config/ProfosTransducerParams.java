/*
 * Parameter group for how the transducer is mounted and what it covers: three position offsets, a
 * blind zone and blind sectors, a sampling range and vertical depth limits. Each is a float with a
 * unit, a default and, where given, limits. Changes to any listed parameter are forwarded into one
 * change support exposed as the parameter set. The group can be filled from an XML element and is
 * shown as a single list node.
 */
package no.torteno.profos.config;

import java.util.Collection;
import java.util.List;

import no.torteno.tools.observable.ChangeForwarding;
import no.torteno.tools.observable.ChangeSupport;
import no.torteno.tools.parameters.FloatParameter;
import no.torteno.tools.parameters.Limits;
import no.torteno.tools.parameters.Name;
import no.torteno.tools.parameters.Parameter;
import no.torteno.tools.parameters.ParameterGroup;
import no.torteno.tools.parameters.ParameterListNode;
import no.torteno.tools.parameters.ParameterSetProvider;
import no.torteno.tools.parameters.Unit;

import org.dom4j.Element;

public final class ProfosTransducerParams extends ParameterGroup implements ParameterSetProvider {
    public static final String TRANSDUCER_NAME = "ProfosTransducer";
    /**
     * Built from the same id and display text as the config service's TRANSDUCER_INFO, so the
     * group and its file share one name.
     */
    public static final Name TRANSDUCER_INFO = new Name(ProfosTransducerParams.TRANSDUCER_NAME, "PROFOS transducer");

    public final FloatParameter alongOffset = new FloatParameter(new Name("AlongOffset", "Alongship coordinate"), 0f, Unit.METRE);
    public final FloatParameter athwartOffset = new FloatParameter(new Name("AthwartOffset", "Athwartship coordinate"), 0f, Unit.METRE);
    public final FloatParameter depthOffset = new FloatParameter(new Name("DepthOffset", "Depth coordinate"), 0f, Unit.METRE);
    /**
     * Defaults: the blind zone is 45 m and the sampling range 300 m, both limited to non-negative
     * values; the horizontal blind sector is 25° and must lie within 0–360.
     */
    public final FloatParameter blindZone = new FloatParameter(new Name("BlindZone", "Blind zone"), 45f, Unit.METRE, Limits.atLeast(0f));
    public final FloatParameter blindSector = new FloatParameter(new Name("BlindSector", "Blind sector"), 25f, Unit.DEGREE, Limits.between(0f, 360.0f));
    public final FloatParameter samplingRange = new FloatParameter(new Name("SamplingRange", "Sampling range"), 300f, Unit.METRE, Limits.atLeast(0f));
    /**
     * The vertical sector is capped at 180° rather than 360°. Min and max depth are each checked
     * only against zero, not against each other.
     */
    public final FloatParameter verticalBlindSector = new FloatParameter(new Name("VerticalBlindSector", "Vertical blind sector"), 30.0f, Unit.DEGREE, Limits.between(0.0f, 180.0f));
    public final FloatParameter verticalMinDepth = new FloatParameter(new Name("VerticalMinDepth", "Vertical min depth"), 0.0f, Unit.METRE, Limits.atLeast(0.0f));
    public final FloatParameter verticalMaxDepth = new FloatParameter(new Name("VerticalMaxDepth", "Vertical max depth"), 1000.0f, Unit.METRE, Limits.atLeast(0.0f));

    private final ChangeSupport parameterSet = new ChangeSupport();

    public ProfosTransducerParams() {
        super(TRANSDUCER_INFO);
        // Forwarding is wired once, from the list getParameters returns. A parameter left out of
        // that list would raise no change events and would not appear in the editor form.
        ChangeForwarding.to(parameterSet).from(getParameters());
    }

    public ProfosTransducerParams(Element node) {
        this();
        // Chains to this() so that forwarding is set up before the element is read.
        read(node);
    }

    @Override
    public List<? extends Parameter<?>> getParameters() {
        return List.of(alongOffset, athwartOffset, depthOffset, blindZone,
                blindSector, samplingRange, verticalBlindSector, verticalMinDepth, verticalMaxDepth);
    }

    @Override
    public Collection<? extends ParameterGroup> createChildren() {
        return List.of(new ParameterListNode(this));
    }

    @Override
    public ChangeSupport getParameterSet() {
        return parameterSet;
    }
}
