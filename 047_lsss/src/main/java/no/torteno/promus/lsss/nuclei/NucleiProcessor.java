/*
 * Finds nuclei inside a school ping, meaning regions grown from seed samples whose Sv exceeds the
 * module threshold. apply walks every school sample per channel and grows a region from each
 * sample not yet covered. It keeps the regions whose share of the school volume passes the size
 * limit, storing each as a mask plus a relative size. getItems exposes the count, the sizes and
 * the masks, NucleiStatistics reads the count and sizes, and the shared NucleiRenderer receives
 * the masks as shapes after every apply.
 */
package no.torteno.promus.lsss.nuclei;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import no.torteno.korona.analysis.filters.DistributionFilter;
import no.torteno.korona.analysis.items.CountItem;
import no.torteno.korona.analysis.items.Displayable;
import no.torteno.korona.analysis.items.FloatItem;
import no.torteno.korona.analysis.items.ItemGroup;
import no.torteno.korona.analysis.items.MeasurementList;
import no.torteno.korona.data.channels.ChannelData;
import no.torteno.promus.config.grid.GridSpec;
import no.torteno.promus.lsss.grow.GrowParameters;
import no.torteno.promus.lsss.grow.SchoolGrowChecker;
import no.torteno.promus.lsss.grow.VolumeGrower;
import no.torteno.promus.lsss.school.School;
import no.torteno.promus.lsss.aspects.DetailsView;
import no.torteno.promus.lsss.aspects.PingElement;
import no.torteno.promus.lsss.aspects.StatefulSection;
import no.torteno.promus.lsss.aspects.VolumeCalculator;
import no.torteno.promus.model.Ping;
import no.torteno.tools.params.Name;
import no.torteno.tools.progress.ProgressListener;

public class NucleiProcessor extends StatefulSection {

    /**
     * One percentage per kept nucleus, in the same order as nucleiMasks.
     */
    private final MeasurementList relativeSize = new MeasurementList(new Name("RelativeSize", "Relative size (%)"), "", "%.1f");
    private final CountItem nucleiNumber = new CountItem(new Name("Number", "Number of nuclei"), "");

    private final ItemGroup<PingElement> nucleiMasks = new NucleiMaskSet(this, new Name("NucleiMasks"), "", "");

    /**
     * A reused list that getItems refills on each call.
     */
    private final List<Displayable> outputs = new ArrayList<>();

    private final NucleiRenderer renderer = new NucleiRenderer(this);

    NucleiProcessor(NucleiModule parent) {
        super(parent);
    }

    @Override
    public void apply(School school, Ping ping, ChannelData channelData, ProgressListener progress, boolean recalculate) {
        GrowParameters myParameters = school.getGrowParams();
        // Without recalculate, the earlier masks stay and are only handed to the renderer again.
        if (recalculate) {
            GridSpec specs = (GridSpec) channelData.getAttributes().get(GridSpec.class);
            if (specs == null) {
                // Without a grid spec no volumes can be computed, and the method returns before
                // passing any shapes to the renderer.
                return;
            }
            VolumeCalculator calculator = new VolumeCalculator(specs);
            NucleiModule parent = (NucleiModule) getGroup();
            PingElement mask;
            relativeSize.clear();
            nucleiMasks.clear();
            final float myThreshold = parent.nucleiThreshold.getValue();
            double pingVolume = calculator.computeVolume(ping, channelData);
            // Collects every grown region, kept or not, and the sample check below reads its grown
            // layers to skip samples already taken.
            final Ping newPing = new Ping(channelData);
            // Channels are numbered from 1 up to and including getChannelCount().
            for (int iChannel = 1; iChannel <= specs.getChannelCount(); iChannel++) {
                if (ping.hasLayer(iChannel)) {
                    DistributionFilter layer = ping.getLayer(iChannel);
                    DistributionFilter growLayer = newPing.getGrownLayer(iChannel);
                    for (int i = 0; i < layer.size(); i++) {
                        // Sample in the school that no nucleus holds yet.
                        if (layer.contains(i) && !growLayer.contains(i)) {
                            float sv = SchoolGrowChecker.sampleSv(channelData, iChannel, i, myParameters, specs);
                            if (sv > parent.nucleiThreshold.getValue()) {

                                // A copy of the school's own parameters, narrowed to seed at this
                                // channel and sample and to stay within its own ping
                                // (maxPingsFromSeed 0). It accepts Sv from the threshold up to 0
                                // and drops the volume and Sv-times-volume limits.
                                GrowParameters growParameters = new GrowParameters(myParameters);
                                growParameters.ntDate.setValue(channelData.getHeader().getTimestamp());
                                growParameters.channelNo.setValue(iChannel);
                                growParameters.sampleIndex.setValue(i);
                                growParameters.maxPingsFromSeed.setValue(0);
                                growParameters.minSv.setValue(myThreshold);
                                growParameters.maxSv.setValue(0.0f);
                                growParameters.minVolume.setValue(0.0f);
                                growParameters.minNumPings.setValue(1);
                                growParameters.minSvTimesVolume.setValue(0.0f);
                                growParameters.maxSvTimesVolume.setValue(1.0E15f);
                                VolumeGrower grower = new VolumeGrower(channelData,
                                        growParameters, getFilteredChildren(), Optional.empty(),
                                        Optional.empty());
                                grower.grow(progress, channelData.getHeader(), iChannel, i);
                                Ping nucleiPing = grower.checkCurrent();
                                // The region is merged before the size test, so even a nucleus
                                // that is too small is never seeded again.
                                newPing.merge(nucleiPing);
                                grower.mark(nucleiPing);
                                double nucleiVolume = calculator.computeVolume(nucleiPing, channelData);
                                // This is the share of the school volume in percent; for example,
                                // 30 of 2000 units is 1.5 %, above the default 1.0, so the nucleus
                                // is kept with size 1.50.
                                if (nucleiVolume / pingVolume * 100.0 > parent.minNucleiSize.getValue()) {
                                    mask = new PingElement(new Name("PingMask"), "");
                                    mask.setPing(nucleiPing);
                                    nucleiMasks.add(mask);
                                    FloatItem size = new FloatItem(new Name("RelativeSize", ""), "%", "%.2f");
                                    size.setValue(100.0 * nucleiVolume / pingVolume);
                                    relativeSize.add(size);
                                }
                            }
                        }
                    }
                }
            }
            // Counts kept nuclei only.
            nucleiNumber.setValue(nucleiMasks.getElements().size());
        }
        // Runs on every call, so the view gets the current masks even when nothing was
        // recalculated.
        renderer.addShapes(nucleiMasks, channelData, myParameters.erodeDilateFilterWidth.getValue());
    }

    @Override
    public List<? extends Displayable> getItems() {
        // Cleared so the list holds exactly these three items, in this order, after each call.
        outputs.clear();
        outputs.add(nucleiNumber);
        outputs.add(relativeSize);
        ((List) outputs).add(nucleiMasks);
        return outputs;
    }

    @Override
    public DetailsView createDetails() {
        // The same renderer instance that apply fills with shapes.
        return renderer;
    }

    public int getNucleiNumber() {
        return nucleiNumber.getValue();
    }

    public MeasurementList getRelativeSize() {
        return relativeSize;
    }
}
