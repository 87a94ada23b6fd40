/*
 * Builds one phantom channel by resampling every PROMBE beam onto a vertical depth grid.
 * Overlapping beams are merged through a PhantomBuffer, whose type decides how their values
 * combine. Each call resets the buffer, so its contents belong to the current ping only.
 */
package no.torteno.prombe.plugin.modules.phantom;

import java.util.Arrays;

import no.torteno.korona.data.ping.Ping;
import no.torteno.korona.data.ping.items.channel.PowerData;
import no.torteno.prombe.plugin.data.config.PrombeConfigurationItem;

import org.jspecify.annotations.Nullable;

/**
 * The implementation for a phantom projecting sample values on the vertical line.
 */
final class ChannelProjectionPhantom implements PhantomSource {
    private final float sampleDistance;
    private final PhantomBuffer buffer;

    ChannelProjectionPhantom(float sampleDistance, final PhantomBuffer buffer) {
        this.sampleDistance = sampleDistance;
        this.buffer = buffer;
    }

    @Nullable
    @Override
    public PowerData createPowerData(Ping ping, PrombeConfigurationItem prombeConfig) {
        PowerData any = ping.getFirstAvailablePowerData();
        if (any == null) {
            return null;
        }

        // The number of depth bins of size sampleDistance needed to reach the first available
        // channel's maximum range; for example, 100 m at 0.5 m gives 200 bins.
        int j2 = (int) Math.ceil(any.getMaxRange() / sampleDistance);
        buffer.reset(j2);
        int jMin = j2;
        int jMax = -1;
        for (int ch = 1; ch <= prombeConfig.getChannelCount(); ++ch) {
            final PowerData dg = ping.getPowerData(ch);
            if (dg == null) {
                continue;
            }
            final float angle = prombeConfig.getAngle(ch);
            for (int j = 0; j < j2; j++) {
                // The slant range in this beam that reaches depth j * sampleDistance. For downward
                // angles -sin is positive, so the range grows with j. Once it passes the last
                // sample, deeper bins would pass it too, hence the break.
                final float r = (float) (j * sampleDistance / -Math.sin(Math.toRadians(angle)));
                final int si = dg.rangeToContainingSampleIndex(r);
                if (si < 0) {
                    continue;
                }
                if (si >= dg.getCount()) {
                    break;
                }
                buffer.put(j, dg.getSv()[si]);
                jMin = Math.min(jMin, j);
                jMax = Math.max(jMax, j);
            }
        }
        // No beam reached any bin, so this ping gets no phantom data.
        if (jMin > jMax) {
            return null;
        }
        // Only bins jMin to jMax are kept, with the offset set to jMin so that output sample 0
        // maps back to that depth.
        final PowerData pdg = any.makeCopyWithNoData();
        pdg.setOffset(jMin);
        pdg.setSampleDistance(sampleDistance);
        pdg.setSv(Arrays.copyOfRange(buffer.getValues(), jMin, jMax + 1));
        return pdg;
    }

    /**
     * Returns NaN, since this phantom lies on no single line; PhantomComputation reads sensor
     * distances only for the plane phantoms.
     */
    @Override
    public float getSensorDistance() {
        return Float.NaN;
    }

}
