package no.torteno.prombe.lsss;

import no.torteno.tools.annotations.PackageMarker;

/**
 * Marks this package for PackageMarker handling. It declares no members.
 */
@PackageMarker
interface PrombeMarker {}
