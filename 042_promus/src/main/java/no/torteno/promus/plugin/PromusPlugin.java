/*
 * Registers the Promus processing modules with the host registry and chooses a default computation
 * for data with an EchoConfiguration component. addModuleInfos files each module class under a
 * named group, together with a two-string ParameterName and a description. getInfo supplies the
 * help set from AppPaths. createComputation keeps a passed-in computation, or else creates a
 * SurfaceView, but returns null when the setup lacks EchoConfiguration.
 */
package no.torteno.promus.plugin;

import no.torteno.korona.computation.SimplePingModule;
import no.torteno.korona.computation.ModuleInfoCollector;
import no.torteno.korona.data.source.DataContext;
import no.torteno.korona.plugins.ModulePlugin;
import no.torteno.promus.badpings.PromusBadPingsModule;
import no.torteno.promus.bottom.BottomDetectionProcessor;
import no.torteno.promus.bottom.CloneDep1ToDep0;
import no.torteno.promus.bottom.RemoveExtraDep0;
import no.torteno.promus.cluster.ClusterDetection;
import no.torteno.promus.cluster.RegionDetection;
import no.torteno.promus.echo.EchoConfiguration;
import no.torteno.promus.depthrange.BeamGridder;
import no.torteno.promus.depthrange.DepthSection;
import no.torteno.promus.depthrange.SurfaceView;
import no.torteno.promus.filter.EchoFilter;
import no.torteno.promus.filter.EchoLineFilter;
import no.torteno.promus.filter.NoiseLevelFilter;
import no.torteno.promus.noise.BeamSpikeFilter;
import no.torteno.promus.noise.MedianSpikeFilterModule;
import no.torteno.promus.noise.NoiseAcceptanceModule;
import no.torteno.promus.noise.NoiseEstimator;
import no.torteno.promus.noise.TemporalSpikeFilter;
import no.torteno.promus.phantom.PhantomBeamSettings;
import no.torteno.promus.plugin2.AppPaths;
import no.torteno.promus.kernel.BeamKernelComputation;
import no.torteno.promus.processing.BeamFileWriter;
import no.torteno.promus.processing.ChannelCopier;
import no.torteno.promus.processing.ChannelRemover;
import no.torteno.promus.processing.Decimator;
import no.torteno.promus.processing.SampleCounter;
import no.torteno.tools.help.HelpSet;
import no.torteno.tools.param.ParameterName;

import org.jetbrains.annotations.Nullable;

public class PromusPlugin extends ModulePlugin {

    /**
     * Package-private, so only code in this package, such as PromusModuleService.createPlugin, can
     * construct it.
     */
    PromusPlugin() {
        super(new ParameterName("Promus"));
    }

    @Override
    public HelpSet getInfo() {
        return AppPaths.helpResource;
    }

    @Override
    public void addModuleInfos(ModuleInfoCollector registry) {
        // Each group call returns an object whose add calls chain. The first string of a
        // ParameterName here is often unlike the class name, as with DepthModulePromus for
        // BottomDetectionProcessor.
        registry.group("Bottom")
                .add(BottomDetectionProcessor.class, new ParameterName("DepthModulePromus", "Depth module promus"), "Module for depth")
                .add(CloneDep1ToDep0.class, new ParameterName("CloneDep1ToDep0", "Clone dep1 to dep0"), "Clones a given dep1 datagram to a dep0 datagram")
                .add(RemoveExtraDep0.class, new ParameterName("RemoveDep0", "Remove dep0"), "Removes a single dep0 datagram from a ping");
        // Referenced by its fully qualified name rather than an import.
        registry.group("Offset")
                .add(no.torteno.promus.transducer.TransducerDepthSettings.class, new ParameterName("TransducerDepthModule", "Transducer depth"), "Module for transducer depth correction");
        // Here NoiseLevelFilter is registered as EchoLineExtractor and EchoFilter as
        // DataReductionPromus, so search by class, not by key.
        registry.group("Compression")
                .add(NoiseLevelFilter.class, new ParameterName("EchoLineExtractor", "Echo line extractor"), "Echo line extractor")
                .add(EchoLineFilter.class, new ParameterName("ThresholdEchoLineExtractor", "Threshold echo line extractor"), "Threshold echo line extractor")
                .add(EchoFilter.class, new ParameterName("DataReductionPromus", "Data reduction promus"), "Module for deleting parts of the data");
        registry.group("Display")
                .add(SurfaceView.class, new ParameterName("Display3DModule", "Display 3D"), "Display 3D")
                .add(BeamGridder.class, new ParameterName("TopDownGridFillerModule", "Top down grid filler"), "Top down grid filler")
                .add(DepthSection.class, new ParameterName("VerticalSectionGridFillerModule", "Vertical section grid filler"), "Vertical section grid filler");
        // PromusBadPingsModule is the only module in this group.
        registry.group("Misc")
                .add(PromusBadPingsModule.class, new ParameterName("PromusBadPingsModule", "Bad pings"), "Detects bad pings based on computed parameters");
        // BeamSpikeFilter is registered as SpatialSpikeFilterModule and NoiseEstimator as
        // NoiseMedianQuantificationModule.
        registry.group("Noise")
                .add(NoiseEstimator.class, new ParameterName("NoiseMedianQuantificationModule", "Noise median quantification"), "Noise median quantification")
                .add(NoiseAcceptanceModule.class, new ParameterName("NoiseAcceptanceModule", "Noise acceptance"), "Noise acceptance")
                .add(BeamSpikeFilter.class, new ParameterName("SpatialSpikeFilterModule", "Spatial spike filter"), "Spatial spike filter")
                .add(TemporalSpikeFilter.class, new ParameterName("TemporalSpikeFilterModule", "Temporal spike filter"), "Temporal spike filter")
                .add(MedianSpikeFilterModule.class, new ParameterName("MedianSpikeFilterModule", "Median spike filter"), "Median spike filter");
        registry.group("Region")
                .add(ClusterDetection.class, new ParameterName("SchoolClusterModule", "School cluster"), "School cluster");
        // BeamKernelComputation appears under the key BeamSmootherModule.
        registry.group("Smoothing")
                .add(BeamKernelComputation.class, new ParameterName("BeamSmootherModule", "Beam smoother"), "Smoothing of MS70 data");
        registry.group("Phantom")
                .add(PhantomBeamSettings.class, new ParameterName("PhantomModule", "Phantom generator"), "Generates phantom echograms from MS70 data");
        // Decimator appears as SimpleNoiseQuaModule. RegionDetection is listed in this group
        // rather than under Region.
        registry.group("Test")
                .add(BeamFileWriter.class, new ParameterName("BeamWriterModule", "Beam writer"), "Beam writer")
                .add(SampleCounter.class, new ParameterName("SampleCountModule", "Sample count"), "Sample count")
                .add(Decimator.class, new ParameterName("SimpleNoiseQuaModule", "Simple noise quantification"), "Simple noise quantification")
                .add(ChannelCopier.class, new ParameterName("ChannelCopyModule", "Channel copy"), "Channel copy")
                .add(ChannelRemover.class, new ParameterName("ChannelRemoveModule", "Channel remove"), "Channel remove")
                .add(RegionDetection.class, new ParameterName("RegionModulePromus", "Region detection Promus"), "Region detection Promus");
    }

    @Override
    public SimplePingModule createComputation(DataContext context, @Nullable SimplePingModule previous) {
        // PromusBadPingsModule and MedianSpikeFilterModule throw in start() without this
        // component, so the check matches what those modules need.
        if (context.getSetup().getComponent(EchoConfiguration.class) != null) {
            // An existing computation is kept rather than replaced by a new SurfaceView.
            return previous != null ? previous : new SurfaceView();
        }
        // Without EchoConfiguration, null is returned even when previous is non-null.
        return null;
    }

}
