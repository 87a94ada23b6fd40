/*
 * Decodes the 128-byte start-of-ping header into thirty-two four-byte fields and serves them
 * through the PingHeader and SampleData accessors, passing sectorHeading and tilt through
 * Math.toDegrees. getFrequency derives a table index from the transmit centre frequency and throws
 * DataException when it falls outside the table. isValid checks plausibility ranges, while
 * toString and getName give one-line and multi-line dumps of the fields.
 */
package no.torteno.beam;

import java.nio.ByteBuffer;
import java.text.DecimalFormat;

import no.torteno.profos.model.AngleRange;
import no.torteno.korona.data.DataException;
import no.torteno.tools.MathUtils;

class StartOfPing extends PingHeader {

    /**
     * Thirteen entries, indices 0 to 12, selected by frequencyIndex in steps of 1000 above a base
     * of 110000.
     */
    private static final double[] frequencyTable = {
        -204.80, // 0
        -204.80, // 1
        -204.80, // 2
        -204.80, // 3
        -204.80, // 4
        -204.90, // 5
        -205.20, // 6
        -205.50, // 7
        -205.80, // 8
        -206.10, // 9
        -206.40, // 10
        -206.40, // 11
        -206.50, // 12
    };

    /**
     * Block size in bytes.
     */
    static final int BLOCK_SIZE = 128;

    /**
     * Reference range that getReference returns for every sector type other than 0.
     */
    private static final AngleRange defaultOrigin = new AngleRange(0, -60);

    float txPower; // 4 bytes
    float pulseLength; // 4 bytes
    float pulseForm; /// 4 bytes
    float sectorHeading; // 4 bytes
    float sectorWidth; // 4 bytes

    int sectorType; // 4 bytes
    float tilt; // 4 bytes
    int sampleDecimation; // 4 bytes
    int samplesRequested; // 4 bytes
    int zoomStart; // 4 bytes
    /**
     * True only when eight fields each lie in an inclusive range, such as pulseLength 0 to 0.5,
     * sectorType 0 to 2, tilt -90 to 10 and samplesRequested 256 to 32767. txPower and every field
     * from zoomStart on are not checked, and a NaN in any checked float fails its comparisons and
     * makes the result false.
     */
    public boolean isValid() {
        return this.pulseLength >= 0D && this.pulseLength <= 0.5D && this.pulseForm >= 0F && this.pulseForm <= 15F && this.sectorHeading >= 0D && this.sectorHeading <= 360D && this.sectorWidth >= 0D && this.sectorWidth <= 360D && this.sectorType >= 0 && this.sectorType <= 2 && this.tilt >= -90D && this.tilt <= 10D && this.sampleDecimation >= 1 && this.sampleDecimation <= 100 && this.samplesRequested >= 256 && this.samplesRequested <= 32767;
    }

    int zoomStop; // 4 bytes
    int zoomDecimation; // 4 bytes
    int stabilize; // 4 bytes
    int normalization; // 4 bytes
    float speedAlongship; // 4 bytes
    float speedAthwartship; // 4 bytes
    float soundSpeed; // 4 bytes
    int signalProcessing; // 4 bytes
    float txCentreFrequency; // 4 bytes
    float bandwidth; // 4 bytes

    int pgaGain; // 4 bytes
    int vcaGain; // 4 bytes
    int txBeamCount; // 4 bytes
    int staveCountTx; // 4 bytes
    int rxBeamCount; // 4 bytes
    int staveCountRx; // 4 bytes
    int testSignal; // 4 bytes
    int txElements; // 4 bytes
    int spare0; // 4 bytes
    int spare1; // 4 bytes

    int spare2; // 4 bytes
    int spare3; // 4 bytes

    /**
     * Thirty-two reads of four bytes each consume exactly BLOCK_SIZE bytes. Each get advances the
     * buffer, so the line order is the block layout.
     */
    StartOfPing(ByteBuffer buffer) {
        // Read the SHStartOfPing bytestring in the proper order
        txPower = buffer.getFloat();
        pulseLength = buffer.getFloat();
        // An integer in the block, widened on assignment to the float field.
        pulseForm = buffer.getInt();
        sectorHeading = buffer.getFloat();
        sectorWidth = buffer.getFloat();

        sectorType = buffer.getInt();
        tilt = buffer.getFloat();
        sampleDecimation = buffer.getInt();
        samplesRequested = buffer.getInt();
        zoomStart = buffer.getInt();
        zoomStop = buffer.getInt();
        zoomDecimation = buffer.getInt();
        stabilize = buffer.getInt();
        normalization = buffer.getInt();
        // The athwartship speed precedes the alongship speed in the block, the reverse of the
        // field declarations, so these two lines must keep this order.
        speedAthwartship = buffer.getFloat();
        speedAlongship = buffer.getFloat();
        soundSpeed = buffer.getFloat();

        signalProcessing = buffer.getInt();
        txCentreFrequency = buffer.getFloat();
        bandwidth = buffer.getFloat();
        pgaGain = buffer.getInt();
        vcaGain = buffer.getInt();
        txBeamCount = buffer.getInt();
        staveCountTx = buffer.getInt();
        rxBeamCount = buffer.getInt();
        staveCountRx = buffer.getInt();
        testSignal = buffer.getInt();
        txElements = buffer.getInt();
        spare0 = buffer.getInt();
        spare1 = buffer.getInt();
        spare2 = buffer.getInt();
        spare3 = buffer.getInt();
    }

    private int frequencyIndex() {
        // The cast truncates toward zero: 115500 gives 5.5 and index 5, 109500 gives -0.5 and
        // index 0, and 123000 gives 13, one past the table.
        return (int)((txCentreFrequency - 110_000) / 1_000);
    }

    @Override
    public String toString() {
        // Dumps every field, spares included, on one line; getName gives the tab-separated view.
        return "SHStartOfPing{" +
                "txPower=" + txPower +
                ", pulseLength=" + pulseLength +
                ", pulseForm=" + pulseForm +
                ", sectorHeading=" + sectorHeading +
                ", sectorWidth=" + sectorWidth +
                ", sectorType=" + sectorType +
                ", tilt=" + tilt +
                ", sampleDecimation=" + sampleDecimation +
                ", samplesRequested=" + samplesRequested +
                ", zoomStart=" + zoomStart +
                ", zoomStop=" + zoomStop +
                ", zoomDecimation=" + zoomDecimation +
                ", stabilize=" + stabilize +
                ", normalization=" + normalization +
                ", speedAlongship=" + speedAlongship +
                ", speedAthwartship=" + speedAthwartship +
                ", soundSpeed=" + soundSpeed +
                ", signalProcessing=" + signalProcessing +
                ", txCentreFrequency=" + txCentreFrequency +
                ", bandwidth=" + bandwidth +
                ", PGAGain=" + pgaGain +
                ", VCAGain=" + vcaGain +
                ", noOfTxBeams=" + txBeamCount +
                ", noOfStavesInTxBeam=" + staveCountTx +
                ", noOfRxBeams=" + rxBeamCount +
                ", noOfStavesInRxBeam=" + staveCountRx +
                ", testSignal=" + testSignal +
                ", txElements=" + txElements +
                ", spare0=" + spare0 +
                ", spare1=" + spare1 +
                ", spare2=" + spare2 +
                ", spare3=" + spare3 +
                '}';
    }

    @Override
    public String getName() {
        DecimalFormat df3 = new DecimalFormat("0.00", MathUtils.formatSymbols());
        // Each line is value, tab, label. Heading and tilt pass through Math.toDegrees while
        // sectorWidth is printed as stored, the spares are omitted, and the last line has no
        // trailing newline.
        return txPower + "\ttxPower\n"
                + pulseLength + "\tPulseLength(ms)\n"
                + pulseForm + "\tPulseForm\n"
                + df3.format(Math.toDegrees(sectorHeading)) + "\tSectorHeading\n"
                + df3.format(sectorWidth) + "\tSectorWidth\n"
                + sectorType + "\tSectorType\n"
                + df3.format(Math.toDegrees(tilt)) + "\tTilt\n"
                + sampleDecimation + "\tSampleDecimation\n"
                + samplesRequested + "\tSamplesRequested\n"
                + zoomStart + "\tzoomStart\n"
                + zoomStop + "\tzoomStop\n"
                + zoomDecimation + "\tzoomDecimation\n"
                + stabilize + "\tstabilize\n"
                + normalization + "\tnormalization\n"
                + df3.format(speedAlongship) + "\tspeedAlongship\n"
                + df3.format(speedAthwartship) + "\tspeedAthwartship\n"
                + soundSpeed + "\tsoundSpeed\n"
                + signalProcessing + "\tsignalProcessing\n"
                + txCentreFrequency + "\ttxCentreFrequency\n"
                + bandwidth + "\tbandwidth\n"
                + pgaGain + "\tPGAGain\n"
                + vcaGain + "\tVCAGain\n"
                + txBeamCount + "\tnoOfTxBeams\n"
                + staveCountTx + "\tnoOfStavesInTxBeam\n"
                + rxBeamCount + "\tnoOfRxBeams\n"
                + staveCountRx + "\tnoOfStavesInRxBeam\n"
                + testSignal + "\ttestSignal\n"
                + txElements + "\ttxElements";
    }

    @Override
    public float getAngleOffset() {
        // Converts sectorHeading with Math.toDegrees, so a stored value of π/2 gives 90.
        return (float) Math.toDegrees(sectorHeading);
    }

    @Override
    public int getBeamIndex() {
        return sectorType;
    }

    @Override
    public float getGain() {
        // Reports the tilt converted by Math.toDegrees, so -0.5 becomes about -28.65.
        return (float) Math.toDegrees(tilt);
    }

    @Override
    public float getDepth() {
        // The sound speed is what TvgCorrection.toDecibelsSpherical reads through getDepth as c in
        // its pulse correction 10·log10(c·r/2).
        return soundSpeed;
    }

    @Override
    public float getTemperature() {
        return txCentreFrequency;
    }

    @Override
    public float getPulseLength() {
        return pulseLength;
    }

    @Override
    double getFrequency() {
        // An index outside 0 to 12 throws DataException rather than returning a default, so the
        // TvgCorrection conversions that call getFrequency stop for such pings.
        int index = frequencyIndex();
        if(index >= 0 && index < StartOfPing.frequencyTable.length) {
            return StartOfPing.frequencyTable[index];
        }
        throw new DataException("Invalid frequency index: " + index);
    }

    @Override
    AngleRange getReference() {
        // sectorType 0 gives the full circle; any other value, including ones isValid rejects,
        // gives defaultOrigin.
        return sectorType == 0 ? AngleRange.fullCircle : defaultOrigin;
    }
}
