/*
 * Averages the per-fragment size results at school level. updateSchool walks every fragment in the
 * school fragments and takes the OmniSizeCalc stored for each one. It sums the along-beam and
 * along-ring values and divides both sums by the fragment count. It reads those fragment calcs as
 * they stand, so their values come from OmniSizeCalc's own update.
 */
package no.torteno.school.analysis.calc.size.omni;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import no.torteno.korona.model.field.Field;
import no.torteno.korona.model.field.NumberField;
import no.torteno.school.School;
import no.torteno.school.analysis.calc.FragmentCalcs;
import no.torteno.school.analysis.calc.SchoolCalc;
import no.torteno.school.analysis.calc.SchoolFragments;
import no.torteno.school.analysis.event.Attachment;
import no.torteno.school.data.model.Attribute;
import no.torteno.school.data.model.SchoolPlan;

/**
 * School level mean of the along-beam and along-ring sizes of the fragments.
 */
public class BeamSizeCalc extends SchoolCalc {

    /**
     * Keeps the units and format of the fragment-level field but reports the name
     * AlongBeamSize.mean.
     */
    private final NumberField beamSize = new AlongBeamSizeMean(this);

    private final NumberField ringSize = new AlongRingSizeMean(this);

    public BeamSizeCalc(OmniSizeSpec spec) {
        super(spec);
    }

    public float getMeanBeamSize() {
        return beamSize.getValue();
    }

    public float getMeanRingSize() {
        return ringSize.getValue();
    }

    @Override
    public List<? extends Field> getFields() {
        return Arrays.asList(beamSize, ringSize);
    }

    @Override
    public void updateSchool(School school, Attachment event,
                               SchoolPlan plan, SchoolFragments schoolFragments) {
        double beamSizeSum = 0;
        double ringSizeSum = 0;
        int fragments = 0;
        for (Map.Entry<Attribute, FragmentCalcs> entry
                : schoolFragments.getCalcs().entrySet()) {
            FragmentCalcs fragCalc = entry.getValue();
            // Each fragment's calcs are looked up by class, so every fragment here is read through
            // its OmniSizeCalc.
            OmniSizeCalc sizeCalc = fragCalc.<OmniSizeCalc>get(
                    OmniSizeCalc.class);
            beamSizeSum += sizeCalc.getMaxBeamSize();
            ringSizeSum += sizeCalc.getMaxRingSize();
            fragments++;
        }
        // Plain arithmetic mean: fragments with along-beam sizes 2 and 4 give 6 / 2 = 3.
        beamSize.setValue(beamSizeSum / fragments);
        ringSize.setValue(ringSizeSum / fragments);
    }
}
