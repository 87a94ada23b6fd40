/*
 * A package-private class with no members.
 */
package no.torteno.tools.param;

class EmptyHolder {

}
