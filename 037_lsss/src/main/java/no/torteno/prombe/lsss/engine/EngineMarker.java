/*
 * Package-private marker interface, annotated internal, with no members.
 */
package no.torteno.prombe.lsss.engine;

import no.torteno.tools.annotations.Internal;

@Internal
interface EngineMarker {};
