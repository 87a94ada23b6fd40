/*
 * Declares an empty package-private class with no members.
 */
package no.privenix.trawl.context.data;

class TrawlDataPlaceholder {

}
