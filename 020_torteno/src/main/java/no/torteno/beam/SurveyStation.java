/*
 * Decodes a fixed-layout target record from a ByteBuffer into immutable fields and exposes it as
 * TargetInfo. toString gives a comma-separated row and getCategory a labelled multi-line view.
 */
package no.torteno.beam;

import java.nio.ByteBuffer;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

import no.torteno.profos.model.TargetInfo;
import no.torteno.korona.data.io.binary.util.BinaryText;
import no.torteno.tools.MathUtils;
import no.torteno.tools.geo.GeoPoint;

/**
 * Target record read from a binary block.
 */
class SurveyStation implements TargetInfo {

    private final int id; // 4 bytes
    /**
     * type, speed, course, area and volume have no accessor; they appear only in toString and
     * getCategory.
     */
    private final int type; // 4 bytes
    private final String name; // 32 bytes
    private final GeoPoint location; // 8 * 2 bytes
    private final double depth; // 8 bytes
    private final double speed; // 8 bytes
    private final double course; // 8 bytes
    private final double area; // 8 bytes
    private final double volume; // 8 bytes

    /**
     * Besides the 32-length name, the record takes 4 + 4 + 16 + 40 = 64 bytes of numbers, read in
     * this exact order.
     */
    SurveyStation(ByteBuffer buffer) {
        id = buffer.getInt();
        type = buffer.getInt();
        name = BinaryText.readString(buffer, 32);

        // Latitude comes first in the block, so y is read before x. GeoPoint takes x then y.
        double y = buffer.getDouble();
        double x = buffer.getDouble();
        location = new GeoPoint(x, y);

        depth = buffer.getDouble();
        speed = buffer.getDouble();
        course = buffer.getDouble();
        area = buffer.getDouble();
        volume = buffer.getDouble();
    }

    @Override
    public int getId() {
        return id;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public GeoPoint getPosition() {
        return location;
    }

    @Override
    public double getDistance() {
        // Reports the depth field unchanged.
        return depth;
    }

    @Override
    public String toString() {
        // Latitude (getY) is written before longitude (getX), matching their order in the block.
        return id + "," + type + ","
                + name + "," + location.getY() + ","+ location.getX() + ","
                + depth + "," + speed + ","
                + course + "," + area + "," + volume;
    }

    @Override
    public String getCategory() {
        // Coordinates get six decimals and the other doubles two. Both formats use
        // MathUtils.formatSymbols, so the decimal separator follows those symbols rather than the
        // default locale.
        DecimalFormatSymbols symbols = MathUtils.formatSymbols();
        DecimalFormat df3 = new DecimalFormat("0.00", symbols);
        DecimalFormat df6 = new DecimalFormat("0.000000", symbols);
        return id + "\tID\n"
                + type + "\tType\n"
                + name + "\tName\n"
                + df6.format(location.getY()) + "\tLatitude\n"
                + df6.format(location.getX()) + "\tLongitude\n"
                + df3.format(depth) + "\tDepth(m)\n"
                + df3.format(speed) + "\tSpeed(knots)\n"
                + df3.format(course) + "\tCourse(deg)\n"
                + df3.format(area) + "\tArea\n"
                + df3.format(volume) + "\tVolume\n";
    }
}
