/*
 * Holds four fixed angles without checking them; nothing here makes a lower edge lie below its
 * upper edge or keeps the angles in any range.
 */
package no.torteno.promus.ping;

/**
 * Angular extent of a ping's beams, in radians: the beams' lower and upper edges across the fan and the lower and
 * upper edges of the sector's rows.
 */
public class Sector {
    public final double lowerEdge;
    public final double upperEdge;
    public final double lowerSectorEdge;
    public final double upperSectorEdge;

    public Sector(double lowerEdge, double upperEdge, double lowerSectorEdge, double upperSectorEdge) {
        this.lowerEdge = lowerEdge;
        this.upperEdge = upperEdge;
        this.lowerSectorEdge = lowerSectorEdge;
        this.upperSectorEdge = upperSectorEdge;
    }
}
