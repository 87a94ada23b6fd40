// Stand-in for the processing engine's channel of a PCO0 transceiver (such as Pencil or Horizontal).
package no.torteno.korona.data.datagram;

/**
 * Beam widths in degrees, frequency in Hz, pulse length in seconds, power in W, transducer depth in metres.
 */
public class TransceiverChannel {

    public static class Transducer {
        public float depth;
    }

    public String channelId = "";
    public float beamWidthAlongship;
    public float beamWidthAthwartship;
    public float frequency;
    public float pulseLength;
    public double power;
    public Transducer transducer = new Transducer();
}
