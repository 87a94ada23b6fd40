/*
 * Derives the display scale of a ping from its sector grid and sample layout. It yields the full
 * range width, half of that as the common scale, and the ratio of x extent to half width, which is
 * used to stretch the drawing quad.
 */
package no.torteno.prombe.lsss.angle;

import no.torteno.korona.data.ping.Ping;
import no.torteno.korona.data.ping.acoustic.echogram.ChannelData;
import no.torteno.prombe.beams.SectorGrid;

public record PingGeometry(int ringCount, int sampleCount, float width, float halfWidth, float ratio) {
    public static PingGeometry empty() {
        return new PingGeometry(0, 0, 0.0f, 0.0f, 1.0f);
    }

    public static PingGeometry fromConfig(SectorGrid config, Ping ping) {
        int nR = config.getSectorCount();
        int nS = ping.getLayout().getDepthSize();
        ChannelData t = ping.getFirstChannelData();
        float maxR = (float)nS * (t == null ? 0.0f : t.getSampleDistance());
        double aMax = Math.toRadians(config.getLastAngle());
        double aMin = Math.toRadians(config.getStartAngle());
        // For example, 100 samples at 0.5 give width 50. With cosines 0.6 and 0.8, maxX is 40, the
        // half width 25 and the ratio 1.6.
        float maxX = (float)(maxR * Math.max(Math.abs(Math.cos(aMax)), Math.abs(Math.cos(aMin))));
        float maxXZ = maxX / 1.0f;
        float maxXYZ = maxR / 2.0f;
        // A zero half width, as when there is no channel data, gives ratio 1 instead of a division
        // by zero.
        return new PingGeometry(nR, nS, maxR, maxXYZ, maxXYZ == 0.0f ? 1.0f : maxXZ / maxXYZ);
    }

    public int getRingCount() {
        return ringCount;
    }

    public int getSampleCount() {
        return sampleCount;
    }

    public float getWidth() {
        return width;
    }

    public float getHalfWidth() {
        return halfWidth;
    }

    public float getRatio() {
        return ratio;
    }
}
