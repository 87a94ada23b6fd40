package no.torteno.prombe.lsss.engine.parameter.calculator;

import no.torteno.tools.annotations.Internal;

/**
 * Interface with no members, carrying only the Internal annotation.
 */
@Internal
interface Tagged {}
