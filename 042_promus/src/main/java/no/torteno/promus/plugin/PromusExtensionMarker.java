package no.torteno.promus.plugin;

import no.torteno.tools.annotations.PackageDocumentation;

/**
 * Marker interface that only carries the package documentation annotation; it has no members.
 */
@PackageDocumentation
interface PromusExtensionMarker {
}
