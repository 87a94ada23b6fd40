/*
 * Holds fixed per-ping sector values taken from the RAW1 reference datagram and exposes them
 * through the SampleData getters. The getter names do not match their contents: getGain returns
 * tilt, getDepth sound speed and getTemperature frequency. getName renders all values, pulse
 * length included, as tab-separated lines of value and label.
 */
package no.torteno.echo.raw1;

import java.text.DecimalFormat;
import java.text.NumberFormat;

import no.torteno.profos.model.SampleData;
import no.torteno.korona.data.datagram.RawDatagram;
import no.torteno.korona.data.file.DataFile;
import no.torteno.korona.data.ping.Ping;
import no.torteno.tools.MathUtils;

class SectorInfo implements SampleData {

    private final int beamMode;
    private final float sectorHeading;
    private final float tilt;
    private final float soundSpeed;
    private final float frequency;
    private final float pulseLength;

    SectorInfo(Ping dg, RawDatagram pingData) {
        beamMode = beamModeCode(pingData.getMode());
        sectorHeading = sectorHeadingOf(dg, pingData);
        // Stored with the sign of the datagram tilt reversed.
        tilt = -pingData.getTilt();
        soundSpeed = pingData.getSoundSpeed();
        frequency = pingData.getFrequency();
        pulseLength = pingData.getPulseLength();
    }

    /**
     * Passes 0 and 2, the two modes checkBeamMode writes, and maps anything else to -1.
     */
    private static int beamModeCode(short beamModeType) {
        switch(beamModeType) {
            case 0:
                return 0;
            case 2:
                return 2;
            default:
                return -1;
        }
    }

    private static float sectorHeadingOf(Ping echoSounding, RawDatagram pingData) {
        // Negated heading of the first channel's orientation. For modes other than 0, the datagram
        // direction is subtracted as well: heading 10 and direction 45 give -55.
        float base = -echoSounding.get(DataFile.class).getChannels().get(0).getOrientation().heading;
        if(pingData.getMode() == 0) {
            return base;
        }
        else {
            return base - pingData.getDirection();
        }
    }

    @Override
    public String getName() {
        NumberFormat twoDecimals = new DecimalFormat("0.00", MathUtils.formatSymbols());
        NumberFormat threeDecimals = new DecimalFormat("0.000", MathUtils.formatSymbols());
        return                  beamMode + "\tSector type\n"  +
                         twoDecimals.format(sectorHeading) + "\tSector heading\n" +
                         twoDecimals.format(tilt) + "\tTilt\n" +
                                soundSpeed + "\tSound speed\n" +
                                frequency  + "\tFrequency\n" +
                         threeDecimals.format(pulseLength) + "\tPulse length";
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
