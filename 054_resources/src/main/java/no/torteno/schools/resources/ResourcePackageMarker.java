package no.torteno.schools.resources;

import org.jspecify.annotations.NullMarked;

/**
 * Marker interface to make {@link NullMarked} apply to package
 * {@code no.torteno.schools.plugin.resources}.
 */
@NullMarked
interface ResourcePackageMarker {
}
