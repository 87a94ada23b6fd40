/*
 * Stores a sensor offset: translation and rotation vectors, a sound speed and a 4x4 matrix, all
 * final. The binary layout is translation, rotation, sound speed as a double, then the matrix row
 * by row. The reading constructor consumes fields in exactly that order. TransformHistoryDatagram
 * also nests these records.
 */
package no.torteno.promus.core.data.datagrams;

import java.nio.ByteBuffer;
import java.time.Instant;

import no.torteno.korona.data.datagrams.DatagramPingItem;
import no.torteno.korona.data.datagrams.DatagramType;
import no.torteno.korona.data.formats.ek60.io.ByteBufferUtils;
import no.torteno.tools.math.linalg.Matrix4;
import no.torteno.tools.math.linalg.Vec3;

public final class SensorOffsetDatagram extends DatagramPingItem {

    public static final DatagramType TYPE = DatagramType.simple("SCD0", SensorOffsetDatagram::new);

    private final Vec3 translation;
    private final Vec3 rotation;
    /**
     * Kept separately from translation and rotation and not derived from them here, so the caller
     * must keep them consistent.
     */
    private final Matrix4 matrix;
    private final double soundSpeed;

    public SensorOffsetDatagram(Instant timestamp, Vec3 translation, Vec3 rotation, double soundSpeed, Matrix4 matrix) {
        super(timestamp);
        this.translation = translation;
        this.rotation = rotation;
        this.matrix = matrix;
        this.soundSpeed = soundSpeed;
    }

    public SensorOffsetDatagram(Instant timestamp, ByteBuffer in) {
        super(timestamp);
        // Reads in write order; swapping any two reads shifts every later field.
        translation = ByteBufferUtils.readVec3(in);
        rotation = ByteBufferUtils.readVec3(in);
        soundSpeed = in.getDouble();
        matrix = Matrix4.readRowWise(in);
    }

    @Override
    public void write(ByteBuffer out) {
        ByteBufferUtils.writeVec3(out, translation);
        ByteBufferUtils.writeVec3(out, rotation);
        out.putDouble(soundSpeed);
        matrix.writeRowWise(out);
    }

    @Override
    public DatagramType getDatagramType() {
        return TYPE;
    }

    public Vec3 getTranslation() {
        return translation;
    }

    public Vec3 getRotation() {
        return rotation;
    }

    public Matrix4 getMatrix() {
        return matrix;
    }

    public double getSoundSpeed() {
        return soundSpeed;
    }

}
