// Stand-in for the processing engine's PIN0 datagram: the vessel's heading, speed, course and the sound speed at a ping.
package no.torteno.korona.data.datagram;

import no.torteno.korona.data.ping.acoustic.echogram.ChannelData;

public class Pin0Datagram extends Datagram {
    public double heading;
    public double speed;
    public double course;
    public double soundSpeed;

    public Pin0Datagram(long objectId) {
        super("PIN0", objectId);
    }

    /** Reads "TIME PIN0 heading= speed= course= soundspeed=" (degrees, knots, m/s). */
    public static Pin0Datagram read(DatagramLine line) {
        Pin0Datagram dg = new Pin0Datagram(line.getTime().toEpochMilli());
        dg.heading = line.number("heading", 0);
        dg.speed = line.number("speed", 0);
        dg.course = line.number("course", 0);
        dg.soundSpeed = line.number("soundspeed", ChannelData.SOUND_SPEED);
        return dg;
    }
}
