package no.torteno.tools.ui.animation;

import no.torteno.tools.annotations.Internal;

/**
 * Animation of a UI.
 */
@Internal
interface AnimationMarker {
}
