/*
 * Survey-wide settings for the grid used when PROMUS data is stored. Range, horizontal angle and
 * vertical angle each sit in a group with a native-resolution flag, and ticking a flag disables
 * that group's step value. The three groups and the three data limits feed a single
 * ChangeNotifier, while averagingInterval does not. Every parameter is stored with survey scope.
 */
package no.torteno.promus.lsss.config;

import java.util.List;

import no.torteno.lsss.app.config.StorageScope;
import no.torteno.lsss.core.config.PluginConfiguration;
import no.torteno.tools.progress.ChangeNotifier;
import no.torteno.tools.param.BooleanParameter;
import no.torteno.tools.param.DoubleParameter;
import no.torteno.tools.param.FloatParameter;
import no.torteno.tools.param.RangeParameter;
import no.torteno.tools.param.ParameterGroup;
import no.torteno.tools.param.LabelParameter;
import no.torteno.tools.param.ParameterName;
import no.torteno.tools.param.Parameter;
import no.torteno.tools.param.Unit;
import no.torteno.tools.param.Validators;
import no.torteno.tools.param.ValueParameter;

public final class PromusGridConf extends PluginConfiguration {

    /**
     * Given in multiples of the horizontal grid size, so 2.0 means two grid sizes; 0 passes the
     * validator, but negative values do not.
     */
    public final DoubleParameter averagingInterval = new DoubleParameter(new ParameterName("SurveyAveragingInterval", "Interval for averaging values"),
                                                                    1.0,
                                                                    Unit.NONE,
                                                                    Validators.atLeast(0.0), "[In units of horizontal grid size]"
    );

    /**
     * This label and dataLimitsParam carry no value of their own; getParameters lists them just
     * before the grid groups and the data limits respectively.
     */
    private final LabelParameter gridResolutionParam = new LabelParameter(new ParameterName("Grid resolution"));

    /**
     * Field initialisers run in declaration order, so each group is declared before the flag and
     * step added to it; the public fields are assigned from addParameter's return value.
     */
    private final ParameterGroup<ValueParameter<?>> deltaRangeParam = new ParameterGroup<>(new ParameterName("DeltaRange",
                                                                                                                          "Delta range"
    ));

    /**
     * All three flags share the internal name useNative and are told apart only by the group they
     * belong to.
     */
    public final BooleanParameter useNativeRange = deltaRangeParam.addParameter(new BooleanParameter(new ParameterName("useNative",
                                                                                                          "Use native resolution"
                                                            ),
                                                            false,
                                                            "Use native resolution"
    )
    );

    /**
     * Default 10 m; the value must be strictly positive, so a zero step cannot be entered.
     */
    public final FloatParameter deltaRange = deltaRangeParam.addParameter(new FloatParameter(new ParameterName("DeltaRange", ""),
                                                                            10f,
                                                                            Unit.METRES,
                                                                            Validators.greaterThan(0f)
    )
    );

    private final ParameterGroup<ValueParameter<?>> deltaThetaParam = new ParameterGroup<>(new ParameterName("DeltaTheta",
                                                                                                                             "Delta horizontal angle"
    ));

    public final BooleanParameter useNativeTheta = deltaThetaParam.addParameter(new BooleanParameter(new ParameterName("useNative",
                                                                                                              "Use native resolution"
                                                            ),
                                                            false,
                                                            "Use native resolution"
    )
    );

    /**
     * Default 20 degrees, limited to between 0 and 360.
     */
    public final FloatParameter deltaTheta = deltaThetaParam.addParameter(new FloatParameter(new ParameterName("DeltaTheta", ""),
                                                                                20f,
                                                                                Unit.DEGREES,
                                                                                Validators.between(0f, 360f)
    )
    );

    private final ParameterGroup<ValueParameter<?>> deltaPhiParam = new ParameterGroup<>(new ParameterName("DeltaPhi", "Delta vertical angle"));

    public final BooleanParameter useNativePhi = deltaPhiParam.addParameter(new BooleanParameter(new ParameterName("useNative",
                                                                                                             "Use native resolution"
                                                           ),
                                                           false,
                                                           "Use native resolution"
    )
    );

    /**
     * Default 15 degrees, limited to between 0 and 90, a quarter of the span allowed for the
     * horizontal angle.
     */
    public final FloatParameter deltaPhi = deltaPhiParam.addParameter(new FloatParameter(new ParameterName("DeltaPhi", ""),
                                                                           15f,
                                                                           Unit.DEGREES,
                                                                           Validators.between(0f, 90f)
    )
    );

    private final LabelParameter dataLimitsParam = new LabelParameter(new ParameterName("Data limits"));

    /**
     * Default bounds are 0 and 1000 m, with a greater-than-zero validator.
     */
    public final RangeParameter rangeLimit = new RangeParameter(new ParameterName("Range"),
                                                                   0,
                                                                   1000,
                                                                   Unit.METRES,
                                                                   Validators.greaterThan(0f)
    );

    /**
     * Depth has no validator, and its default lower bound is negative, at -20 m.
     */
    public final RangeParameter depthLimit = new RangeParameter(new ParameterName("Depth"),
                                                                     -20,
                                                                     1000,
                                                                     Unit.METRES
    );

    /**
     * Unitless fan limits, defaulting to 0 through 20.
     */
    public final RangeParameter fanLimit = new RangeParameter(new ParameterName("Fan"), 0, 20, Unit.NONE);

    private final ChangeNotifier changeNotifier = new ChangeNotifier();

    public PromusGridConf(no.torteno.lsss.plugins.Plugin plugin) {
        super(plugin,
              new ParameterName("GridConfPromus", "PROMUS grid configuration"),
              "The grid used when storing PROMUS data to the database"
        );

        // The enabled state changes only when a flag changes. Nothing here applies the initial
        // false value, so each step keeps the enabled state it was created with until the first
        // toggle.
        useNativeRange.changes().addListener(useNative -> deltaRange.setEnabled(!useNative));
        useNativeTheta.changes().addListener(useNative -> deltaTheta.setEnabled(!useNative));
        useNativePhi.changes().addListener(useNative -> deltaPhi.setEnabled(!useNative));

        // averagingInterval is not wired here, so editing it fires nothing on changeNotifier.
        deltaRangeParam.changes().addListener(changeNotifier::fireChange);
        deltaThetaParam.changes().addListener(changeNotifier::fireChange);
        deltaPhiParam.changes().addListener(changeNotifier::fireChange);
        rangeLimit.changes().addListener(changeNotifier::fireChange);
        depthLimit.changes().addListener(changeNotifier::fireChange);
        fanLimit.changes().addListener(changeNotifier::fireChange);
    }

    @Override
    public List<? extends Parameter<?>> getParameters() {
        return List.<Parameter<?>>of(averagingInterval,
                       gridResolutionParam,
                       deltaRangeParam,
                       deltaThetaParam,
                       deltaPhiParam,
                       dataLimitsParam,
                       rangeLimit,
                       depthLimit,
                       fanLimit
        );
    }

    public ChangeNotifier getChangeNotifier() {
        return changeNotifier;
    }

    @Override
    protected StorageScope getStorageScope(Parameter<?> param) {
        // The param argument is ignored; every parameter, including the labels, is stored per
        // survey.
        return StorageScope.SURVEY;
    }

}
