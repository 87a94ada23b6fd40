package no.torteno.profos.config;

import java.util.Collection;
import java.util.Collections;

import no.torteno.tools.progress.Observable;
import no.torteno.tools.param.ParameterName;
import no.torteno.tools.param.ParameterNode;
import no.torteno.tools.param.ParameterSet;
import no.torteno.tools.param.FloatValueParameter;
import no.torteno.tools.param.Validators;
import no.torteno.tools.param.Unit;

import org.dom4j.Element;

/**
 * Transducer position and coverage settings, kept as one config group. The SettingsStore is
 * attached when the group is constructed.
 */
public class ProfosTransducerSettings extends ParameterNode
{
    public static final ParameterName descriptor = new ParameterName("ProfosTransducer");

    /**
     * The offsets default to zero and have no validator, so negative coordinates are accepted.
     */
    public final FloatValueParameter alongOffset =
            new FloatValueParameter(new ParameterName("AlongOffset", "Alongship coordinate"),
                                0.0f,
                                Unit.METRES, "");

    public final FloatValueParameter athwartOffset =
            new FloatValueParameter(new ParameterName("AthwartOffset", "Athwartship coordinate"),
                                0.0f,
                                Unit.METRES, "");

    public final FloatValueParameter depthOffset =
            new FloatValueParameter(new ParameterName("DepthOffset", "Depth coordinate"),
                                0.0f,
                                Unit.METRES, "");

    public final FloatValueParameter blindZone =
            new FloatValueParameter(new ParameterName("BlindZone", "Blind zone"),
                                45.0f,
                                Unit.METRES, "",
                                Validators.atLeast(0.0f));

    /**
     * The horizontal blind sector is limited to 0 to 360. The vertical one below is limited to 0
     * to 180.
     */
    public final FloatValueParameter blindSector =
            new FloatValueParameter(new ParameterName("BlindSector", "Blind sector"),
                                25.0f,
                                Unit.DEGREES, "",
                                Validators.between(0.0f, 360.0f));

    public final FloatValueParameter samplingRange =
            new FloatValueParameter(new ParameterName("SamplingRange", "Sampling range"),
                                300.0f,
                                Unit.METRES, "",
                                Validators.atLeast(0.0f));

    public final FloatValueParameter verticalBlindSector =
            new FloatValueParameter(new ParameterName("VerticalBlindSector", "Vertical blind sector"),
                                30.0f,
                                Unit.DEGREES, "",
                                Validators.between(0.0f, 180.0f));

    public final FloatValueParameter verticalMinDepth =
            new FloatValueParameter(new ParameterName("VerticalMinDepth", "Vertical min depth"),
                                0.0f,
                                Unit.METRES, "",
                                Validators.atLeast(0.0f));

    /**
     * This is checked only as non-negative. No validator compares it with verticalMinDepth.
     */
    public final FloatValueParameter verticalMaxDepth =
            new FloatValueParameter(new ParameterName("VerticalMaxDepth", "Vertical max depth"),
                                1000.0f,
                                Unit.METRES, "",
                                Validators.atLeast(0.0f));

    private final Observable<Object> settings = new Observable<>();

    public ProfosTransducerSettings(final Element root)
    {
        // Builds the defaults and attaches the store first, then reads root over them.
        this();
        fromElement(root);
    }

    public ProfosTransducerSettings()
    {
        super(descriptor);
        // The store is attached during construction, so getSettings returns a connected store
        // before any read.
        new ParameterSet(this).addListener(settings);
    }

    @Override
    public Collection<? extends ParameterNode> getChildren()
    {
        // A new wrapper is built on every call. Children are not cached.
        return Collections.singletonList(new ParameterSet(this));
    }

    public Observable<Object> getSettings()
    {
        return settings;
    }
}
