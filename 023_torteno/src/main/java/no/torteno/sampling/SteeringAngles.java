package no.torteno.sampling;

import no.torteno.tools.math.MathUtils;
import no.torteno.tools.math.linalg.Vec3;

/**
 * Angles in degrees derived from steering vectors in the horizontal coordinate system.
 */
final class SteeringAngles
{
    private SteeringAngles()
    {
    }

    /**
     * Positive when the vector points below the horizontal plane (negative z).
     */
    static double elevationDegrees(Vec3 vec)
    {
        return Math.toDegrees(Math.atan2(-vec.z(), MathUtils.hypot(vec.x(), vec.y())));
    }

    /**
     * Measured from +x toward +y, normalized to 0..360 degrees.
     */
    static double bearingDegrees(Vec3 vec)
    {
        return MathUtils.normalizeAngle0To360(Math.toDegrees(Math.atan2(vec.y(), vec.x())));
    }
}
