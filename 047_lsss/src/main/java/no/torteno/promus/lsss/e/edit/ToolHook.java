/*
 * Declares an empty package-private interface carrying the Internal annotation.
 */
package no.torteno.promus.lsss.e.edit;

import no.torteno.tools.annotation.Internal;

@Internal
interface ToolHook {

}
