// Stand-in for the processing engine's plot parameter definition: a value per ping a module computes for plotting.
package no.torteno.korona.data.plot.parameters.values.definitions;

import no.torteno.tools.param.ParameterName;
import no.torteno.tools.param.Unit;

/**
 * @param hidden true when the value is not offered for plotting
 */
public record PlotParameterDefinition(ParameterName name, Unit unit, boolean hidden) {
}
