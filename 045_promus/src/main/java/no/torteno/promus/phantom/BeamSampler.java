/*
 * Gives one value for a point on a phantom beam from a frame's data, or an empty Optional when
 * there is no usable sample there.
 */
package no.torteno.promus.phantom;

import java.util.Optional;

import no.torteno.korona.data.model.DataFrame;
import no.torteno.promus.plugin.data.promus.PromusData;
import no.torteno.tools.math.geometry.Vector3;

public interface BeamSampler {
    Optional<Float> sample(Vector3 beamPos, PromusData data,
                           DataFrame frame, PhantomBeam phantomBeam);
}
