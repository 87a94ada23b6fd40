/*
 * Converts a direction vector into degree angles: one measuring how far it leaves the x-y plane,
 * with z negated, and one within that plane.
 */
package no.torteno.echo.raw1;

import static java.lang.Math.atan2;
import static java.lang.Math.toDegrees;

import no.torteno.tools.MathUtils;
import no.torteno.tools.math.geometry.Vector3;

class AngleUtil {

    private AngleUtil() {
    }

    static double headingOf(Vector3 unit) {
        return toDegrees(atan2(-unit.z, MathUtils.length(unit.x, unit.y)));
    }

    static double bearingOf(Vector3 unit) {
        return MathUtils.normalizeAngle(toDegrees(atan2(unit.y, unit.x)));
    }

}
