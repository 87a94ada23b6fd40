/*
 * Declares an empty package-private marker interface carrying the Internal annotation.
 */
package no.torteno.prombe.lsss.engine.core;

import no.torteno.tools.annotations.Internal;

@Internal
interface EngineTag {
}
