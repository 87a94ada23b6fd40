/*
 * Declares an empty package-private interface carrying the Internal annotation.
 */
package no.privenix.trawl.lsss.layer;

@no.torteno.tools.annotations.Internal
interface PathLayerTag {

}
