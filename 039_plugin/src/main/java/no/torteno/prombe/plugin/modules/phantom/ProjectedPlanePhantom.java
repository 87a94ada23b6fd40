/*
 * Samples a vertical line at horizontal distance sensorDistance from the transducer. For each
 * depth bin it picks the beam whose angle points at that depth and reads the beam's value at the
 * matching slant range. The sample buffer is kept between calls and only ever grows.
 */
package no.torteno.prombe.plugin.modules.phantom;

import java.util.Arrays;

import no.torteno.korona.data.ping.Ping;
import no.torteno.korona.data.ping.items.channel.PowerData;
import no.torteno.prombe.plugin.data.config.PrombeConfigurationItem;
import no.torteno.tools.Utils;

import org.jspecify.annotations.Nullable;

/**
 * Phantom channel sampling the vertical line at horizontal distance {@code sensorDistance}.
 */
final class ProjectedPlanePhantom implements PhantomSource {
    private final float sampleDistance;
    private final float sensorDistance;
    private float[] sampleBuffer = Utils.EMPTY_FLOAT_ARRAY;

    ProjectedPlanePhantom(float sampleDistance, float sensorDistance) {
        this.sensorDistance = sensorDistance;
        this.sampleDistance = sampleDistance;
    }

    @Nullable
    @Override
    public PowerData createPowerData(Ping ping, PrombeConfigurationItem prombeConfig) {
        final PowerData any = ping.getFirstAvailablePowerData();
        if (any == null) {
            return null;
        }

        final float minAngle = prombeConfig.getMinAngle();
        final float maxAngle = prombeConfig.getMaxAngle();
        final float vAngle;
        // The starting bin skips depths shallower than where the outermost beam on the line's side
        // reaches it. With minimum angle 225, distance 10 and bin size 0.5, tan gives 1, so bins
        // start at 20 (10 m). When no beam lies on that side, vAngle 0 makes the start bin 0.
        if (sensorDistance >= 0 && minAngle <= 270.0F) {
            vAngle = minAngle;
        } else if (sensorDistance < 0 && maxAngle > 270.0F) {
            vAngle = maxAngle;
        } else {
            vAngle = 0.0F;
        }
        int j1 =
                (int) Math.floor(Math.abs(Math.tan(Math.toRadians(vAngle)) * sensorDistance) / sampleDistance);
        int j2 = (int) Math.ceil(any.getMaxRange() / sampleDistance);
        if (j2 > sampleBuffer.length) {
            sampleBuffer = new float[j2];
        }
        // Cleared so that bins skipped between jMin and jMax read 0 rather than a previous ping's
        // value.
        Arrays.fill(sampleBuffer, 0);
        int jMin = j2;
        int jMax = -1;
        for (int j = j1; j < j2; j++) {
            final float y = j * sampleDistance;
            // beam angle pointing at depth y on the line
            final float angle =
                    (float) Math.toDegrees(Math.atan2(y, sensorDistance)) + 180.0F;
            // Clamping makes angles beyond the fan use the outermost channel.
            final int ch =
                    Math.clamp(prombeConfig.getChannelForAngle(angle), 1, prombeConfig.getChannelCount());
            final PowerData dg = ping.getPowerData(ch);
            if (dg == null) {
                continue;
            }
            // Uses the chosen channel's own angle, so the sample lies at depth y even when that
            // beam points slightly off the line.
            final float r = (float) (y / -Math.sin(Math.toRadians(prombeConfig.getAngle(ch))));
            final int si = dg.rangeToContainingSampleIndex(r);
            if (si < 0) {
                continue;
            }
            // For downward beams the range only grows with depth, so once past the last sample no
            // deeper bin can be filled.
            if (si >= dg.getCount()) {
                break;
            }
            sampleBuffer[j] = dg.getSv()[si];
            jMin = Math.min(jMin, j);
            jMax = Math.max(jMax, j);
        }
        if (jMin > jMax) {
            return null;
        }
        // Only bins jMin to jMax are kept, with the offset set to jMin.
        final PowerData pdg = any.makeCopyWithNoData();
        pdg.setOffset(jMin);
        pdg.setSampleDistance(sampleDistance);
        pdg.setSv(Arrays.copyOfRange(sampleBuffer, jMin, jMax + 1));
        return pdg;
    }

    @Override
    public float getSensorDistance() {
        return sensorDistance;
    }

}
