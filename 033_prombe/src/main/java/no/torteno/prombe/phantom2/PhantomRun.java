/*
 * Replaces a ping's sector channels with phantom channels sampled from them. The constructor
 * builds a header copy whose channel list holds one channel per sampler, each added from the first
 * original channel after its offsets, sensitivities and angle correction are reset, and it drops
 * the sector grid from the header and the registry. compute runs the samplers in the same order,
 * giving beam i channel i + 1 and the mean and max channels the numbers after them, so the sampler
 * list and the channel list must stay aligned.
 */
package no.torteno.prombe.phantom2;

import java.util.ArrayList;
import java.util.List;

import no.torteno.korona.computation.ModuleContainer;
import no.torteno.korona.computation.ComputationRun;
import no.torteno.korona.computation.registry.DataRegistry;
import no.torteno.korona.data.source.DataContext;
import no.torteno.korona.data.source.Setup;
import no.torteno.korona.data.ping.Ping;
import no.torteno.korona.data.source.Channel;
import no.torteno.korona.data.source.ChannelList;
import no.torteno.korona.data.ping.acoustic.echogram.ChannelData;
import no.torteno.korona.data.grid.DataSize;
import no.torteno.prombe.beams.SectorGrid;

final class PhantomRun extends ComputationRun {

    private final PhantomComputation computation;

    private final SectorGrid beamData;

    private final List<PhantomSampler> phantoms = new ArrayList<>();

    PhantomRun(PhantomComputation computation, ModuleContainer context, DataContext source) {
        super(computation, context, source);
        this.computation = computation;
        this.beamData = requireComponent(SectorGrid.class, "Not PROMBE data");

        // Works on a copy, so the source setup keeps its own channels.
        Setup header = source.getSetup().copy();

        // default channel:
        Channel def = header.getChannels().asList().getFirst();
        // reset channel defaults:
        def.setAlongshipOffset(0.0f);
        def.setAthwartshipOffset(0.0f);
        def.setAlongshipSensitivity(1.0f);
        def.setAthwartshipSensitivity(1.0f);
        def.setAngleCorrection(0.0f);

        // phantom samplers
        if (computation.beamCount.getInt() == 1) {
            // only one beam -> beam parallel to transducer axis:
            phantoms.add(new ObliquePhantomSampler(computation.sampleDistance.getValue(), 0));
        } else {
            // set up beams (translation offsets from axis):
            float r = 2f * computation.phantomRadius.getValue() / (float) (computation.beamCount.getInt() - 1);
            // Offsets are evenly spaced from +radius to -radius: radius 2 with 5 beams gives r = 1
            // and offsets 2, 1, 0, -1, -2.
            for (int i = 0; i < computation.beamCount.getInt(); ++i) {
                phantoms.add(new ObliquePhantomSampler(computation.sampleDistance.getValue(), computation.phantomRadius.getValue() - i * r));
            }
        }
        // Mean and max samplers follow the beam samplers in this order, and compute relies on that
        // order when indexing the list.
        if (computation.includeMean.getValue()) {
            phantoms.add(new AccumulatedPhantomSampler(computation.sampleDistance.getValue(), new MeanAccumulator()));
        }
        if (computation.includeMax.getValue()) {
            phantoms.add(new AccumulatedPhantomSampler(computation.sampleDistance.getValue(), new MaxAccumulator(0.0f)));
        }

        // channels
        ChannelList channels = header.getChannels();
        // The list is rebuilt from def as altered above, so every phantom channel carries the
        // reset defaults.
        channels.clear();
        // add y-offset of translated transducer phantom beams:
        for (int i = 0; i < computation.beamCount.getInt(); ++i) {
            // Names use each oblique sampler's offset, for example "PROMBE phantom: y=2.0".
            channels.add(def).setName("PROMBE phantom: y=" + phantoms.get(i).getOffset());
        }
        if (computation.includeMean.getValue()) {
            channels.add(def).setName("PROMBE phantom: average");
        }
        if (computation.includeMax.getValue()) {
            channels.add(def).setName("PROMBE phantom: max");
        }

        // remove beam data, phantoms are channels:
        header.getComponents().remove(beamData);
        // detach beam data from the registry:
        DataRegistry registry = header.getComponent(DataRegistry.class);
        if (registry != null) {
            registry.unregister(beamData);
        }

        setHeader(header);
    }

    @Override
    protected void compute(Ping orig, Ping updated) {
        // Every item that is not channel data is copied over; the original sector channel data is
        // not.
        orig.getItems().stream().filter(c -> !(c instanceof ChannelData)).forEach(updated::add);

        for (int i = 0; i < computation.beamCount.getInt(); ++i) {
            ChannelData phantom = phantoms.get(i).samplePhantom(orig, beamData);
            if (phantom != null) {
                // A null phantom leaves that channel number absent from the updated ping.
                phantom.setChannel(1 + i);
                updated.add(phantom);
            }
        }
        if (computation.includeMean.getValue()) {
            ChannelData phantom = phantoms.get(computation.beamCount.getInt()).samplePhantom(orig, beamData);
            if (phantom != null) {
                phantom.setChannel(computation.beamCount.getInt() + 1);
                updated.add(phantom);
            }
        }
        if (computation.includeMax.getValue()) {
            // The max sampler sits one further along when the mean is included: 3 beams with mean
            // give sampler index 4 and channel 5.
            ChannelData phantom = phantoms.get(computation.beamCount.getInt() + (computation.includeMean.getValue() ? 1 : 0)).samplePhantom(orig, beamData);
            if (phantom != null) {
                phantom.setChannel(computation.beamCount.getInt() + (computation.includeMean.getValue() ? 1 : 0) + 1);
                updated.add(phantom);
            }
        }
    }

    public DataSize withPhantomChannels(DataSize depthInfo) {
        // The second dimension is the total sampler count, including the mean and max samplers.
        return new DataSize(depthInfo.getDepthSize(), phantoms.size());
    }
}
