/*
 * Decodes a ping header made of 27 consecutive shorts, turning angle fields into degrees and
 * speeds into unsigned tenths as they are read. The PingHeader and SampleData accessors then serve
 * these fields, some through a table lookup or fixed constants. getReference maps the sector code
 * to an angle range, and getName renders every non-reserved field as a tab-separated value and
 * label line.
 */
package no.torteno.beam;

import java.nio.ByteBuffer;
import java.text.DecimalFormat;

import no.torteno.profos.model.AngleRange;
import no.torteno.tools.MathUtils;
import no.torteno.tools.logging.Log;

class PingHeaderV2 extends PingHeader {

    /**
     * Indexed by the raw frequency code in getTemperature; only codes 0 to 11 fall inside the
     * table.
     */
    private static final float[] frequencyTable = {
        27000, // 0
        23000, // 1
        24000, // 2
        25000, // 3
        26000, // 4
        27000, // 5
        28000, // 6
        29000, // 7
        30000, // 8
        20000, // 9
        21000, // 10
        22000, // 11
    };

    /**
     * Equals the bytes the constructor consumes: 27 shorts of 2 bytes each.
     */
    static final int OFFSET_SIZE = 54;
    static final int RECORD_SIZE = 62;

    private static final AngleRange SECTOR_QUARTER = new AngleRange(0, -90);
    private static final AngleRange SECTOR_HALF = new AngleRange(0, -180);

    short txPower; // 0
    short pulseForm; // 1
    short sector; // 2
    short gain; // 3
    short displayGain; // 4
    short tvg; // 5
    short agc; // 6
    short rangeScale; // 7
    short rangeStop; // 8
    short frequency; // 9
    short audioSector; // 10
    short sectorWidth; // 11
    float txDirection; // 12
    float rxDirection; // 13
    float rxTilt; // 14
    float heading; // 15
    short offset; // 16
    short tip; // 17
    short normalization; // 18
    short reserved1; // 19
    short reserved2; // 20

    short reserved3; // 21
    float speedAlong; // 22
    float speedAthwart; // 23

    // Test data
    short sectorTest; // 24
    short pingTypeTest; // 25
    short verticalDirTest; // 26

    /**
     * Every field is a two-byte read, so the order of these lines is the record layout. An angle
     * or speed is converted at once and its raw short is not kept.
     */
    PingHeaderV2(ByteBuffer buffer) {

        txPower = buffer.getShort();
        pulseForm = buffer.getShort();
        sector = buffer.getShort();
        gain = buffer.getShort();
        displayGain = buffer.getShort();
        tvg = buffer.getShort();
        agc = buffer.getShort();
        rangeScale = buffer.getShort();
        rangeStop = buffer.getShort();
        frequency = buffer.getShort();
        audioSector = buffer.getShort();
        sectorWidth = buffer.getShort();
        // toDegrees reads the short as unsigned, so raw 0x4000 becomes 90 and raw 0xC000, which is
        // negative as a short, becomes 270 rather than a negative angle.
        txDirection = toDegrees(buffer.getShort());
        rxDirection = toDegrees(buffer.getShort());
        rxTilt = toSignedDegrees(buffer.getShort());
        heading = toDegrees(buffer.getShort());

        offset = buffer.getShort();
        tip = buffer.getShort();
        normalization = buffer.getShort();
        reserved1 = buffer.getShort();
        reserved2 = buffer.getShort();

        reserved3 = buffer.getShort();
        // Speeds are unsigned tenths
        speedAlong = (buffer.getShort() & 0xFFFF) * 0.1F;
        speedAthwart = (buffer.getShort() & 0xFFFF) * 0.1F;

        // Test data block
        sectorTest = buffer.getShort();
        pingTypeTest = buffer.getShort();
        verticalDirTest = buffer.getShort();
    }

    /**
     * Converts normalized angle to unsigned angle degrees.
     *
     * @param value Ushort angle value
     * @return Unsigned degree angle
     */
    private static float toDegrees(short value) {
        // Widening a short sign-extends, so the mask recovers 0 to 65535. 0x8000 units make a half
        // turn, giving results from 0 up to just under 360.
        int n = value & 0xFFFF;
        return n * 180F / 0x8000;
    }

    /**
     * Converts normalized angle to signed angle degrees.
     *
     * @param value Ushort normalized angle.
     * @return Signed degree angle
     */
    private static float toSignedDegrees(short value) {
        float degrees = toDegrees(value);
        // Results of 90 or more wrap back by one turn: 270 becomes -90, while 90 itself becomes
        // -270, so the output lies in [-270, 0) or [0, 90).
        if(degrees < 90) {
            return degrees;
        }
        return degrees - 360;
    }

    @Override
    public String getName() {
        DecimalFormat df3 = new DecimalFormat("0.00", MathUtils.formatSymbols());
        // Frequency is printed unsigned, while every other short is printed signed; the three
        // reserved fields are left out.
        return txPower + "\tTxPower\n"
                + pulseForm + "\tPulseForm\n"
                + sector + "\tSector\n"
                + gain + "\tGain\n"
                + displayGain + "\tDisplayGain\n"
                + tvg + "\tTvg\n"
                + agc + "\tAgc\n"
                + rangeScale + "\tRangeScale\n"
                + rangeStop + "\tRangeStop\n"
                + (frequency & 0xFFFF) + "\tFrequency\n"
                + audioSector + "\tAudioSector\n"
                + sectorWidth + "\tSectorWidth\n"
                + df3.format(txDirection) + "\tTxDirection\n"
                + df3.format(rxDirection) + "\tRxDirection\n"
                + df3.format(rxTilt) + "\tRxTilt\n"
                + df3.format(heading) + "\tHeading\n"
                + offset + "\tOffset\n"
                + tip + "\tTip\n"
                + normalization + "\tNormalization\n"
                + speedAlong + "\tSpeedAlong\n"
                + speedAthwart + "\tSpeedAthwart\n"
                + sectorTest + "\tSectorTest\n"
                + pingTypeTest + "\tPingTypeTest\n"
                + verticalDirTest + "\tVerticalDirTest\n";
    }

    short getPulseForm() {
        return pulseForm;
    }

    @Override
    public float getAngleOffset() {
        // Angle offset is the negated receive direction
        return -rxDirection;
    }

    @Override
    public int getBeamIndex() {
        return sector;
    }

    @Override
    public float getGain() {
        return rxTilt;
    }

    @Override
    public float getDepth() {
        return 1500;
    }

    @Override
    public float getTemperature() {
        // Negative codes, such as raw 0x8000 read as -32768, fail the first test, so any
        // out-of-range code returns -1 instead of throwing.
        if(frequency >= 0 && frequency < PingHeaderV2.frequencyTable.length) {
            return PingHeaderV2.frequencyTable[frequency];
        }
        return -1;
    }

    @Override
    public float getPulseLength() {
        return -1;
    }

    @Override
    double getFrequency() {
        return -270;
    }

    @Override
    AngleRange getReference() {
        // Only sector codes 0, 2 and 4 are mapped. Any other code logs a warning and falls back to
        // the full circle, so callers always get a range.
        return switch(sector) {
            case 0 -> AngleRange.fullCircle;
            case 2 -> SECTOR_HALF;
            case 4 -> SECTOR_QUARTER;
            default -> {
                Log.LOGGER.warning("Unknown sector type: " + sector);
                yield AngleRange.fullCircle;
            }
        };
    }
}
