package no.torteno.promus.lsss.c.a.a.render;

/**
 * Moves the sides of a school's box (the x and y of its projected corners) before the box is used.
 */
interface ExtentCorrection {

    double adjustMinX(double x);

    double adjustMaxX(double x);

    double adjustMinY(double y);

    double adjustMaxY(double y);
}
