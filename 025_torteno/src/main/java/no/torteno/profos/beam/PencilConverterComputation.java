/*
 * Turns pings that carry PCO0 configuration, PIN0 data and sample datagrams into ordinary echogram
 * channels, one channel per receive beam in the selected fans. The constructor reads the first
 * ping, builds the output transducer list, and records each selected fan as a Segment whose
 * startIndex is its first output channel. processPing then builds each segment's sector image for
 * every ping and writes one SampleChannel per beam row, optionally with split-beam angles. The
 * pco0 field is shared state: it is set from the first ping and replaced whenever a later ping
 * carries its own PCO0 datagram.
 */
package no.torteno.profos.beam;

import java.util.ArrayList;
import java.util.List;

import no.torteno.korona.computation.ComputationContext;
import no.torteno.korona.computation.ConverterComputation;
import no.torteno.korona.computation.NoDataException;
import no.torteno.korona.computation.annotations.PingAnnotation;
import no.torteno.korona.computation.util.SplitBeam;
import no.torteno.korona.data.DataException;
import no.torteno.korona.data.model.DataSet;
import no.torteno.korona.data.model.Ping;
import no.torteno.korona.data.model.beam.samples.SampleChannel;
import no.torteno.korona.data.model.beam.transducers.Transducer;
import no.torteno.korona.data.records.DataRow;
import no.torteno.korona.data.records.Pco0Datagram;
import no.torteno.korona.data.records.Pin0Datagram;
import no.torteno.korona.data.records.SampleData;
import no.torteno.korona.data.records.SampleDatagram;
import no.torteno.profos.data.BeamType;
import no.torteno.beam.raw1.SectorBuilder;
import no.torteno.sonar.profos.model.raw1.SectorMode;
import no.torteno.tools.Maths;

import org.apache.commons.numbers.complex.Complex;
import org.jspecify.annotations.Nullable;

final class PencilConverterComputation extends ConverterComputation {
    private final PencilConverter converter;
    private Pco0Datagram pco0;
    /**
     * Segments in output order. segments and fanNames are always appended together, because
     * processPing reads both by the same index.
     */
    private final List<Segment> segments = new ArrayList<>();
    /**
     * Holds the receive fan name of each segment, at the same index as in segments.
     */
    private final List<String> fanNames = new ArrayList<>();

    PencilConverterComputation(final PencilConverter converter, final ComputationContext context, final DataSet source) {
        super(converter, context, source);
        this.converter = converter;
        final var beams = source.getInfo();
        final var ping = peekPing(0);
        // The first ping is needed to find the transceiver configuration, so an empty input ends
        // construction with NoDataException.
        if (ping == null) {
            throw new NoDataException();
        }
        pco0 = requireDatagram(Pco0Datagram.class, "No PCO0 datagram");
        SectorBuilder.logNoiseFilter(pco0, beams.getTransducers());
        // The output info is a copy of the input with its transducer list emptied. The list is
        // then refilled with one entry per selected receive beam, each created from the first
        // input transducer as a template.
        final var data = beams.copy();
        final var target = data.getTransducers();
        target.clear();
        final var template = (Transducer) beams.getTransducers().getAll().getFirst();
        final var path = context.getInput().getPath();
        final var config = SectorBuilder.findTransceiverConfig(pco0, ping, path);
        // Output channel numbers start at 1. For example, two selected fans with 3 and 5 beams get
        // startIndex 1 and 4, and a third would start at 9.
        var offset = 1;
        for (final var tr: config.transmit.pings) {
            final var string = tr.name;

            //  Check filter
            if (!(converter.pencil.isSelected() && (string.startsWith("Pencil") || string.startsWith("Inspection")) ||
                converter.horizontal.isSelected() && string.startsWith("Horizontal") ||
                converter.vertical.isSelected() && string.startsWith("Vertical"))) {
                // A skipped transmit ping adds no segment and does not advance offset.
                continue;
            }
            for (final var tx: config.receive.fans) {
                // A receive fan belongs to this transmit ping when its name starts with the ping
                // name, so one ping can contribute several segments.
                if (!tx.name.startsWith(string)) {
                    continue;
                }
                segments.add(new Segment(offset, string));
                fanNames.add(tx.name);
                // offset advances by this fan's beam count, so the next segment starts right after
                // it.
                offset += tx.beams.size();
                for (final var bm: tx.beams) {
                    final var beam = target.add(template);
                    beam.setTransmitPower(tr.transmitPower);
                    beam.setPulseDuration(tr.pulseDuration);
                    beam.setSampleInterval(tr.sampleInterval);
                    beam.getFrequencies()[0] = tr.frequency;
                    beam.setAngleSensitivityAlongship(bm.calibration.angleSensitivityAlongship);
                    // A calibration sensitivity of zero is treated as unset, and the module
                    // parameter is used instead; the same applies to athwartship below.
                    if (beam.getAngleSensitivityAlongship() == 0) {
                        beam.setAngleSensitivityAlongship(converter.angleSensitivityAlongship.getValue());
                    }
                    beam.setAngleSensitivityAthwartship(bm.calibration.angleSensitivityAthwartship);
                    if (beam.getAngleSensitivityAthwartship() == 0) {
                        beam.setAngleSensitivityAthwartship(converter.angleSensitivityAthwartship.getValue());
                    }
                    beam.setEquivalentBeamAngle(bm.calibration.equivalentBeamAngle);
                    // For example, beam widths of 7 and 7 give 10*log10(49/5800), which is about
                    // -20.7.
                    if (beam.getEquivalentBeamAngle() == 0) {
                        // Estimate the equivalent beam angle from the beam widths
                        beam.setEquivalentBeamAngle((float) (10 * Math.log10(beam.getBeamWidthAlongship() * beam.getBeamWidthAthwartship() / 5800f)));
                    }
                    beam.setSaCorrection(bm.calibration.saCorrection);
                    // Gain is stored per frequency and keyed by this transmit ping's frequency.
                    beam.setGain(tr.frequency, bm.calibration.gain);
                }
            }
        }
        setOutputInfo(data);
    }

    @Override
    protected void processPing(final Ping ping, final Ping newPing) {
        // Ping annotations are carried over to the output ping before any channel is added.
        Maths.ofType(ping.getAnnotations(), PingAnnotation.class).forEach(newPing::add);
        // Runs before findTransceiverConfig, so a PCO0 datagram in this same ping is already used
        // for its configuration.
        updatePco0(ping);
        final var path = getContext().getInput().getPath();
        final var config = SectorBuilder.findTransceiverConfig(pco0, ping, path);
        final var pin0 = ping.datagram(Pin0Datagram.class);
        // Without PIN0 the sector cannot be built, so the whole ping fails rather than being
        // skipped.
        if (pin0 == null) {
            throw new DataException("No PIN0 datagram for ping " + ping.getPingNumber() + " in " + path);
        }
        for (var s = 0; s < segments.size(); s++) {
            final var seg = segments.get(s);
            final var fanName = fanNames.get(s);
            final var tr = SectorBuilder.findTxPingConfig(config, seg.name);
            // If this ping's configuration lacks the segment's transmit ping, the segment adds no
            // channels for this ping, and its channel numbers are left unused.
            if (tr == null) {
                continue;
            }
            // The prefix lookup is a fallback, and an exact name match among the receive fans
            // replaces it.
            var tx = SectorBuilder.findFanByPrefix(config, fanName);
            for (final var fan: config.receive.fans) {
                if (fan.name.equals(fanName)) {
                    tx = fan;
                    break;
                }
            }
            if (tx == null) {
                continue;
            }
            final var img = SectorBuilder.buildSector(ping, pin0, config, tr, tx, SectorMode.PENCIL, BeamType.Sv);
            // Each image row becomes one output channel, and its columns become that channel's
            // samples.
            final var beamCount = img.getRows();

            // Angle computation
            final var angles = converter.angles.getValue()
                ? computeAngles(ping, SectorBuilder.fanStartIndex(config, tx), beamCount, img.getColumns())
                : null;

            for (var row = 0; row < beamCount; row++) {
                final var beam = new SampleChannel(ping.getTime());
                // The channel number is the segment's first output channel plus the row, which
                // matches the transducer order built in the constructor.
                beam.setChannelNumber(seg.startIndex + row);
                beam.setSoundSpeed((float) pin0.soundSpeed);
                beam.setTilt((float) tx.tilt);
                final var te = tx.beams.get(row).calibration;
                beam.setDirection(te.direction);
                beam.setSampleInterval(tr.sampleInterval);
                beam.setPulseForm(tr.pulse.form);
                beam.setFrequency(tr.frequency);
                beam.setMaxRange((float) tr.maxRange);
                beam.setSampleCount(img.getColumns());
                // Copies the image row into the channel's sample array, which then also serves as
                // its values.
                System.arraycopy(img.getGrid().getRow(row), 0, beam.getSamples(), 0, img.getColumns());
                beam.setValues(beam.getSamples());
                if (angles != null) {
                    // Each angles row holds one interleaved pair per sample.
                    beam.setAngles(angles[row]);
                }
                newPing.add(beam);
            }
        }
    }

    /**
     * Returns null when no SMSF datagram falls in the fan, and then the channels get no angles. A
     * missing partner quadrant only zeroes its own axis.
     */
    private static float @Nullable [][] computeAngles(final Ping ping, final int first, final int rows, final int columns) {

        // Split out the quadrants
        final List<SampleDatagram> smsp = new ArrayList<>();
        final List<SampleDatagram> smsf = new ArrayList<>();
        final List<SampleDatagram> smss = new ArrayList<>();
        final List<SampleDatagram> smsb = new ArrayList<>();
        // Only datagrams whose firstBeam lies in [first, first + rows) are taken. For example,
        // first 4 and rows 3 keeps firstBeam values 4, 5 and 6.
        final var stop = first + rows;
        ping.datagrams(SampleDatagram.class)
            .filter(e -> {
                final var data = e.data;
                return data.firstBeam >= first && data.firstBeam < stop;
            })
            .forEach(e -> {
                    // Datagrams with any other quadrant label are ignored.
                    switch (e.data.quadrant) {
                        case "SMSF" -> smsf.add(e);
                        case "SMSB" -> smsb.add(e);
                        case "SMSS" -> smss.add(e);
                        case "SMSP" -> smsp.add(e);
                    }
                });
        if (smsf.isEmpty()) {
            return null;
        }

        // Cells that no datagram covers stay null, and the phasor loop treats a null in either
        // partner as a phase difference of 0.
        final var sf = accumulateComplex(new Complex[rows][columns], first, smsf);
        final var sb = accumulateComplex(new Complex[rows][columns], first, smsb);
        final var ss = accumulateComplex(new Complex[rows][columns], first, smss);
        final var sp = accumulateComplex(new Complex[rows][columns], first, smsp);

        // Phasor computations
        final var angles = new float[rows][columns * 2];
        for (var row = 0; row < rows; row++) {
            final var sfRow = sf[row];
            final var sbRow = sb[row];
            final var ssRow = ss[row];
            final var spRow = sp[row];
            final var target = angles[row];
            for (var column = 0; column < columns; column++) {
                final var zf = sfRow[column];
                final var zb = sbRow[column];
                final var zs = ssRow[column];
                final var zp = spRow[column];

                // Alongship from fore/aft, athwartship from starboard/port
                final double y = zf == null || zb == null ? 0 : SplitBeam.phaseDifference(zf, zb);
                final double x = zs == null || zp == null ? 0 : SplitBeam.phaseDifference(zs, zp);
                // Output columns interleave the two angles. Index 2c holds the athwartship angle
                // from starboard/port and index 2c+1 holds the alongship angle from fore/aft.
                target[2 * column] = (float) SplitBeam.toAngle(x);
                target[2 * column + 1] = (float) SplitBeam.toAngle(y);
            }
        }

        return angles;
    }

    private static Complex[][] accumulateComplex(final Complex[][] target, final int first,
                                         final List<SampleDatagram> samples) {
        samples.forEach(e -> fillComplexSamples(target, first, e.data));
        return target;
    }

    /**
     * Raw samples are real/imaginary float pairs, read beam by beam. For example, beamCount 2 and
     * sampleCount 3 use 12 floats. Rows are offset by first so that beam numbers map to 0-based
     * rows, while columns use firstSample directly.
     */
    private static void fillComplexSamples(final Complex[][] samples, final int first, final SampleData data) {
        final var raw = data.samples;
        final var start = data.firstSample;
        final var finish = start + data.sampleCount;
        final var from = data.firstBeam - first;
        final var to = from + data.beamCount;
        var i = 0;
        for (var row = from; row < to; row++) {
            final var target = samples[row];
            for (var column = start; column < finish; column++) {
                // Java evaluates arguments left to right, so the first raw[i++] is the real part
                // and the second is the imaginary part.
                target[column] = Complex.ofCartesian(raw[i++], raw[i++]);
            }
        }
    }


    /**
     * Keeps the last PCO0 seen when a ping has none, and logs the noise filter settings each time
     * a new one arrives.
     */
    private void updatePco0(final Ping ping) {
        final var newPco0 = ping.datagram(Pco0Datagram.class);
        if (newPco0 != null) {
            pco0 = newPco0;
            SectorBuilder.logNoiseFilter(pco0, ping.getTransducers());
        }
    }

    @Override
    public DataRow newOutputData(final DataRow destination) {
        // Each output row holds one value per output transducer and takes the time of the given
        // row.
        return new DataRow(destination.getTime(), new double[getOutputInfo().getTransducers().size()]);
    }
}
