/*
 * Derives the display geometry of one ping from its sample count, its sample spacing and the angle
 * span in its ping definition. The two-argument constructor computes every value once. The
 * no-argument constructor gives a placeholder with zero range and unit scale, which PingState
 * holds until a ping is loaded. Renderers and PingTool read these values to size and centre the
 * drawn fan.
 */
package no.torteno.prombe.lsss.ping;

import no.torteno.korona.data.echo.Ping;
import no.torteno.korona.data.echo.raw.channel.ChannelData;
import no.torteno.korona.data.util.PingUtils;
import no.torteno.prombe.model.transducer.PingDefinition;

public class PingGeometry {

    private final int channel;
    private final int sampleCount;
    private final float rangeLength;
    private final float halfRange;
    private final float scale;

    public PingGeometry() {
        this.channel = 0;
        this.sampleCount = 0;
        this.rangeLength = 0.0f;
        this.halfRange = 0.0f;
        this.scale = 1.0f;
    }

    public PingGeometry(PingDefinition p, Ping ping) {
        this.channel = ping.getHeader().getChannelInfo().getNumber();
        this.sampleCount = PingUtils.getSampleCount(ping);
        ChannelData data = ping.getFirstChannel();
        // A ping with no first channel gets zero spacing, and so a zero range length.
        float dz = data == null ? 0.0f : data.getSampleDistance();
        this.rangeLength = (float) this.sampleCount * dz;
        double angle1 = Math.toRadians(p.getMinAngle());
        double angle2 = Math.toRadians(p.getMaxAngle());
        double maxAngle1 = Math.max(Math.abs(Math.cos(angle1)), Math.abs(Math.cos(angle2)));
        float maxY = (float) ((double) this.rangeLength * maxAngle1) / 1.0f;
        this.halfRange = this.rangeLength / 2.0f;
        // The scale comes out as twice the larger |cos| of the two edge angles. For edges at -60
        // and 30 degrees and a range length of 100, maxY is 86.6, halfRange is 50 and scale is
        // about 1.73.
        this.scale = maxY / this.halfRange;
    }

    int getChannel() {
        return channel;
    }

    public int getSampleCount() {
        return sampleCount;
    }

    public float getRangeLength() {
        return rangeLength;
    }

    float getHalfRange() {
        return halfRange;
    }

    public float getScale() {
        return scale;
    }

}
