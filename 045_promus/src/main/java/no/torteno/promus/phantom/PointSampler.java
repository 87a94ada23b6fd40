/*
 * Samples one point: it converts the point to polar coordinates, finds the data index from polar Y
 * and Z, and asks the SampleFunction for the value at polar X as range. Points outside coverage,
 * or with no sample, give an empty Optional.
 */
package no.torteno.promus.phantom;

import java.util.Optional;

import no.torteno.korona.data.model.DataFrame;
import no.torteno.promus.plugin.data.promus.PromusData;
import no.torteno.tools.math.Coordinates;
import no.torteno.tools.math.geometry.Vector3;

public class PointSampler implements BeamSampler {

    private final SampleFunction aggregator;

    public PointSampler(SampleFunction aggregator) {
        this.aggregator = aggregator;
    }

    @Override
    public Optional<Float> sample(Vector3 beamPos, PromusData data,
                                  DataFrame frame, PhantomBeam phantomBeam) {

        var pdpos = Coordinates.toPolar(beamPos);
        int index = data.findIndex(pdpos.getY(), pdpos.getZ());
        if (index < 0) {
            return Optional.empty();
        }

        float val = aggregator.sample(frame, data, index, pdpos.getX());
        // NO_VALUE is negative infinity, so a real sample of negative infinity is dropped too.
        if (val != SampleFunction.NO_VALUE) {
            return Optional.of(val);
        } else {
            return Optional.empty();
        }
    }
}
