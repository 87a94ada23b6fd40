/*
 * Groups one scatter object with its scatter rows, which are kept sorted by
 * ScatterLoader.SCATTER_ORDER. updateSummary writes the span of those rows back into the object.
 * It takes the first row's date and time as the start, and sets the duration from the gap between
 * the first and last rows plus the last row's own duration.
 */
package no.torteno.prombe.lsss.engine.database;

import java.util.NavigableSet;
import java.util.TreeSet;

import no.torteno.lsss.database.util.ObservationTime;
import no.torteno.prombe.lsss.engine.database.tables.hibernate.Scatter2D;
import no.torteno.prombe.lsss.engine.database.tables.hibernate.Scatter2DPK;
import no.torteno.prombe.lsss.engine.database.tables.hibernate.ScatterObject2D;

public final class ScatterSummary
{
    final ScatterObject2D scatterObject;
    final NavigableSet<Scatter2D> scatters = new TreeSet<>(ScatterLoader.SCATTER_ORDER);

    ScatterSummary(ScatterObject2D scatterObject)
    {
        this.scatterObject = scatterObject;
    }

    public ScatterObject2D getScatterObject()
    {
        return scatterObject;
    }

    public NavigableSet<Scatter2D> getScatters()
    {
        return scatters;
    }

    /**
     * Requires at least one row, because first() and last() on an empty TreeSet throw
     * NoSuchElementException. The millisecond gap is divided by 10 before the last row's duration
     * is added. For example, a 1500 ms gap gives 150 plus that duration.
     */
    final void updateSummary()
    {
        Scatter2DPK start = scatters.first().getCompId();
        Scatter2DPK end = scatters.last().getCompId();
        long startTime = ObservationTime.toMillis(start);
        long endTime = ObservationTime.toMillis(end);
        scatterObject.setDuration((int) ((endTime - startTime) / 10) + scatters.last().getDuration());
        scatterObject.setObservationDate(start.getObservationDate());
        scatterObject.setObservationTime(start.getObservationTime());
    }
}
