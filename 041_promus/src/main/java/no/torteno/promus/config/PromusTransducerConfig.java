/*
 * Holds the three editable transducer settings, vertical offset, blind zone and orientation, as a
 * parameter set that can be filled from an XML element and reports changes through its own
 * notifier. PromusTransducerEditor creates instances, shows their parameters in a dialog and
 * writes them back as XML.
 */
package no.torteno.promus.config;

import java.util.List;

import no.torteno.tools.progress.ChangeNotifier;
import no.torteno.tools.param.NotifierHolder;
import no.torteno.tools.param.Validators;
import no.torteno.tools.param.ParameterName;
import no.torteno.tools.param.FloatValueParameter;
import no.torteno.tools.param.Parameter;
import no.torteno.tools.param.ParameterBinding;
import no.torteno.tools.param.ParameterSet;
import no.torteno.tools.param.Unit;

import org.dom4j.Element;

public final class PromusTransducerConfig extends ParameterSet implements NotifierHolder {
    public static final String TRANSDUCER_NAME = "PromusTransducer";
    public static final ParameterName transducerInfo = new ParameterName("PromusTransducer", "PROMUS transducer");
    public final FloatValueParameter verticalOffset = new FloatValueParameter(new ParameterName("VerticalOffset", "Vertical offset"), 0.0f, Unit.METRES, "");
    /**
     * Negative values are rejected by the validator; zero, the default, is accepted.
     */
    public final FloatValueParameter blindZone = new FloatValueParameter(new ParameterName("BlindZone", "Blind zone"), 0.0f, Unit.METRES, "", Validators.atLeast(0.0f));
    /**
     * Defaults to 270 degrees, measured clockwise from heading, and its validator limits it to the
     * range 0 to 360.
     */
    public final FloatValueParameter orientation = new FloatValueParameter(new ParameterName("TransducerOrientation", "Transducer orientation"), 270.0f, Unit.DEGREES,
            "Transducer orientation (degrees clockwise wrt. heading)", Validators.between(0.0f, 360.0f));

    private final ChangeNotifier changeSupport = new ChangeNotifier();

    {
        // Runs after the field initialisers above, so changeSupport already exists here; every
        // constructor passes through this block before its own body runs.
        ParameterBinding.attach(this, changeSupport);
    }

    public PromusTransducerConfig() {
        super(transducerInfo);
    }

    public PromusTransducerConfig(Element tree) {
        this();
        // Values found in the element overwrite the defaults set by the field initialisers, and
        // any parameter the element lacks keeps its default.
        fromElement(tree);
    }

    @Override
    public List<? extends Parameter<?>> getParameters() {
        // Only these three parameters take part in reading and writing the set.
        return List.of(verticalOffset, blindZone, orientation);
    }

    @Override
    public ChangeNotifier getListener() {
        return changeSupport;
    }
}
