/*
 * Declares an empty package-private interface whose only content is the PackageMarker annotation.
 */
package no.torteno.promus.lsss.help;

@no.torteno.tools.annotations.PackageMarker
interface HelpMarker {}
