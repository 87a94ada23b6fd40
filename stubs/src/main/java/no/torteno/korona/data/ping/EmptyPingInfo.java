// Stand-in for the processing engine's placeholder ping info: a ping the index lists but whose data is missing.
package no.torteno.korona.data.ping;

public class EmptyPingInfo extends DataMetadata {
    public EmptyPingInfo(long time, long index) {
        super(time, index, 0, null);
    }
}
