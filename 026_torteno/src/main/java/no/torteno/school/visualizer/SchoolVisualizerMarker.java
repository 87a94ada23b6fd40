package no.torteno.school.visualizer;

import no.torteno.tools.annotation.PackageMarker;

/**
 * Carries the package marker annotation and declares no members.
 */
@PackageMarker
interface SchoolVisualizerMarker {
}
