/*
 * Supplies a rotation about the vertical axis by 180 minus the owning clusterer's stored heading.
 * The heading is read when the transform is computed, and the input frame is not consulted. The
 * clusterer builds one of these per frame and hands it to a ClusterAssigner.
 */
package no.torteno.promus.clustering;

import no.torteno.korona.data.model.DataFrame;
import no.torteno.korona.util.transform.TransformProvider;
import no.torteno.tools.math.geometry.Rotation;
import no.torteno.tools.math.geometry.Vector3;

class PrimaryFrameProvider extends TransformProvider {
    final SchoolClusterer owner;

    PrimaryFrameProvider(SchoolClusterer schoolClusterer, DataFrame frame) {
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
