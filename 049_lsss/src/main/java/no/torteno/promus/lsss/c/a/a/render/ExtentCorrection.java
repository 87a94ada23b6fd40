/*
 * Base type of GridGeometry and DefaultExtentCorrection; each method takes one extent value and
 * returns its corrected value.
 */
package no.torteno.promus.lsss.c.a.a.render;

/**
 * Widens a projected extent per axis. The adjustMin methods take the minimum and the adjustMax methods
 * take the maximum.
 */
abstract class ExtentCorrection {

    abstract double adjustMinX(double x);

    abstract double adjustMaxX(double x);

    abstract double adjustMinY(double y);

    abstract double adjustMaxY(double y);
}
