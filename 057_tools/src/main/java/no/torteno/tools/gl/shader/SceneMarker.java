/*
 * Empty package-private interface marked @Internal; it declares no members.
 */
package no.torteno.tools.gl.shader;

import no.torteno.tools.annotations.Internal;

@Internal
interface SceneMarker {
}
