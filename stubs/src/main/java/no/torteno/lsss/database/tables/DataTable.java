// Stand-in for the desktop host's storage target: the host table plug-ins store their rows to, with the data quality
// the rows are written with.
package no.torteno.lsss.database.tables;

public class DataTable {
    private final QualitySetting quality;

    public DataTable(QualitySetting quality) {
        this.quality = quality;
    }

    public QualitySetting getQuality() {
        return quality;
    }
}
