/*
 * Declares an empty package-private marker interface for the config package, annotated internal.
 */
package no.torteno.prombe.lsss.config;

import no.torteno.tools.annotations.Internal;

@Internal
interface PrombeConfigMarker {}
