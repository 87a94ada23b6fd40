// Stand-in for the processing engine's transmit ping configuration of a PCO0 transceiver.
package no.torteno.korona.data.datagram;

import com.fasterxml.jackson.annotation.JsonSetter;

import no.torteno.tools.math.geometry.Vector3;

/**
 * The direction is a unit vector (x forward, y starboard, z down); openings in degrees, frequency in Hz.
 */
public class TxPingConfig {
    public String name = "";
    public Vector3 direction = new Vector3(1, 0, 0);
    public float horizontalOpening;
    public float verticalOpening;
    public float frequency;

    @JsonSetter("direction")
    public void setDirection(float[] xyz) {
        direction = new Vector3(xyz[0], xyz[1], xyz[2]);
    }
}
