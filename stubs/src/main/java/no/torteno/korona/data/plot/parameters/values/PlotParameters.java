// Stand-in for the processing engine's plot parameters: values per ping that modules compute for plotting.
package no.torteno.korona.data.plot.parameters.values;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import no.torteno.korona.data.ping.Ping;
import no.torteno.korona.data.plot.parameters.values.definitions.PlotParameterDefinition;
import no.torteno.korona.data.source.DataContext;
import no.torteno.korona.data.source.Setup;
import no.torteno.tools.param.ParameterName;

/**
 * The definitions are a component of the data's setup, the values an item of each ping; both are created on first
 * use.
 */
public class PlotParameters {
    private final List<PlotParameterDefinition> definitions = new ArrayList<>();
    private final Map<ParameterName, Number> values = new LinkedHashMap<>();

    public static PlotParameters forHeader(DataContext context) {
        Setup setup = context.getSetup();
        PlotParameters parameters = setup.getComponent(PlotParameters.class);
        if (parameters == null) {
            parameters = new PlotParameters();
            setup.getComponents().add(parameters);
        }
        return parameters;
    }

    public static PlotParameters forPing(Ping ping) {
        PlotParameters parameters = ping.get(PlotParameters.class);
        if (parameters == null) {
            parameters = new PlotParameters();
            ping.add(parameters);
        }
        return parameters;
    }

    public PlotParameters define(PlotParameterDefinition definition) {
        definitions.add(definition);
        return this;
    }

    public PlotParameters setCount(ParameterName name, long count) {
        values.put(name, count);
        return this;
    }

    public PlotParameters setValue(ParameterName name, float value) {
        values.put(name, value);
        return this;
    }

    /** The values by name, in the order they were first set. */
    public Map<ParameterName, Number> getValues() {
        return values;
    }
}
