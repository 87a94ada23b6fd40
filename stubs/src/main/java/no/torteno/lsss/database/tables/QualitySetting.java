// Stand-in for the desktop host database's data quality setting: the quality code a stored
// scatter row is written with.
package no.torteno.lsss.database.tables;

public class QualitySetting {
    /**
     * The value of the quality column.
     */
    public final short quality;

    public QualitySetting(short quality) {
        this.quality = quality;
    }
}
