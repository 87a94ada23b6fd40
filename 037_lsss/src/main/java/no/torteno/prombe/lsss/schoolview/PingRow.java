/*
 * Holds one school and computes its cells on demand from the school's current statistics, so
 * changed values show without rebuilding the row.
 */
package no.torteno.prombe.lsss.schoolview;

import no.torteno.korona.data.ping.Ping;
import no.torteno.korona.data.ping.acoustics.units.Decibels;
import no.torteno.prombe.lsss.engine.schools.School;

/**
 * A row of the school table, supplying the value of each column.
 */
class PingRow {
    final School ping;

    PingRow(School ping) {
        this.ping = ping;
    }

    /**
     * Column 0 is the first ping's time as text, 1 the volume and 2 the mean sV in decibels. The
     * order must match PingTableModel's column names and classes.
     */
    final Object cellValue(int column) {
        switch (column) {
            case 0: {
                return PingTableModel.DATE_TIME_FORMAT.format(((Ping) this.ping.getRange().first).getTime());
            }
            case 1: {
                return this.ping.getParameters().statistics.volume;
            }
            case 2: {
                return Decibels.fromLinear(this.ping.getParameters().statistics.averageSv);
            }
        }
        throw new IllegalArgumentException(Integer.toString(column));
    }
}
