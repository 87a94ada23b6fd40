/*
 * Empty package-private class with no members.
 */
package no.privenix.seat.plugin.gridding;

class GriddingBase {

}
