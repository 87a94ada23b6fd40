/*
 * Pairs one stored scatter object with its pings, kept in time order, and updateObject rewrites
 * the object's start date, start time and duration from the first and last ping.
 */
package no.torteno.promus.lsss.engine.database;

import java.util.NavigableSet;
import java.util.TreeSet;

import no.torteno.lsss.database.util.ObservationTime;
import no.torteno.promus.lsss.engine.database.tables.hibernate.Scatter3D;
import no.torteno.promus.lsss.engine.database.tables.hibernate.Scatter3DPK;
import no.torteno.promus.lsss.engine.database.tables.hibernate.ScatterObject3D;

/**
 * Grouping with an object and it's pings.
 *
 */
public final class ScatterGroup {
    final ScatterObject3D object;
    /**
     * Ordered by RegrowController.BY_TIME so first and last are the earliest and latest ping;
     * pings that compare equal under it are kept only once.
     */
    final NavigableSet<Scatter3D> pings = new TreeSet<>(RegrowController.BY_TIME);

    ScatterGroup(ScatterObject3D object) {
        this.object = object;
    }

    public ScatterObject3D getObject() {
        return object;
    }

    public NavigableSet<Scatter3D> getPings() {
        return pings;
    }

    /**
     * Updates stored object for the group with the new range.
     */
    final void updateObject() {
        // Requires at least one ping, since first and last throw NoSuchElementException on an
        // empty set.
        Scatter3DPK from = pings.first().getCompId();
        Scatter3DPK to = pings.last().getCompId();

        long fromRegrow = ObservationTime.toMillis(from);
        long toRegrow = ObservationTime.toMillis(to);

        // The span in milliseconds is divided by 10, e.g. pings 2000 ms apart give 200, and the
        // last ping's duration is added before casting to int.
        long delta = (toRegrow - fromRegrow) / 10;
        object.setDuration((int) delta + pings.last().getDuration());
        object.setObservationDate(from.getObservationDate());
        object.setObservationTime(from.getObservationTime());
    }
}
