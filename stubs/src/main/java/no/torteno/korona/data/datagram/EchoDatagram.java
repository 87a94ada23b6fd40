// Stand-in for the processing engine's echo (SMSM) datagram: complex samples of a block of beams of a ping.
package no.torteno.korona.data.datagram;

public class EchoDatagram extends Datagram {
    public final EchoHeader header = new EchoHeader();

    public EchoDatagram(long objectId) {
        super("SMSM", objectId);
    }

    /** Reads "TIME SMSM firstbeam= beams= firstsample= samples= values=re,im,...". */
    public static EchoDatagram read(DatagramLine line) {
        EchoDatagram dg = new EchoDatagram(line.getTime().toEpochMilli());
        dg.header.firstBeam = (int) line.number("firstbeam", 0);
        dg.header.beamCount = (int) line.number("beams", 0);
        dg.header.firstSample = (int) line.number("firstsample", 0);
        dg.header.sampleCount = (int) line.number("samples", 0);
        dg.header.samples = line.floats("values");
        return dg;
    }
}
