/*
 * Pairs the transducer settings that define the analysis window with a threshold parameter.
 * HighMetricsFilter builds each ping's window from the settings and refuses cells above the
 * threshold.
 */
package no.torteno.echo.data.filter;

import no.torteno.profos.config.ProfosTransducerSettings;
import no.torteno.tools.param.FloatValueParameter;
import no.torteno.tools.param.ParameterName;
import no.torteno.tools.param.Unit;

/**
 * The analysis window of the transducer settings, with the highest value a cell may have.
 */
public final class FilterSettings {

    /**
     * The default of positive infinity lets every value pass until a threshold is set.
     */
    public final FloatValueParameter threshold = new FloatValueParameter(new ParameterName("Threshold", "Threshold"),
            Float.POSITIVE_INFINITY, Unit.DECIBELS, "Cells above this value are not grown into");

    private final ProfosTransducerSettings settings;

    public FilterSettings(ProfosTransducerSettings settings) {
        this.settings = settings;
    }

    public ProfosTransducerSettings getSettings() {
        return settings;
    }
}
