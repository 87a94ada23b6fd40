// Stand-in for the processing engine's ascope datagrams (SMSF, SMSB, SMSS, SMSP): the split-beam parts of the
// pencil beams' complex samples.
package no.torteno.korona.data.datagram;

import java.util.Set;

public class AscopeDatagram extends Datagram {
    public static final Set<String> TYPES = Set.of("SMSF", "SMSB", "SMSS", "SMSP");

    public final AscopeData data = new AscopeData();

    public AscopeDatagram(String type, long objectId) {
        super(type, objectId);
        data.type = type;
    }

    /** Reads "TIME SMSF firstrow= rows= firstcolumn= columns= values=re,im,...". */
    public static AscopeDatagram read(DatagramLine line) {
        AscopeDatagram dg = new AscopeDatagram(line.getType(), line.getTime().toEpochMilli());
        dg.data.firstRow = (int) line.number("firstrow", 0);
        dg.data.rowCount = (int) line.number("rows", 0);
        dg.data.firstColumn = (int) line.number("firstcolumn", 0);
        dg.data.columnCount = (int) line.number("columns", 0);
        dg.data.values = line.floats("values");
        return dg;
    }
}
