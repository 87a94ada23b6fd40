/*
 * Builds a region detection pipeline from a bundled XML configuration and binds it to this
 * computation's parameters. setup loads the chain and replaces its RegionDetector with one that
 * shares this object's density, length, thickness, area, overlap and channel parameters. It then
 * copies the threshold and points the channel copier, each channel computation and the channel
 * remover at the configured channel list.
 */
package no.torteno.promus.cluster;

import com.google.common.collect.ImmutableList;

import no.torteno.korona.computation.ChannelComputation;
import no.torteno.korona.computation.CompositeComputation;
import no.torteno.korona.computation.SimplePingModule;
import no.torteno.korona.computation.region.RegionDetector;
import no.torteno.promus.processing.ChannelCopier;
import no.torteno.promus.processing.ChannelRemover;
import no.torteno.tools.Resources;
import no.torteno.tools.param.Validators;
import no.torteno.tools.param.Converters;
import no.torteno.tools.param.FloatValueParameter;
import no.torteno.tools.param.ListParameter;
import no.torteno.tools.param.ParameterName;
import no.torteno.tools.param.RangeParameter;
import no.torteno.tools.param.Unit;

public class RegionDetection extends CompositeComputation {
    public final ListParameter<Integer> channels = new ListParameter<>(
        new ParameterName("Channels"),
        ImmutableList.of(63, 138, 213, 288, 363, 438),
        Unit.NONE,
        "Which channels to work on", Converters.INTEGER);

    public final FloatValueParameter threshold = new FloatValueParameter(new ParameterName("Threshold"), -50,
        Unit.DECIBELS,
        "Minimum value of all pixels inside a region.");

    public final RangeParameter density = new RangeParameter(new ParameterName("Density"), -120, -20,
        Unit.DECIBELS,
        "Density range of region");

    public final RangeParameter length = new RangeParameter(new ParameterName("Length"), 0, 1000000,
        Unit.METRES,
        "Length of region",
        Validators.atLeast(0f));
    public final RangeParameter thickness = new RangeParameter(new ParameterName("Thickness"), 0, 1000000,
        Unit.METRES,
        "Minimum thickness of region",
        Validators.atLeast(0f));
    public final RangeParameter area = new RangeParameter(new ParameterName("Area"), 0, 1000000,
        Unit.SQUARE_METRES,
        "Area of region",
        Validators.atLeast(0f)
    );

    public final RangeParameter overlap = new RangeParameter(
        new ParameterName("Overlap"),
        0, 100,
        Unit.PERCENT,
        "Overlap of distribution with values outside region",
        Validators.between(0.0f, 100f)
        );

    /**
     * Position of the RegionDetector in the loaded chain; setup sets it before configure uses it.
     */
    private int regionIndex = 0;

    /**
     * Raises the lower bounds of length and thickness to 5 m and of area to 15 m², up from the
     * zero defaults.
     */
    public RegionDetection() {
        length.minimum.setValue(5f);
        thickness.minimum.setValue(5f);
        area.minimum.setValue(15f);
    }

    @Override
    protected void setup() {
        load(Resources.findResource("no/torteno/promus/resources/cfgPromusRegion.xml"));
        regionIndex = indexOf(RegionDetector.class);

        configure();

        ChannelCopier copier = find(ChannelCopier.class);
        if(copier != null) {
            copier.channels = channels;
        }

        // Each channel computation stops using all channels and uses a count equal to the list
        // size, which is 6 with the default list.
        for(SimplePingModule comp : getComputations()) {
            if(comp instanceof ChannelComputation) {
                ChannelComputation stage  = (ChannelComputation) comp;
                stage.allChannels.setFlag(false);
                stage.channelCount.setInt(channels.getValue().size());
            }
        }
        ChannelRemover remover = find(ChannelRemover.class);
        if(remover != null) {
            // Removes as many channels as the list holds.
            remover.channelsToRemove.setInt(channels.getValue().size());
        }
    }

    /**
     * addRegion must run before applyThreshold, which sets the threshold on whichever detector
     * sits at regionIndex.
     */
    private void configure() {
        indexOf(RegionDetector.class);
        addRegion();
        applyThreshold();
    }

    private void applyThreshold() {
        RegionDetector region = (RegionDetector) getComputations().get(regionIndex);
        region.threshold.setValue(threshold.getValue());
    }

    // Replaces the configured region detector with one bound to this computation's parameters
    private void addRegion() {
        RegionDetector region = new RegionDetector();
        // Shares these parameter objects, so later edits here reach the detector; the active flag
        // is copied only once.
        region.density = density;
        region.length = length;
        region.thickness = thickness;
        region.area = area;
        region.overlap = overlap;
        region.active.setValue(active.getValue());
        region.channels = channels;
        // Puts the new detector at the same position in the chain.
        getChain().replace(regionIndex, region);
    }
}
