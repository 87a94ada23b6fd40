package no.torteno.promus.lsss.mapoverlay;

/**
 * An ellipse representing a hit.
 * 
 * @param x x of centre in pixels
 * @param y y of centre in pixels
 * @param width semi-axis along x in pixels
 * @param height semi-axis along y in pixels
 * @param angle rotation angle in radians
 */
record PingEllipse(
        float x, float y, float width, float height, float angle
) {
}
