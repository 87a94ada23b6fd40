/*
 * Holds sector values for one transceiver beam direction and exposes them through the SampleData
 * getters in the same slots SectorInfo uses: mode code as beam index, heading as angle offset,
 * tilt as gain, sound speed as depth and frequency as temperature.
 */
package no.torteno.echo.raw1;

import java.text.DecimalFormat;
import java.text.NumberFormat;

import no.torteno.profos.model.SampleData;
import no.torteno.korona.data.datagram.Pin0Datagram;
import no.torteno.korona.data.datagram.TxPingConfig;
import no.torteno.tools.MathUtils;

class TransceiverSectorInfo implements SampleData {

    private final int beamMode;
    private final float sectorHeading;
    private final float tilt;
    private final float soundSpeed;
    private final float frequency;

    TransceiverSectorInfo(BeamDirection beamMode, Pin0Datagram pin0, TxPingConfig txPingCfg, float sectorHeading) {
        // OMNI gives 0 and every other direction 2, matching the RAW1 mode codes.
        this.beamMode = (beamMode == BeamDirection.OMNI) ? 0 : 2;
        // The yaw computed by the factory, stored as given.
        this.sectorHeading = sectorHeading;
        // Tilt is the out-of-plane angle of the transmit direction vector, in degrees, from
        // AngleUtil.headingOf.
        tilt = (float) AngleUtil.headingOf(txPingCfg.direction);
        soundSpeed = (float) pin0.soundSpeed;
        frequency = txPingCfg.frequency;
    }

    @Override
    public String getName() {
        NumberFormat twoDecimals = new DecimalFormat("0.00", MathUtils.formatSymbols());
        return beamMode + "\tSector type\n"  +
                        twoDecimals.format(sectorHeading) + "\tSector heading\n" +
                        twoDecimals.format(tilt) + "\tTilt\n" +
                        soundSpeed + "\tSound speed\n" +
                        frequency + "\tFrequency";
    }

    @Override
    public int getBeamIndex() {
        return beamMode;
    }

    @Override
    public float getAngleOffset() {
        return sectorHeading;
    }

    @Override
    public float getGain() {
        return tilt;
    }

    @Override
    public float getDepth() {
        return soundSpeed;
    }

    @Override
    public float getTemperature() {
        return frequency;
    }
}
