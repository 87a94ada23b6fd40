/*
 * Timestamped datagram tagged "SCD0" that carries a position, a direction, a depth and a rotation
 * frame, and also serves as a depth map entry. The byte layout is three floats of position, three
 * floats of direction and a double depth (32 bytes), followed by the frame as written by
 * Rotation.write. The ByteBuffer constructor reads fields in exactly the order writeFields writes
 * them, so the two must change together. Both constructors consume and produce only the payload;
 * the time is handed to Datagram separately.
 */
package no.torteno.promus.echo;

import java.nio.ByteBuffer;

import no.torteno.korona.data.datagram.Datagram;
import no.torteno.korona.data.datagram.DatagramReader;
import no.torteno.promus.storage.depth.model.DepthEntry;
import no.torteno.tools.math.geometry.Rotation;
import no.torteno.tools.math.geometry.Transform;
import no.torteno.tools.math.geometry.Vector3;

public class Pose extends Datagram implements DepthEntry {
    private final Vector3 position;
    private final Vector3 direction;
    private final Rotation frame;
    private final double depth;

    public Pose(long time, Vector3 position, Vector3 direction, double depth, Rotation frame) {
        super("SCD0", time);

        this.position = position;
        this.direction = direction;
        this.frame = frame;
        this.depth = depth;
    }

    public Pose(long time, ByteBuffer buffer) {
        super("SCD0", time);

        // The buffer must be positioned at the payload start; reading advances it past the frame.
        position = new Vector3(buffer.getFloat(), buffer.getFloat(), buffer.getFloat());
        direction = new Vector3(buffer.getFloat(), buffer.getFloat(), buffer.getFloat());
        depth = buffer.getDouble();
        frame = Rotation.read(buffer);
    }

    @Override
    public void writeTo(ByteBuffer buffer) {
        writeFields(buffer);
    }

    /**
     * Writes at the buffer's current position and advances it, by 32 bytes plus whatever
     * Rotation.write adds.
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

    /**
     * Returns the plugin's shared reader for SCD0 records.
     */
    public DatagramReader getReader() {
        return PromusPlugin.scdRecord;
    }

    public Vector3 getPosition() {
        return position;
    }

    public Vector3 getDirection() {
        return direction;
    }

    public Rotation getFrame() {
        return frame;
    }

    /** The cluster's spread (its direction vector) as the depth map entry's extent. */
    @Override
    public Vector3 getSize() {
        return direction;
    }

    /** The frame's rotation, with no translation. */
    @Override
    public Transform getOrientation() {
        return new Transform(new Vector3(0, 0, 0), frame);
    }
}
