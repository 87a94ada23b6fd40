package no.torteno.prombe.lsss.angle;

/**
 * Range (metres) and angle (radians) limits of the grid drawn over the 2D fan.
 */
record GridBounds(float minRange, float maxRange, float minTheta, float maxTheta) {
}
