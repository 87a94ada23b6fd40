package no.torteno.promus.lsss.morphology;

import no.torteno.tools.Pair;
import no.torteno.tools.math.geometry.Position;

/**
 * Static helper methods for box sizes.
 */
public class ProjectionUtil {
    /* For preventing implicit object creation. */
    private ProjectionUtil() {}
    
    /**
     * Surface area of the sphere having the given volume, divided by a
     * height.
     * 
     * @param rotVolume Volume of a solid in a 3D space.
     * @param height Height of the solid.
     * 
     * @return Surface area of the equal-volume sphere divided by the height.
     */
    public static float equivalentRadius(float rotVolume, float height) {
        // pi^(1/3) * (6V)^(2/3) equals 4*pi*r^2 for a sphere of volume V. For a unit sphere, V =
        // 4.19 gives 12.57, and height 2 gives 6.28. A zero height gives infinity.
        double rawV = Math.pow(Math.PI, 1.0 / 3);
        return (float )(rawV * Math.pow(6 * rotVolume, 2.0 / 3) / height);
    }
    
    /**
     * Turns a pair of length values into a pair of ratio values with
     * largest first.
     * 
     * @param size The size, with positive axis lengths.
     * 
     * @return The ratios of the x and y lengths to the z length, largest
     * first.
     */
    public static Pair<Float, Float> normalizedRatios(Position size) {
        // A zero z length gives infinite or NaN ratios. For example, size (2,6,2) gives ratios 1
        // and 3 and returns (3,1).
        float ratioU = size.x / size.z;
        float ratioV = size.y / size.z;
        boolean ratiosMatchVector = ratioU > ratioV;
        return Pair.of(
                ratiosMatchVector ? ratioU : ratioV, 
                ratiosMatchVector ? ratioV : ratioU);
    }
}
