/*
 * Declares an empty package-private interface carrying the Internal annotation.
 */
package no.privenix.trawl.lsss.resources;

@no.torteno.tools.annotations.Internal
interface ResourceTag {

}
