package no.torteno.prombe.lsss.gui.layer.painters;

import no.torteno.tools.annotations.PackageMarker;

/**
 * Has no members; it only carries the package marker annotation.
 */
@PackageMarker
interface PainterMarker {}
