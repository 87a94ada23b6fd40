/*
 * Stops a growing school from entering samples already owned by existing schools. At construction,
 * the masks of all given schools are merged into one beam set per ping index. A check looks up the
 * beam for the sample's channel and tests the sample's bit.
 */
package no.torteno.prombe.lsss.engine.grow.filter;

import java.util.HashMap;
import java.util.Map;

import no.torteno.korona.data.ping.Ping;
import no.torteno.korona.data.ping.PingIndex;
import no.torteno.korona.data.ping.acoustic.echogram.ChannelData;
import no.torteno.prombe.lsss.engine.schools.BeamSet;
import no.torteno.prombe.lsss.engine.schools.School;
import no.torteno.prombe.lsss.engine.schools.SchoolCollection;
import no.torteno.prombe.lsss.engine.schools.SchoolMask;
import no.torteno.prombe.lsss.engine.grow.PingPoint;

import org.jetbrains.annotations.Nullable;

public final class SchoolFilter implements CellFilter {

    /**
     * The first mask seen for a ping index is stored as a copy. Later merges therefore change only
     * this filter's data, never the beam sets held by that school's mask.
     */
    private final Map<PingIndex, BeamSet> schools = new HashMap<>();

    public SchoolFilter(SchoolCollection schools) {
        schools.getSchools().stream()
            .map(School::getMask)
            .forEach(this::addSchools);
    }

    @Override
    public boolean canGoTo(Ping ping, ChannelData channel, PingPoint sample, @Nullable ReasonCollector reasons) {
        var schoolMap = schools.get(ping.getPingIndex());
        // Pings with no school data, and channels with no beam in the set, always pass.
        if (schoolMap == null) {
            return true;
        }
        var beamCells = schoolMap.findBeam(sample.channel());
        if (beamCells != null && beamCells.isSet(sample.sampleIndex())) {
            if (reasons != null) {
                reasons.add("Point is inside existing school");
            }
            return false;
        }
        return true;
    }

    /**
     * Public, so further masks can be merged after construction; later checks then also avoid the
     * samples set in those masks.
     */
    public void addSchools(SchoolMask mask) {
        mask.getEntries().forEach((key, beams) -> {
            var schoolBeamFilter = schools.get(key);
            if (schoolBeamFilter == null) {
                schools.put(key, beams.copy());
            } else {
                schoolBeamFilter.mergeFrom(beams);
            }
        });
    }

}
