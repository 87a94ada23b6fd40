package no.torteno.prombe.lsss.engine.parameter.calculator;

import no.torteno.tools.annotation.Marker;

/**
 * Interface with no members, carrying only the Marker annotation.
 */
@Marker
interface Tagged {}
