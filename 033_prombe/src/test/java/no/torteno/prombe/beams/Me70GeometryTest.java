/*
 * Builds small configuration datagrams from an XML template and checks the sector grid parsed from
 * them. It covers the sector angles, the sector lookup, which indices count as phase beams and
 * their angle, and that a one-beam fan gives no grid.
 */
package no.torteno.prombe.beams;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.List;
import java.util.Set;

import no.torteno.korona.data.datagram.ConfigurationDatagram;

import org.dom4j.DocumentHelper;
import org.junit.jupiter.api.Test;

/**
 * The ME70 CON1 parser as the datagram plug-in registers it. Begins behind the licence check: the plug-in is created
 * as the engine does once PrombeService.isSupported (feature 14) has passed.
 */
class Me70GeometryTest {

    /**
     * Steering and frequencies are semicolon lists, one entry per beam array. The template names
     * frequency before steering, so formatted passes them in that order and not in the parameter
     * order.
     */
    static ConfigurationDatagram con1(int beams, String steering, String frequencies) throws Exception {
        return new ConfigurationDatagram(7, DocumentHelper.parseText("""
                <ME70><Configuration>
                  <General/><Frequency/>
                  <Fan><parameter name="NoOfBeamsInFan" value="%d"/></Fan>
                  <RefBeamA><parameter name="Frequency" value="120000"/><parameter name="SteeringX" value="0"/></RefBeamA>
                  <RefBeamB><parameter name="Frequency" value="200000"/><parameter name="SteeringX" value="5"/></RefBeamB>
                </Configuration><BeamWeights/>
                <BeamArrays><parameter name="Frequency" value="%s"/><parameter name="SteeringAngle" value="%s"/></BeamArrays>
                <Calibration/></ME70>""".formatted(beams, frequencies, steering)));
    }

    @Test
    void sectorGridFromCon1() throws Exception {
        // Created for its side effect before any datagram is parsed; the returned plug-in is not
        // kept.
        new PrombeService().createPlugin();
        // A fan of 3 beams at 70, 80 and 90 kHz steered -10, 0 and 10, followed by the 120 and 200
        // kHz entries that match the two reference beams.
        SectorGrid grid = grid(con1(3, "-10;0;10;0;5", "70000;80000;90000;120000;200000"));
        // The angles fit 270 plus steering: centres at 260, 270 and 280, with edges half a step
        // out at 255 and 285.
        assertEquals(List.of(255f, 265f, 275f, 285f), grid.getAngles());
        assertEquals(2, grid.findSector(270f));
        // Entries 4 and 5, counted from 1, are the two at the reference beams' frequencies.
        assertEquals(Set.of(4, 5), grid.getPhaseIndices());
        // Entry 5 is steered 5, so 270 + 5 = 275.
        assertEquals(275f, grid.getAngle(5));

        assertNull(grid(con1(1, "0;0;5", "70000;120000;200000")), "a one-beam fan gives no grid");
    }

    static SectorGrid grid(ConfigurationDatagram con1) {
        // The first SectorGrid among the parsed components, or null when none was made.
        return con1.parseComponents().stream().filter(SectorGrid.class::isInstance).map(SectorGrid.class::cast)
                .findFirst().orElse(null);
    }
}
