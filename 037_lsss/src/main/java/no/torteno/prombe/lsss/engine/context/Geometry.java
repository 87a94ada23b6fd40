/*
 * Package-private class with no members or behaviour.
 */
package no.torteno.prombe.lsss.engine.context;

class Geometry {

}
