/*
 * Averages the along-beam and along-ring sizes that each ping's OmniSizeDetailItem computed,
 * giving the school one value of each. The sums are kept in double and divided by the count of
 * pings visited, so each ping weighs the same whatever the school's extent in it.
 */
package no.torteno.school.processing.aspect.size.omni;

import java.util.List;

import no.torteno.aspect.AllPingsAspect;
import no.torteno.aspect.Aspects;
import no.torteno.aspect.PerPingList;
import no.torteno.korona.util.value.FloatValue;
import no.torteno.korona.util.value.Value;
import no.torteno.profos.model.PingCache;
import no.torteno.school.School;
import no.torteno.school.detection.MaskMap;

/**
 * School level mean of the along-beam and along-ring sizes of its pings.
 */
public final class OmniSizeItem extends AllPingsAspect {

    private final FloatValue beamSize = new AlongBeamSizeColumn();
    private final FloatValue ringSize = new AlongRingSizeColumn();

    OmniSizeItem(SizeSource source) {
        super(source);
    }

    public float getAlongBeamSize() {
        return beamSize.getValue();
    }

    public float getAlongRingSize() {
        return ringSize.getValue();
    }

    @Override
    public List<? extends Value> getValues() {
        return List.of(beamSize, ringSize);
    }

    @Override
    public void compute(School school, MaskMap masks, PingCache schedule, Aspects perPing) {
        double beamSizeSum = 0;
        double ringSizeSum = 0;
        // The pings are counted in the loop rather than read from the map size; the two agree,
        // since every value is visited once.
        int pings = 0;
        // Each ping counts equally, e.g. along-beam sizes 2 m and 4 m average to 3 m.
        for (PerPingList list : perPing.getPerPing().values()) {
            // Every ping must carry an OmniSizeDetailItem; its result is used without a check.
            OmniSizeDetailItem size = list.findAspect(OmniSizeDetailItem.class);
            beamSizeSum += size.getAlongBeamSize();
            ringSizeSum += size.getAlongRingSize();
            pings++;
        }
        // With no pings, both sums and the count are zero, and 0.0 / 0 stores NaN.
        beamSize.setValue(beamSizeSum / pings);
        // The ring mean is formed the same way and has the same NaN case.
        ringSize.setValue(ringSizeSum / pings);
    }
}
