/*
 * Declares an empty package-private interface marked only with Internal.
 */
package no.torteno.promus.lsss.config;

@no.torteno.tools.annotations.Internal
interface PromusSettingsMarker { }
