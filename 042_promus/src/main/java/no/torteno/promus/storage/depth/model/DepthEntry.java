package no.torteno.promus.storage.depth.model;

import no.torteno.tools.math.geometry.Vector3;

/**
 * One entry of a depth map: where the tracked object stood at one time.
 */
public interface DepthEntry {

    Vector3 getPosition();
}
