/*
 * Builds a ping's transform from a fixed offset and rotation plus the depth and heading of a
 * field's reference beam; getTransform applies a separate half turn about x on top.
 */
package no.torteno.promus.ping;

import no.torteno.korona.data.field.Field;
import no.torteno.tools.math.geometry.Rotation;
import no.torteno.tools.math.geometry.Transform;
import no.torteno.tools.math.geometry.Vector3;

import org.jetbrains.annotations.Nullable;

/**
 * Builds the transform of a ping from a fixed offset and angle, a half turn about
 * the x axis, and the depth and heading of the field's reference beam.
 */
public final class ViewTransform {
    private final Transform flipTransform;
    private final Transform baseTransform;
    private final boolean isEnabled = true;

    public ViewTransform(Vector3 offset, float angle) {
        // Half turn about the x axis
        Rotation rotation = Rotation.fromAxisAngle(
            180.0, new Vector3(1, 0, 0)
        );
        flipTransform = new Transform(Vector3.ORIGIN, rotation);
        // The rotation is the given angle about z times a half turn about x.
        baseTransform = new Transform(
            offset,
            Rotation.fromAxisAngle(angle, new Vector3(0, 0, 1))
            .times(Rotation.fromAxisAngle(180.0, new Vector3(1, 0, 0)))
        );
    }

    public Transform getFlipTransform() {
        return flipTransform;
    }

    /**
     * With no field or no reference beam, depth and heading stay 0 and the result equals the base
     * transform.
     */
    public Transform computeTransform(@Nullable Field field) {
        float depth = 0;
        float heading = 0;
        if (field != null) {
            var general = field.getReferenceBeam();
            if (general != null) {
                depth = general.getDepth();
                heading = general.getHeading();
            }
        }
        // Depth moves only z; e.g. offset (1, 2, 3) and depth 20 give (1, 2, 23).
        Vector3 offset = baseTransform.getTranslation().plus(0, 0, depth);
        Rotation rotation = Rotation.fromAxisAngle(
            heading,
           new Vector3(0, 1, 0)
        );
        // The heading about y multiplies on the right of the base rotation, and the base scale is
        // kept.
        return new Transform(
            offset,
            baseTransform.getRotation().times(rotation),
            baseTransform.getScale()
        );
    }

    public Transform getTransform(Field field) {
        // The flip multiplies on the left of the computed transform.
        return flipTransform.times(computeTransform(field));
    }

}
