// Stand-in for the desktop host database's view of a row or key that holds an observation date and time.
package no.torteno.lsss.database.tables.hibernate;

/**
 * Date as yyyyMMdd and time of day as HHmmssSS (hundredths), the database's two integer columns.
 */
public interface BaseObservationTimeContainer {

    int getObservationDate();

    int getObservationTime();
}
