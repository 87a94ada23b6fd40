package no.torteno.prombe.lsss.engine.schools;

import java.util.Arrays;

import no.torteno.korona.data.ping.Ping;
import no.torteno.korona.util.mask.SampleMask;
import no.torteno.prombe.lsss.engine.grow.PingPoint;
import no.torteno.prombe.beams.SectorGrid;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.jetbrains.annotations.Nullable;

/**
 * Selected samples of a ping, one {@link SampleMask} per ping channel indexed by
 * channel - 1. Null entries are channels without a mask.
 */
public final class BeamSet {

    /**
     * Index i holds channel i + 1. The array length fixes the channel count and never changes.
     */
    private final SampleMask[] beams;

    private BeamSet(SampleMask[] beams) {
        this.beams = beams;
    }

    /**
     * Creates an empty set with one {@link SampleMask} per channel of the ping's angle index.
     *
     * @param ping the ping the set belongs to
     */
    public BeamSet(Ping ping) {
        var angleIndex = ping.get(SectorGrid.class);
        if (angleIndex == null) {
            beams = new SampleMask[0];
            return;
        }
        beams = new SampleMask[angleIndex.getSectorCount()];
        for (int i = 0; i < beams.length; i++) {
            var channel = ping.getChannel(i + 1);
            // A channel without data gets a zero-size mask rather than null, so this constructor
            // leaves no null entries.
            beams[i] = new SampleMask(channel == null ? 0 : channel.getSampleCount());
        }
    }

    BeamSet(Element pingXml) {
        // The array size comes from beamCount, and channels absent from the XML stay null. A
        // missing or non-numeric attribute makes parseInt throw.
        beams = new SampleMask[Integer.parseInt(pingXml.attributeValue("beamCount"))];
        pingXml.elements().forEach(beamXml -> {
            int channel = Integer.parseInt(beamXml.attributeValue("channel"));
            // A repeated channel replaces the earlier mask.
            beams[channel - 1] = new SampleMask(beamXml, Integer.parseInt(beamXml.attributeValue("samples")));
        });
    }

    Element toXml() {
        var pingXml = DocumentHelper.createElement("ping")
                .addAttribute("beamCount", Integer.toString(beams.length));
        for (int i = 0; i < beams.length; i++) {
            var beam = beams[i];
            if (beam != null && !beam.isEmpty()) {
                pingXml.add(beam.toElement(i + 1, true));
            }
        }
        return pingXml;
    }

    /**
     * Creates a copy with copied masks.
     */
    public BeamSet copy() {
        var copies = new SampleMask[beams.length];
        for (int i = 0; i < beams.length; i++) {
            var beam = beams[i];
            if (beam != null) {
                copies[i] = beam.copy();
            }
        }
        return new BeamSet(copies);
    }

    /**
     * The per-channel masks indexed by channel - 1; null entries are channels without a mask.
     */
    public SampleMask[] getBeams() {
        // The live array is returned, so changes to it or to its masks change this set.
        return beams;
    }

    /**
     * Looks up the mask of one channel.
     *
     * @param channel the 1-based ping channel
     * @return the mask, or null if the channel has none
     */
    @Nullable
    public SampleMask findBeam(int channel) {
        // Channel 0, or any channel above the count, falls outside the array and throws.
        return beams[channel - 1];
    }

    /**
     * Returns the mask of one channel.
     *
     * @param channel the 1-based ping channel
     * @return the mask holding the channel's samples
     */
    public SampleMask getBeam(int channel) {
        return beams[channel - 1];
    }

    /**
     * Whether the set contains the given sample.
     *
     * @param sample the sample to test
     * @return true when the sample's channel has a mask that contains it
     */
    public boolean containsSample(PingPoint sample) {
        var beam = findBeam(sample.channel());
        return beam != null && beam.isSet(sample.sampleIndex());
    }

    /**
     * Whether no channel holds any sample.
     */
    public boolean isEmpty() {
        for (var beam : beams) {
            if (beam != null && !beam.isEmpty()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Clears the search marks of all channels; their samples stay.
     */
    public void reset() {
        for (var beam : beams) {
            if (beam != null) {
                beam.getPhases().clear();
            }
        }
    }

    /**
     * Whether both sets hold exactly the same samples.
     *
     * @param other the other set
     * @return true when both sets contain the same samples
     */
    public boolean sameAs(BeamSet other) {
        if (beams.length != other.beams.length) {
            return false;
        }
        for (int i = 0; i < beams.length; i++) {
            var one = beams[i];
            var two = other.beams[i];
            if (one != null && two != null) {
                if (!Arrays.equals(one.getRanges().toArray(), two.getRanges().toArray())) {
                    return false;
                }
            } else if ((one == null || one.isEmpty()) != (two == null || two.isEmpty())) {
                return false;
            }
        }
        return true;
    }

    /**
     * Merges another set's samples into this one.
     */
    public void mergeFrom(BeamSet other) {
        // The other set must not have more channels than this one, or beams[i] runs past this
        // array.
        var otherBeams = other.getBeams();
        for (int i = 0; i < otherBeams.length; i++) {
            var otherBeam = otherBeams[i];
            if (otherBeam == null || otherBeam.isEmpty()) {
                continue;
            }
            var beam = beams[i];
            if (beam == null || beam.isEmpty()) {
                // The mask is copied rather than shared, so later edits to the other set do not
                // reach this one.
                beams[i] = otherBeam.copy();
            } else {
                beam.addAll(otherBeam);
            }
        }
    }

}
