package no.torteno.promus.lsss.morphology;

/**
 * Widens a projected extent per axis. The lower methods take the minimum and the upper methods
 * take the maximum.
 */
abstract class GridMapping {

    abstract double lowerX(double x);

    abstract double upperX(double x);

    abstract double lowerY(double y);

    abstract double upperY(double y);
}
