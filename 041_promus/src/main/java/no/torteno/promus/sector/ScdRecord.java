/*
 * Binary datagram holding a start point, an end point, a time offset and a spread. The ByteBuffer
 * constructor and write use the same field layout in the same order, and TYPE links the SCD0 tag
 * to that constructor for decoding.
 */
package no.torteno.promus.sector;

import java.nio.ByteBuffer;

import no.torteno.korona.data.datagram.BinaryDatagram;
import no.torteno.korona.data.datagram.DatagramType;
import no.torteno.korona.data.datagram.SimpleDatagramType;
import no.torteno.korona.data.io.binary.codec.GeometryCodec;
import no.torteno.tools.math.geometry.Point3D;
import no.torteno.tools.math.geometry.Spread;

public final class ScdRecord extends BinaryDatagram {
    /**
     * The constructor reference matches the (long, ByteBuffer) constructor, which is the decoding
     * path.
     */
    public static final DatagramType TYPE = new SimpleDatagramType("SCD0", ScdRecord::new);
    private final Point3D startPoint;
    private final Point3D endPoint;
    private final Spread spread;
    private final double timeOffset;

    public ScdRecord(long time, Point3D startPoint, Point3D endPoint, double timeOffset, Spread spread) {
        super(time);
        this.startPoint = startPoint;
        this.endPoint = endPoint;
        this.spread = spread;
        this.timeOffset = timeOffset;
    }

    /**
     * Reads in the order start point, end point, time offset, spread, which differs from the
     * argument order of the other constructor; write must keep this order for records to
     * round-trip.
     */
    public ScdRecord(long time, ByteBuffer input) {
        super(time);
        startPoint = GeometryCodec.readPoint(input);
        endPoint = GeometryCodec.readPoint(input);
        timeOffset = input.getDouble();
        spread = Spread.read(input);
    }

    @Override
    public void write(ByteBuffer output) {
        GeometryCodec.writePoint(output, startPoint);
        GeometryCodec.writePoint(output, endPoint);
        output.putDouble(timeOffset);
        spread.write(output);
    }

    @Override
    public DatagramType getType() {
        return TYPE;
    }

    public Point3D getStartPoint() {
        return startPoint;
    }

    public Point3D getEndPoint() {
        return endPoint;
    }

    public Spread getSpread() {
        return spread;
    }

    public double getTimeOffset() {
        return timeOffset;
    }
}
