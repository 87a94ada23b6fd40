package no.torteno.promus.config;

import java.util.Collection;
import java.util.List;

import no.torteno.tools.events.ChangeSupport;
import no.torteno.tools.params.ChangeNotifier;
import no.torteno.tools.params.Constraints;
import no.torteno.tools.params.Descriptor;
import no.torteno.tools.params.FloatParameter;
import no.torteno.tools.params.Parameter;
import no.torteno.tools.params.ParameterBinding;
import no.torteno.tools.params.ParameterGroup;
import no.torteno.tools.params.ParameterView;
import no.torteno.tools.params.Unit;

import org.dom4j.Element;

/**
 * Transducer mounting parameters. A change to any of the three parameters is reported through
 * changeSupport.
 */
public final class PromusTransducerConfig extends ParameterGroup implements ChangeNotifier {
    public static final String TRANSDUCER_NAME = "PromusTransducer";
    public static final Descriptor transducerInfo = new Descriptor("PromusTransducer", "PROMUS transducer");
    public final FloatParameter verticalOffset = new FloatParameter(new Descriptor("VerticalOffset", "Vertical offset"), 0.0f, Unit.METERS);
    public final FloatParameter blindZone = new FloatParameter(new Descriptor("BlindZone", "Blind zone"), 0.0f, Unit.METERS, Constraints.atLeast(0.0f));
    /**
     * Measured clockwise from heading, kept within 0 to 360 degrees, with a default of 270.
     */
    public final FloatParameter orientation = new FloatParameter(new Descriptor("TransducerOrientation", "Transducer orientation"), 270.0f, Unit.DEGREES,
            Constraints.between(0.0f, 360.0f), "Transducer orientation (degrees clockwise wrt. heading)");

    private final ChangeSupport changeSupport = new ChangeSupport();

    {
        // This runs in an instance initializer, so the binding exists before either constructor
        // body runs, including the one that reads a tree.
        ParameterBinding.bind(this, changeSupport);
    }

    public PromusTransducerConfig() {
        super(transducerInfo);
    }

    /**
     * Starts from the defaults, then takes whatever values read finds in the tree.
     */
    public PromusTransducerConfig(Element tree) {
        this();
        read(tree);
    }

    @Override
    public List<? extends Parameter<?>> getParameters() {
        return List.of(verticalOffset, blindZone, orientation);
    }

    @Override
    public Collection<? extends ParameterGroup> getSubComponents() {
        return List.of(new ParameterView(this));
    }

    @Override
    public ChangeSupport getChangeSupport() {
        return changeSupport;
    }
}
