/*
 * Grows a region within a single datagram, scoring candidates by their distance to a given
 * Surface. It uses one Ping cell map built from the element. Every lookup by slot first checks
 * that the slot equals the element's time slot and throws IllegalArgumentException otherwise, so
 * growth cannot reach other datagrams. Accepted cells expand to their six neighbours, and finish
 * commits the cell map.
 */
package no.torteno.promus.lsss.grow;

import java.util.Optional;

import no.torteno.korona.data.element.Datagram;
import no.torteno.korona.data.element.TimeSlot;
import no.torteno.promus.lsss.school.School;
import no.torteno.promus.lsss.school.SchoolManager;
import no.torteno.promus.mapping.Ping;
import no.torteno.tools.math.geometry.Surface;

/**
 * RegionGrower which operates on a single element of data.
 */
public class VolumeGrower extends RegionGrower {
    private final Ping cellMap;
    private final Datagram element;

    public VolumeGrower(Datagram element, GrowParameters state, Surface dist, Optional<SchoolManager> surface, Optional<School> grower) {
        super(state, element.getDataHolder(), new DistanceScore(dist), surface, grower);
        // The cell map is built once here and shared by every grow on this instance.
        this.cellMap = new Ping(element);
        this.element = element;
    }

    @Override
    public void expandCell(TimeSlot slot, int beam, int sample, int depth) {
        expandNeighbors(slot, beam, sample, depth);
    }

    public Ping getCellMap() {
        return cellMap;
    }

    @Override
    public Ping handleFor(TimeSlot slot) {
        checkElement(slot);
        return cellMap;
    }

    private void checkElement(TimeSlot slot) {
        // Any slot other than the element's own, such as one passed to tryEnqueue, makes handleFor
        // and elementFor throw.
        if (!slot.equals(element.getTimeSlot())) {
            throw new IllegalArgumentException();
        }
    }

    @Override
    public void finish() {
        // Called at the end of every drain, so the cell map is committed after each grow.
        cellMap.commit();
    }

    @Override
    protected Datagram elementFor(TimeSlot slot) {
        checkElement(slot);
        return element;
    }
}
