/*
 * Package-private marker interface, flagged as internal, that declares no members.
 */
package no.torteno.tools.render.scene;

import no.torteno.tools.annotations.Internal;

@Internal
interface Marked {

}
