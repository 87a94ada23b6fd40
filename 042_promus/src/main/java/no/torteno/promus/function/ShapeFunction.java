/*
 * Test ValueFunction that returns -40 inside simple shapes and -99 outside. The y coordinate
 * chooses the shape, its size and its local offset: its decade sets the shape type, and its
 * distance above that decade is quantised in steps of 10^0.1 to give the radius and the local y. x
 * is shifted by 250 and z by the radius plus 10.
 */
package no.torteno.promus.function;


public class ShapeFunction implements ValueFunction {
    @Override
    public float evaluate(float xOrig, float yOrig, float zOrig, float time) {
        // Example with yOrig 25: yPeak 1 and yFrac 15, so yQuant = round(15 / 1.2589) = 12, radius
        // 120 and local y ≈ -0.107. Type 1 is the half sphere, which counts only points with y <
        // 0.
        int yPeak = (int) Math.floor(Math.log10(yOrig));
        float yFrac = (float) (yOrig - Math.pow(10, yPeak));
        float size = (float) Math.pow(10, 0.1);
        int yQuant = Math.round(yFrac / size);
        float radius = yQuant * 10;
        float y = yFrac - yQuant * size;
        float x = xOrig + 250;
        float z = zOrig - (radius + 10.0f);
        boolean inside;
        // The shape (sphere, half sphere or cube) is chosen by the decade of y
        int type = Math.floorMod(yPeak, 3);
        switch (type) {
        case 0:
            inside = x * x + y * y + z * z < radius * radius;
            break;
        case 1:
            inside = y < 0 && x * x + y * y + z * z < radius * radius;
            break;
        case 2:
            inside = Math.abs(x) < radius && Math.abs(y) < radius && Math.abs(z) < radius;
            break;
        default:
            throw new IllegalStateException();
        }
        return inside ? -40.0f : -99.0f;
    }
}
