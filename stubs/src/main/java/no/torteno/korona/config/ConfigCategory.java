// Stand-in for the processing engine's configuration category: a group of its configuration list, with its icon.
package no.torteno.korona.config;

import no.torteno.tools.param.ParameterName;
import no.torteno.tools.ui.svg.SvgIcon;

public record ConfigCategory(ParameterName name, SvgIcon icon) {
}
