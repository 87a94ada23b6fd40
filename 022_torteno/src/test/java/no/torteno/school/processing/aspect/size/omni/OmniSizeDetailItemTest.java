/*
 * Computes both omni sizes from one ping mask of 32 beams by 20 samples, with 0.2 m per sample.
 * One sample lies on two beams on either side of beam 0, and one beam has two runs with a gap
 * between them.
 */
package no.torteno.school.processing.aspect.size.omni;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import no.torteno.b.b.b.mask.MaskSet;

/**
 * The omni sizes of a school in one ping: the along-beam size is the widest run span of a beam, gaps included; the
 * along-ring size counts the beams over a sample the shorter way round the ring.
 */
class OmniSizeDetailItemTest {

    @Test
    void sizesSpanGapsAndCountBeamsTheShortWayRound() {
        MaskSet mask = new MaskSet(32, 20);
        // Beams 1 and 30 both cover sample 10. Counted the short way, 30, 31, 0, 1 gives 4 beams,
        // not the 30 of the long way round.
        mask.getOrCreateMask(1).maskRange(10, 12);
        mask.getOrCreateMask(30).maskRange(10, 11);
        mask.getOrCreateMask(5).maskRange(3, 5);
        // The second run of beam 5. The gap between the runs still counts toward its span, which
        // gives the 7 samples the assertion expects.
        mask.getOrCreateMask(5).maskRange(8, 10);

        OmniSizeDetailItem item = new OmniSizeDetailSource().createDetail();
        // 0.2 scales both sizes from samples to metres.
        item.computeOmniSizes(mask, 0.2);

        // Beam 5 spans samples 3 to 10 with its gap: 7 samples of 0.2 m.
        assertEquals(1.4f, item.getAlongBeamSize(), 1e-5);
        // Sample 10 lies on beams 1 and 30 of 32: 4 beams across beam 0, at radius 10.5 samples.
        assertEquals((float) (10.5 * 4 * 0.2 * 2 * Math.PI / 32), item.getAlongRingSize(), 1e-5);
    }
}
