/*
 * Measures a fragment's extent from the index intervals in each substep of its attribute data.
 * updateFragment passes the raw ping's range axis step as the scale to computeOmniSizes, which
 * fills the two fields that BeamSizeCalc later reads through the getters.
 */
package no.torteno.school.analysis.calc.size.omni;

import java.util.Arrays;
import java.util.List;

import no.torteno.korona.model.data.Substep;
import no.torteno.korona.model.field.Field;
import no.torteno.korona.model.field.NumberField;
import no.torteno.school.School;
import no.torteno.school.analysis.calc.FragmentCalc;
import no.torteno.school.data.model.PingSample;
import no.torteno.school.data.model.SchoolPlan;
import no.torteno.school.data.model.attribute.AttributeData;
import no.torteno.school.data.store.SchoolStore;

/**
 * Fragment sizes estimated from the index intervals of each substep.
 * <p>
 * The along-beam size is the widest index span of any substep, the
 * along-ring size the largest (index + 0.5) times the number of substeps
 * it is spread over, scaled by 2 * pi / substep count.
 */
public class OmniSizeCalc extends FragmentCalc {

    private final NumberField beamSize = new AlongBeamSizeField();

    private final NumberField ringSize = new AlongRingSizeField();

    public OmniSizeCalc(OmniSizeDef def) {
        super(def);
    }

    @Override
    public List<? extends Field> getFields() {
        return Arrays.asList(beamSize, ringSize);
    }

    public float getMaxBeamSize() {
        return beamSize.getValue();
    }

    public float getMaxRingSize() {
        return ringSize.getValue();
    }

    @Override
    public void updateFragment(School school, AttributeData event,
                               SchoolPlan plan, PingSample raw,
                               SchoolStore store) {
        // The axis step converts index counts into range units, so a span of 6 with a step of 0.5
        // becomes 3.
        double scale = raw.getRangeAxis().getStep();
        computeOmniSizes(event, scale);
    }

    void computeOmniSizes(AttributeData event, double scale) {
        int maxBeamDegrees = 0;
        // These arrays hold, for each index, the first and last substep numbers that cover it; the
        // MAX_VALUE and MIN_VALUE fills mark indices that no substep touches.
        int[] minIndices = new int[event.getSampleCount()];
        int[] maxIndices = new int[event.getSampleCount()];
        Arrays.fill(minIndices, Integer.MAX_VALUE);
        Arrays.fill(maxIndices, Integer.MIN_VALUE);
        Substep[] substeps = event.getSubsteps();
        for (int i = 0; i < substeps.length; i++) {
            Substep substep = substeps[i];
            if (substep == null) {
                continue;
            }
            int[] limits = substep.getIntervals().getBounds();
            if (limits.length == 0) {
                // Empty substep, nothing to add
                continue;
            }
            // Measured from the first start to the last end, so gaps between one substep's
            // intervals still count toward the span.
            maxBeamDegrees = Math.max(maxBeamDegrees,
                    limits[limits.length - 1] - limits[0]);
            // Limits come in pairs of start (inclusive) and end (exclusive)
            for (int lix = 0; lix < limits.length;) {
                int min = limits[lix++];
                int max = limits[lix++];
                // Each covered index is used directly as an array position, so bounds must stay
                // below the sample count; substeps run in ascending order, so the last write is
                // the highest substep.
                for (int deg = min; deg < max; deg++) {
                    if (i < minIndices[deg]) {
                        minIndices[deg] = i;
                    }
                    maxIndices[deg] = i;
                }
            }
        }
        double maxRingDegrees = 0;
        for (int deg = 0; deg < maxIndices.length; deg++) {
            int l = maxIndices[deg];
            if (l < 0) {
                continue;
            }
            int f = minIndices[deg];
            // s is the number of substeps spanned, taking the shorter way round the ring: with 16
            // substeps, f = 1 and l = 14, the direct gap is 13 and the wrapped one is 3, so s = 4.
            int s = 1 + Math.min(l - f, event.getSubstepCount() + f - l);
            double center = (deg + 0.5);
            maxRingDegrees = Math.max(maxRingDegrees, center * s);
        }
        beamSize.setValue(maxBeamDegrees * scale);
        // The arc is radius times angle: index 9 spread over 4 of 16 substeps with a scale of 0.5
        // gives 9.5 * 4 * 0.5 * 2π / 16 ≈ 7.46.
        ringSize.setValue(maxRingDegrees * scale * 2 * Math.PI / event.getSubstepCount());
    }

}
