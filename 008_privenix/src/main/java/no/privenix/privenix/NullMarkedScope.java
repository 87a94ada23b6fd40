package no.privenix.privenix;

import org.jspecify.annotations.NullMarked;

/**
 * Marker type annotated with {@link NullMarked}.
 */
@NullMarked
interface NullMarkedScope {
}
