/*
 * Declares an empty package-private class with no fields or methods.
 */
package no.privenix.trawl.lsss.layer;

class PathLayerStub {

}
