/*
 * Converts pings that carry transceiver datagrams into ordinary echosounder channel data, with one
 * output channel per beam of each selected fan. convert runs on the data context: it reads the
 * PCO0 datagram from the setup and takes the transceiver layout from the first ping. It then
 * rebuilds the channel list from a template channel and records a BeamMapping per fan with the
 * number of its first output channel. convertPing then builds an Sv matrix per mapped fan for each
 * ping and emits one ChannelData per matrix row, optionally with split-beam angles from complex
 * ascope samples. The pco0 and beams fields carry state from convert into convertPing, and
 * resetState clears both.
 */
package no.torteno.profos.beam;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import no.torteno.profos.model.EchoType;
import no.torteno.profos.model.SonarImage;
import no.torteno.echo.raw1.BeamDirection;
import no.torteno.echo.raw1.TransceiverPingFactory;
import no.torteno.korona.computation.ComputationException;
import no.torteno.korona.computation.PingConverter;
import no.torteno.korona.computation.items.PingItem;
import no.torteno.korona.computation.math.AngleMath;
import no.torteno.korona.data.DataException;
import no.torteno.korona.data.datagram.AscopeData;
import no.torteno.korona.data.datagram.AscopeDatagram;
import no.torteno.korona.data.datagram.Pco0Datagram;
import no.torteno.korona.data.datagram.Pin0Datagram;
import no.torteno.korona.data.datagram.FanConfig;
import no.torteno.korona.data.datagram.FanBeam;
import no.torteno.korona.data.datagram.TransceiverChannel;
import no.torteno.korona.data.datagram.TransceiverConfig;
import no.torteno.korona.data.ping.Ping;
import no.torteno.korona.data.ping.acoustic.echogram.ChannelData;
import no.torteno.korona.data.source.Channel;
import no.torteno.korona.data.source.ChannelList;
import no.torteno.korona.data.source.DataContext;
import no.torteno.tools.MathUtils;
import no.torteno.tools.param.ParameterName;
import no.torteno.tools.param.BooleanParameter;
import no.torteno.tools.param.FloatValueParameter;
import no.torteno.tools.param.Validators;
import no.torteno.tools.param.Unit;

import org.apache.commons.math3.complex.Complex;
import org.jetbrains.annotations.Nullable;

/**
 * A module that produces channel data for each pencil/inspection beam in RAW2 datagrams.
 */
public class PencilModule extends PingConverter {
    /**
     * When true, convertPing attaches an interleaved athwartship/alongship angle row to each
     * channel, provided the ping has SMSF ascope data in range.
     */
    public final BooleanParameter computeAngles = new BooleanParameter(
            new ParameterName("Angles"), true, "Compute split beam angles");

    /**
     * Replaces an alongship sensitivity of 0 in a beam's settings when convert builds channel
     * descriptions; the validator rejects negative values.
     */
    public final FloatValueParameter angleSensitivityAlongship = new FloatValueParameter(
            new ParameterName("AngleSensitivityAlongship"), 20f, Unit.NONE,
            "Used if AngleSensitivityAlongship in the PCO0 datagram is 0",
            Validators.atLeast(0f));

    /**
     * Replaces an athwartship sensitivity of 0 in a beam's settings in the same way as the
     * alongship fallback.
     */
    public final FloatValueParameter angleSensitivityAthwartship = new FloatValueParameter(
            new ParameterName("AngleSensitivityAthwartship"), 20f, Unit.NONE,
            "Used if AngleSensitivityAthwartship in the PCO0 datagram is 0",
            Validators.atLeast(0f));

    /**
     * Selects transceiver channels whose id starts with "Pencil" or "Inspection".
     */
    public final BooleanParameter convertPencil = new BooleanParameter(
            new ParameterName("Pencil"), true, "Converts pencil/inspection beams");

    /**
     * Selects channels whose id starts with "Horizontal"; off by default.
     */
    public final BooleanParameter convertHorizontal = new BooleanParameter(
            new ParameterName("Horizontal"), false, "Converts horizontal beams");

    /**
     * Selects channels whose id starts with "Vertical"; off by default.
     */
    public final BooleanParameter convertVertical = new BooleanParameter(
            new ParameterName("Vertical"), false, "Converts vertical beams");

    /**
     * Latest PCO0 datagram: set from the setup in convert, replaced by any PCO0 a ping carries,
     * and passed to firstTransceiver for every ping.
     */
    private Pco0Datagram pco0;
    /**
     * One mapping per selected fan, in fan order, each holding its channel id, fan name and first
     * output channel number; filled by convert and read by convertPing.
     */
    private List<BeamMapping> beams = new ArrayList<>();

    @Override
    protected void resetState() {
        // Both fields are cleared because convert only appends to beams; keeping the old list
        // would add duplicate mappings and duplicate channel data on the next run.
        pco0 = null;
        beams = new ArrayList<>();
        super.resetState();
    }

    @Override
    protected DataContext convert(DataContext input) {
        // Only the first ping is peeked, so its transceiver layout fixes the output channels for
        // the whole run.
        final Deque<Ping> pings = peekPings(1);
        // With no pings the input is returned unchanged and beams stays empty, so convertPing adds
        // no channel data.
        if (pings.isEmpty()) {
            // No pings - nothing to convert
            return input;
        }
        // Conversion stops with a ComputationException when the setup lacks a PCO0 datagram.
        pco0 = input.getSetup().getComponent(Pco0Datagram.class);
        if (pco0 == null) {
            throw new ComputationException(this, "No PCO0 datagram");
        }
        TransceiverPingFactory.logNoiseFilters(pco0, getModuleContainer().getCurrentFile());
        // Create the output echogram, based on the old one
        final DataContext result = input.createCopy();
        final ChannelList channels = result.getSetup().getChannels();
        // After the clear, the channels added in the loop below are the only channels of the
        // output setup.
        channels.clear();
        // Create channel data descriptions for the beams in the echogram
        final Channel template = input.getSetup().getChannels().get(0);
        final Ping first = pings.getFirst();
        final TransceiverConfig transceiverData = TransceiverPingFactory.firstTransceiver(pco0, first, getModuleContainer().getCurrentFile());
        // Output channels are numbered from 1 and the counter advances by each fan's beam count;
        // for example, fans with 3 and 5 beams get first channels 1 and 4, and the next fan would
        // start at 9.
        int startIndex = 1;
        for (TransceiverChannel channel : transceiverData.channelConfig.channels) {
            String channelId = channel.channelId;
            // Selection is by id prefix, so a channel is kept only when its prefix's flag is on.
            final boolean converting = (convertPencil.isTrue() && (channelId.startsWith("Pencil") || channelId.startsWith("Inspection")))
                    || (convertHorizontal.isTrue() && channelId.startsWith("Horizontal"))
                    || (convertVertical.isTrue() && channelId.startsWith("Vertical"));
            if (!converting) {
                continue;
            }
            for (FanConfig section : transceiverData.receive.fans) {
                // A fan belongs to the current channel when its name starts with the channel id.
                if (!section.name.startsWith(channelId)) {
                    continue;
                }
                // The mapping is recorded before startIndex advances, so it holds the number of
                // the fan's first channel.
                beams.add(new BeamMapping(startIndex, channelId, section.name));
                startIndex += section.beams.size();
                for (FanBeam sectionBeam : section.beams) {
                    // One description is added per beam, in beam order, matching the firstChannel
                    // + i numbering that convertPing uses for the matrix rows.
                    final Channel description = channels.add(template);
                    description.setBeamWidthAlongship(channel.beamWidthAlongship);
                    description.setBeamWidthAthwartship(channel.beamWidthAthwartship);
                    description.setFrequency(channel.frequency);
                    description.getPulseLengths()[0] = channel.pulseLength;
                    description.setAlongshipSensitivity(sectionBeam.settings.angleSensitivityAlongship);
                    if (description.getAlongshipSensitivity() == 0) {
                        description.setAlongshipSensitivity(angleSensitivityAlongship.getValue());
                    }
                    description.setAthwartshipSensitivity(sectionBeam.settings.angleSensitivityAthwartship);
                    if (description.getAthwartshipSensitivity() == 0) {
                        description.setAthwartshipSensitivity(angleSensitivityAthwartship.getValue());
                    }
                    description.setEquivalentBeamAngle(sectionBeam.settings.equivalentBeamAngle);
                    // A stored value of 0 counts as missing; for example, widths of 7 and 7 give
                    // 10*log10(49/5800), about -20.7.
                    if (description.getEquivalentBeamAngle() == 0) {
                        // Approximate the equivalent beam angle from the beam widths
                        description.setEquivalentBeamAngle((float) (10 * Math.log10(description.getBeamWidthAlongship() * description.getBeamWidthAthwartship() / 5800f)));
                    }
                    description.setSaCorrection(sectionBeam.settings.saCorrection);
                    // The gain is stored against the channel's pulse length.
                    description.setGain(channel.pulseLength, sectionBeam.settings.gain);
                }
            }
        }
        return result;
    }

    /**
     * Converts each beam selected in {@link #convert(DataContext)} from the input ping into channel data of the
     * output ping.
     *
     * @param input  the ping
     * @param output the output ping to compute
     */
    @Override
    protected void convertPing(final Ping input, final Ping output) {
        // Every PingItem of the input is copied to the output before channel data is added.
        MathUtils.ofType(input.getItems(), PingItem.class)
                .forEach(output::addItem);
        // The PCO0 is refreshed first, so a PCO0 carried by this ping applies to its own
        // transceiver lookup.
        updatePco0(input);
        final Path source = getModuleContainer().getCurrentFile();
        final TransceiverConfig transceiverData = TransceiverPingFactory.firstTransceiver(pco0, input, source);
        final Pin0Datagram pin0 = input.get(Pin0Datagram.class);
        // A ping without a PIN0 datagram fails with a DataException naming the ping number and
        // file.
        if (pin0 == null) {
            throw new DataException("No PIN0 datagram for ping " + input.getPingNumber() + " in " + source);
        }
        // Each mapping is resolved against this ping's configuration; when its channel or fan is
        // absent, the mapping is skipped and yields no channel data for this ping.
        for (final BeamMapping beam : beams) {
            final TransceiverChannel channel = transceiverData.channelConfig.channels.stream().filter(candidate -> candidate.channelId.equals(beam.channelId))
                    .findFirst()
                    .orElse(null);
            if (channel == null) {
                continue;
            }
            FanConfig section = null;
            // dataIndex sums the beam counts of the fans before the matching fan, giving the fan's
            // row offset in the ascope data; for example, fans of 3 and 5 beams put the second fan
            // at offset 3.
            int dataIndex = 0;
            for (FanConfig candidate : transceiverData.receive.fans) {
                if (candidate.name.equals(beam.sectionName)) {
                    section = candidate;
                    break;
                }
                dataIndex += candidate.beams.size();
            }
            if (section == null) {
                continue;
            }
            // The matrix has one row per beam of the fan and one column per sample; the per-row
            // tilt lookup below expects no more rows than section.beams holds.
            final SonarImage samples = TransceiverPingFactory.buildFanMatrix(input, pin0, transceiverData, section.name, BeamDirection.PENCIL, EchoType.Sv, source);

            int beams = samples.getRows();
            // angles is null when the option is off or when no SMSF datagram lies within the fan's
            // rows.
            float[][] angles = computeAngles.isTrue() ? computeAngleMatrix(input, dataIndex, beams, samples.getColumns()) : null;
            for (int i = 0; i < beams; i++) {
                // The channel number matches the description made in convert for this beam; for
                // example, firstChannel 4 and row 2 give channel 6.
                ChannelData channelData = new ChannelData(beam.firstChannel + i, channel.frequency, 0, samples.getMetersPerPixel(),
                        new float[samples.getColumns()]);
                channelData.setHeading((float) pin0.heading);
                channelData.setDirection((float) section.direction);
                channelData.setTilt(section.beams.get(i).settings.tilt);
                channelData.setTransducerDepth(channel.transducer.depth);
                channelData.setPulseLength(channel.pulseLength);
                channelData.setTransmitPower((float) channel.power);
                // The values are made to hold the sampleCount samples of the row.
                System.arraycopy(samples.getGrid().getRow(i), 0, channelData.getValues(), 0, samples.getColumns());
                channelData.setSv(channelData.getValues());
                if (angles != null) {
                    // angles[i] holds 2 * columns floats, one athwartship and alongship pair per
                    // sample.
                    channelData.setAngles(angles[i]);
                }
                output.addChannel(channelData);
            }

        }
    }

    /**
     * Computes split beam angles from the complex samples in the SMSF, SMSB, SMSS and SMSP ascope datagrams of
     * a ping.
     *
     * @param ping            the ping
     * @param startDepthIndex index of the first row of the sonar image to calculate angles for.
     * @param rows            height of sonar image to calculate angles for.
     * @param columns         width of sonar image to calculate angles for.
     * @return null if there is no SMSF data available, otherwise a matrix holding an
     * [athwartship, alongship] pair for each column
     */
    @Nullable
    private static float[][] computeAngleMatrix(Ping ping, int startDepthIndex, int rows, int columns) {
        // SMSF and SMSB samples feed the alongship angle, and SMSS and SMSP samples feed the
        // athwartship angle.
        List<AscopeDatagram> fwIsamp = new ArrayList<>();
        List<AscopeDatagram> fwIIsamp = new ArrayList<>();
        List<AscopeDatagram> fwQsamp = new ArrayList<>();
        List<AscopeDatagram> fwIIIsamp = new ArrayList<>();

        /*
         * Note that the complex numbers are split among multiple ascope
         * datagrams.
         * Find the ones that correspond to the given start / start+rows interval.
         */
        ping.getItems(AscopeDatagram.class).stream()
                .filter(aScope -> {
                    final AscopeData data = aScope.data;
                    // Only datagrams lying wholly inside [startDepthIndex, startDepthIndex + rows)
                    // are kept; with start 3 and rows 5, a datagram at row 6 spanning 2 rows
                    // (ending at 8) is kept, and one at row 7 spanning 2 rows (ending at 9) is
                    // dropped.
                    return data.firstRow >= startDepthIndex && data.firstRow + data.rowCount <= startDepthIndex + rows;
                })
                .forEach(aScope -> {
                    // Ascope types other than the four listed are ignored.
                    switch (aScope.data.type) {
                        case "SMSF":
                            fwIsamp.add(aScope);
                            break;
                        case "SMSB":
                            fwIIsamp.add(aScope);
                            break;
                        case "SMSS":
                            fwQsamp.add(aScope);
                            break;
                        case "SMSP":
                            fwIIIsamp.add(aScope);
                            break;
                    }
                });
        // Only a missing SMSF set returns null; a missing partner type leaves its cells null and
        // gives those samples a phase difference of 0.
        if (fwIsamp.isEmpty()) {
            return null;
        }

        // Each matrix starts filled with nulls, and any cell that no kept datagram covers stays
        // null.
        Complex[][] sampleF_i = fillSamples(new Complex[rows][columns], startDepthIndex, fwIsamp);
        Complex[][] sampleF_ii = fillSamples(new Complex[rows][columns], startDepthIndex, fwIIsamp);
        Complex[][] sampleF_q = fillSamples(new Complex[rows][columns], startDepthIndex, fwQsamp);
        Complex[][] sampleF_iii = fillSamples(new Complex[rows][columns], startDepthIndex, fwIIIsamp);

        float[][] angles = new float[rows][2 * columns];
        for (int i = 0; i < rows; ++i) {
            final Complex[] f_iSampleRow = sampleF_i[i];
            final Complex[] f_iiSampleRow = sampleF_ii[i];
            final Complex[] f_qSampleRow = sampleF_q[i];
            final Complex[] f_iiiSampleRow = sampleF_iii[i];
            final float[] angleRow = angles[i];
            for (int x = 0; x < columns; ++x) {
                final Complex f_i = f_iSampleRow[x];
                final Complex f_ii = f_iiSampleRow[x];
                final Complex f_q = f_qSampleRow[x];
                final Complex f_iii = f_iiiSampleRow[x];

                double a_alongship;
                // The alongship phase needs both SMSF and SMSB samples at the cell; when either is
                // missing, 0 is used.
                if (f_i == null || f_ii == null) {
                    a_alongship = 0;
                } else {
                    a_alongship = AngleMath.phaseDifference(f_i, f_ii);
                }

                // The athwartship phase likewise needs both SMSS and SMSP samples.
                double a_athwartship;
                if (f_q == null || f_iii == null) {
                    a_athwartship = 0;
                } else {
                    a_athwartship = AngleMath.phaseDifference(f_q, f_iii);
                }
                angleRow[2 * x] = (float) AngleMath.convertAngle(a_athwartship);
                angleRow[2 * x + 1] = (float) AngleMath.convertAngle(a_alongship);
            }
        }
        return angles;
    }

    private static Complex[][] fillSamples(Complex[][] samples, int startDepthIndex, List<AscopeDatagram> fwIsamp) {
        // Datagrams are copied in list order, so where two overlap, the later one's values win.
        fwIsamp.forEach(aScope -> copySamples(samples, startDepthIndex, aScope.data));
        return samples;
    }

    private static void copySamples(Complex[][] samples, int startDepthIndex, AscopeData data) {
        float[] datagram = data.values;
        int startBeam = data.firstColumn;
        int endBeam = startBeam + data.columnCount;
        // Rows are rebased to startDepthIndex, and the earlier filter keeps them within 0..rows,
        // while firstColumn indexes the columns directly and must stay below the matrix width.
        int startDepth = data.firstRow - startDepthIndex;
        int endDepth = startDepth + data.rowCount;
        // values holds interleaved real and imaginary floats, row by row, so a datagram of 2 rows
        // and 3 columns reads 12 floats.
        int offset = 0;
        for (int i = startDepth; i < endDepth; ++i) {
            Complex[] row = samples[i];
            for (int j = startBeam; j < endBeam; ++j) {
                double real = datagram[offset++];
                double imaginary = datagram[offset++];
                row[j] = new Complex(real, imaginary);
            }
        }
    }

    /**
     * The stored PCO0 is replaced, and its noise filters logged, only when the ping carries its
     * own PCO0; otherwise the previous one stays in use.
     */
    private void updatePco0(Ping ping) {
        Pco0Datagram candidate = ping.get(Pco0Datagram.class);
        if (candidate != null) {
            pco0 = candidate;
            TransceiverPingFactory.logNoiseFilters(pco0, getModuleContainer().getCurrentFile());
        }
    }

    @Override
    protected void onPing(Ping ping) {
    }

    @Override
    public no.torteno.korona.data.datagram.BeamData createEmptyBeamData(no.torteno.korona.data.datagram.BeamData data) {
        // The new beam data keeps the given time and holds one value per channel in the output
        // setup.
        return new no.torteno.korona.data.datagram.BeamData(data.getTime(), new double[getOutput().getSetup().getChannels().size()]);
    }

}
