/*
 * Declares an empty package-private marker interface annotated as internal.
 */
package no.torteno.omni.display;

import no.torteno.tools.annotations.Internal;

@Internal
interface OmniTagged
{
}
