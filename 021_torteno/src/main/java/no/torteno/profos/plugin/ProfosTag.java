/*
 * Empty internal marker interface that declares no members.
 */
package no.torteno.profos.plugin;

import no.torteno.tools.annotations.Internal;

@Internal
interface ProfosTag {
    
}
