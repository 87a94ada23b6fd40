package no.torteno.profos.config;

import java.util.Collection;
import java.util.Collections;

import no.torteno.tools.events.SettingsStore;
import no.torteno.tools.settings.ConfigDescriptor;
import no.torteno.tools.settings.ConfigGroup;
import no.torteno.tools.settings.ConfigWrapper;
import no.torteno.tools.settings.FloatConfigItem;
import no.torteno.tools.settings.RangeValidator;
import no.torteno.tools.settings.ValueKind;

import org.dom4j.Element;

/**
 * Transducer position and coverage settings, kept as one config group. The SettingsStore is
 * attached when the group is constructed.
 */
public class ProfosTransducerSettings extends ConfigGroup
{
    public static final ConfigDescriptor descriptor = new ConfigDescriptor("ProfosTransducer");

    /**
     * The offsets default to zero and have no validator, so negative coordinates are accepted.
     */
    public final FloatConfigItem alongOffset =
            new FloatConfigItem(new ConfigDescriptor("AlongOffset", "Alongship coordinate"),
                                0.0f,
                                ValueKind.LENGTH, "");

    public final FloatConfigItem athwartOffset =
            new FloatConfigItem(new ConfigDescriptor("AthwartOffset", "Athwartship coordinate"),
                                0.0f,
                                ValueKind.LENGTH, "");

    public final FloatConfigItem depthOffset =
            new FloatConfigItem(new ConfigDescriptor("DepthOffset", "Depth coordinate"),
                                0.0f,
                                ValueKind.LENGTH, "");

    public final FloatConfigItem blindZone =
            new FloatConfigItem(new ConfigDescriptor("BlindZone", "Blind zone"),
                                45.0f,
                                ValueKind.LENGTH, "",
                                RangeValidator.atLeast(0.0f));

    /**
     * The horizontal blind sector is limited to 0 to 360. The vertical one below is limited to 0
     * to 180.
     */
    public final FloatConfigItem blindSector =
            new FloatConfigItem(new ConfigDescriptor("BlindSector", "Blind sector"),
                                25.0f,
                                ValueKind.ANGLE, "",
                                RangeValidator.between(0.0f, 360.0f));

    public final FloatConfigItem samplingRange =
            new FloatConfigItem(new ConfigDescriptor("SamplingRange", "Sampling range"),
                                300.0f,
                                ValueKind.LENGTH, "",
                                RangeValidator.atLeast(0.0f));

    public final FloatConfigItem verticalBlindSector =
            new FloatConfigItem(new ConfigDescriptor("VerticalBlindSector", "Vertical blind sector"),
                                30.0f,
                                ValueKind.ANGLE, "",
                                RangeValidator.between(0.0f, 180.0f));

    public final FloatConfigItem verticalMinDepth =
            new FloatConfigItem(new ConfigDescriptor("VerticalMinDepth", "Vertical min depth"),
                                0.0f,
                                ValueKind.LENGTH, "",
                                RangeValidator.atLeast(0.0f));

    /**
     * This is checked only as non-negative. No validator compares it with verticalMinDepth.
     */
    public final FloatConfigItem verticalMaxDepth =
            new FloatConfigItem(new ConfigDescriptor("VerticalMaxDepth", "Vertical max depth"),
                                1000.0f,
                                ValueKind.LENGTH, "",
                                RangeValidator.atLeast(0.0f));

    private final SettingsStore settings = new SettingsStore();

    public ProfosTransducerSettings(final Element root)
    {
        // Builds the defaults and attaches the store first, then reads root over them.
        this();
        readFrom(root);
    }

    public ProfosTransducerSettings()
    {
        super(descriptor);
        // The store is attached during construction, so getSettings returns a connected store
        // before any read.
        new ConfigWrapper(this).attach(settings);
    }

    @Override
    public Collection<? extends ConfigGroup> getChildren()
    {
        // A new wrapper is built on every call. Children are not cached.
        return Collections.singletonList(new ConfigWrapper(this));
    }

    public SettingsStore getSettings()
    {
        return settings;
    }
}
