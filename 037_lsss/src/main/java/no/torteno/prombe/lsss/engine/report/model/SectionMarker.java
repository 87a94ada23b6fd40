/*
 * Package-private marker interface annotated @PackageMarker; it declares no members.
 */
package no.torteno.prombe.lsss.engine.report.model;

import no.torteno.tools.annotation.PackageMarker;

@PackageMarker
interface SectionMarker {
}
