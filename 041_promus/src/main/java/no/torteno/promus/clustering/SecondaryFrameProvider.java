/*
 * Gives the same heading-based rotation about the vertical axis as the primary provider. The
 * clusterer installs a new instance after each frame and maps both the current and the previous
 * cluster extents through it when matching clusters across frames.
 */
package no.torteno.promus.clustering;

import no.torteno.korona.data.model.DataFrame;
import no.torteno.korona.util.transform.TransformProvider;
import no.torteno.tools.math.geometry.Rotation;
import no.torteno.tools.math.geometry.Vector3;

class SecondaryFrameProvider extends TransformProvider {
    final SchoolClusterer owner;

    SecondaryFrameProvider(SchoolClusterer schoolClusterer, DataFrame frame) {
        super(frame);
        this.owner = schoolClusterer;
    }

    @Override
    protected Rotation computeTransform(DataFrame input) {
        // rotation about the vertical axis
        return Rotation.aroundAxis(180 - owner.getReferenceValue(),
                new Vector3(0,0,1));
    }
}
