/*
 * Package-private marker interface carrying the Internal annotation; it declares no members.
 */
package no.privenix.remote.analysis;

import no.torteno.tools.annotations.Internal;

@Internal
interface AnalysisMarker {}
