package no.torteno.promus.echo;

import java.nio.ByteBuffer;

import no.torteno.korona.data.record.DataRecord;
import no.torteno.korona.data.record.RecordType;
import no.torteno.tools.math.geometry.Frame;
import no.torteno.tools.math.geometry.Vector3f;

/**
 * One pose record: position, direction, depth and frame, with the given time passed to DataRecord.
 * The binary layout is shared by the ByteBuffer constructor and writeFields.
 */
public class Pose extends DataRecord {
    private final Vector3f position;
    private final Vector3f direction;
    private final Frame frame;
    private final double depth;

    public Pose(long time, Vector3f position, Vector3f direction, double depth, Frame frame) {
        super(time);

        this.position = position;
        this.direction = direction;
        this.frame = frame;
        this.depth = depth;
    }

    /**
     * Reads in the exact order writeFields writes: position xyz and direction xyz as floats, depth
     * as a double, then the frame. Both sides must change together.
     */
    public Pose(long time, ByteBuffer buffer) {
        super(time);

        position = new Vector3f(buffer.getFloat(), buffer.getFloat(), buffer.getFloat());
        direction = new Vector3f(buffer.getFloat(), buffer.getFloat(), buffer.getFloat());
        depth = buffer.getDouble();
        frame = Frame.read(buffer);
    }

    public void write(ByteBuffer buffer) {
        writeFields(buffer);
    }

    /**
     * Fixed part is 6 floats plus one double, 32 bytes, before the frame's own bytes.
     */
    protected void writeFields(ByteBuffer buffer) {
        buffer.putFloat(position.x);
        buffer.putFloat(position.y);
        buffer.putFloat(position.z);

        buffer.putFloat(direction.x);
        buffer.putFloat(direction.y);
        buffer.putFloat(direction.z);

        buffer.putDouble(depth);

        frame.write(buffer);
    }

    public RecordType getType() {
        return PromusPlugin.scdRecord;
    }

    public Vector3f getPosition() {
        return position;
    }

    public Vector3f getDirection() {
        return direction;
    }

    public Frame getFrame() {
        return frame;
    }
}
