/*
 * Combines the bounding boxes of a school's pings into one rectangle in degrees. compute reads
 * each per-ping list's BoxPerPingAspect and unites the boxes in turn into one value shown with six
 * decimals.
 */
package no.torteno.aspect.box;

import java.awt.geom.Rectangle2D;
import java.util.List;

import no.torteno.aspect.AllPingsAspect;
import no.torteno.aspect.Aspects;
import no.torteno.aspect.PerPingList;
import no.torteno.korona.util.value.RectangleValue;
import no.torteno.korona.util.value.Value;
import no.torteno.profos.model.PingCache;
import no.torteno.school.School;
import no.torteno.school.detection.MaskMap;

/** The bounding box of the school over all its pings: the union of the per-ping boxes. */
public final class BoxAllPingsAspect extends AllPingsAspect {

    private final RectangleValue boxValue;

    BoxAllPingsAspect(BoxAllPingsSource source) {
        super(source);
        // Labelled after its source, with the unit "°" and six decimals, which is about 0.1 m of
        // latitude.
        boxValue = new RectangleValue(source.getLabel(), "°", "%.6f");
    }

    /** In degrees of longitude and latitude. */
    public Rectangle2D getBounds() {
        return boxValue.getRectangle();
    }

    @Override
    public List<? extends Value> getValues() {
        return List.of(boxValue);
    }

    @Override
    public void compute(School school, MaskMap masks, PingCache schedule, Aspects perPing) {
        Rectangle2D union = null;
        for (PerPingList list : perPing.getPerPing().values()) {
            Rectangle2D box = list.findAspect(BoxPerPingAspect.class).getBounds();
            // The first box is cloned, and createUnion returns a new rectangle, so no per-ping
            // aspect's bounds are changed. Example: boxes (0,0,1,1) and (2,0,1,1) give (0,0,3,1).
            union = union == null ? (Rectangle2D) box.clone() : union.createUnion(box);
        }
        // With no per-ping lists the union stays null and the value is not set.
        if (union != null) {
            boxValue.set(union);
        }
    }
}
