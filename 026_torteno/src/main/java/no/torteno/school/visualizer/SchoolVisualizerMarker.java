/*
 * Declares no members and only carries the Internal annotation.
 */
package no.torteno.school.visualizer;

import no.torteno.tools.annotations.Internal;

@Internal
interface SchoolVisualizerMarker {
}
