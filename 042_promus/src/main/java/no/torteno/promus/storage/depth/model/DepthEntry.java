/*
 * A read-only view of one pose sample: position, size and orientation together place the object's
 * box in space.
 */
package no.torteno.promus.storage.depth.model;

import no.torteno.tools.math.geometry.Transform;
import no.torteno.tools.math.geometry.Vector3;

/**
 * One entry of a depth map: where the tracked object stood at one time.
 */
public interface DepthEntry {

    Vector3 getPosition();

    /** The object's extent along its own axes. */
    Vector3 getSize();

    /** The turn from the object's axes into the frame of its position. */
    Transform getOrientation();
}
