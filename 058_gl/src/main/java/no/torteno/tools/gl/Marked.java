/*
 * Internal marker interface with no members, adding no behaviour when implemented.
 */
package no.torteno.tools.gl;

import no.torteno.tools.annotations.Internal;

@Internal
interface Marked {}
