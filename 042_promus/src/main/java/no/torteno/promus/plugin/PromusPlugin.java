package no.torteno.promus.plugin;

import no.torteno.korona.computation.Computation;
import no.torteno.korona.computation.ModuleRegistry;
import no.torteno.korona.data.model.DataHeader;
import no.torteno.korona.plugins.Plugin;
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
import no.torteno.tools.help.HelpTopic;
import no.torteno.tools.parameters.Label;

import org.jetbrains.annotations.Nullable;

/**
 * Plugin that registers the Promus modules by category and supplies a default computation for data
 * whose header carries an EchoConfiguration.
 */
public class PromusPlugin extends Plugin {

    /**
     * Package-private, so instances are obtained through PromusModuleService.createPlugin.
     */
    PromusPlugin() {
        super(new Label("Promus"));
    }

    @Override
    public HelpTopic getHelp() {
        return AppPaths.HELP;
    }

    /**
     * Labels are given explicitly, and several differ from their class names, so renaming a class
     * leaves the registered label unchanged. Moving a registration to another category changes
     * only where it is listed.
     */
    @Override
    public void registerModules(ModuleRegistry registry) {
        registry.category("Bottom")
                .register(BottomDetectionProcessor.class, new Label("DepthModulePromus", "Depth module promus"), "Module for depth")
                .register(CloneDep1ToDep0.class, new Label("CloneDep1ToDep0", "Clone dep1 to dep0"), "Clones a given dep1 datagram to a dep0 datagram")
                .register(RemoveExtraDep0.class, new Label("RemoveDep0", "Remove dep0"), "Removes a single dep0 datagram from a ping");
        registry.category("Offset")
                .register(no.torteno.promus.transducer.TransducerDepthSettings.class, new Label("TransducerDepthModule", "Transducer depth"), "Module for transducer depth correction");
        registry.category("Compression")
                .register(NoiseLevelFilter.class, new Label("EchoLineExtractor", "Echo line extractor"), "Echo line extractor")
                .register(EchoLineFilter.class, new Label("ThresholdEchoLineExtractor", "Threshold echo line extractor"), "Threshold echo line extractor")
                .register(EchoFilter.class, new Label("DataReductionPromus", "Data reduction promus"), "Module for deleting parts of the data");
        registry.category("Display")
                .register(SurfaceView.class, new Label("Display3DModule", "Display 3D"), "Display 3D")
                .register(BeamGridder.class, new Label("TopDownGridFillerModule", "Top down grid filler"), "Top down grid filler")
                .register(DepthSection.class, new Label("VerticalSectionGridFillerModule", "Vertical section grid filler"), "Vertical section grid filler");
        registry.category("Misc")
                .register(PromusBadPingsModule.class, new Label("PromusBadPingsModule", "Bad pings"), "Detects bad pings based on computed parameters");
        registry.category("Noise")
                .register(NoiseEstimator.class, new Label("NoiseMedianQuantificationModule", "Noise median quantification"), "Noise median quantification")
                .register(NoiseAcceptanceModule.class, new Label("NoiseAcceptanceModule", "Noise acceptance"), "Noise acceptance")
                .register(BeamSpikeFilter.class, new Label("SpatialSpikeFilterModule", "Spatial spike filter"), "Spatial spike filter")
                .register(TemporalSpikeFilter.class, new Label("TemporalSpikeFilterModule", "Temporal spike filter"), "Temporal spike filter")
                .register(MedianSpikeFilterModule.class, new Label("MedianSpikeFilterModule", "Median spike filter"), "Median spike filter");
        registry.category("Region")
                .register(ClusterDetection.class, new Label("SchoolClusterModule", "School cluster"), "School cluster");
        registry.category("Smoothing")
                .register(BeamKernelComputation.class, new Label("BeamSmootherModule", "Beam smoother"), "Smoothing of MS70 data");
        registry.category("Phantom")
                .register(PhantomBeamSettings.class, new Label("PhantomModule", "Phantom generator"), "Generates phantom echograms from MS70 data");
        registry.category("Test")
                .register(BeamFileWriter.class, new Label("BeamWriterModule", "Beam writer"), "Beam writer")
                .register(SampleCounter.class, new Label("SampleCountModule", "Sample count"), "Sample count")
                .register(Decimator.class, new Label("SimpleNoiseQuaModule", "Simple noise quantification"), "Simple noise quantification")
                .register(ChannelCopier.class, new Label("ChannelCopyModule", "Channel copy"), "Channel copy")
                .register(ChannelRemover.class, new Label("ChannelRemoveModule", "Channel remove"), "Channel remove")
                .register(RegionDetection.class, new Label("RegionModulePromus", "Region detection Promus"), "Region detection Promus");
    }

    /**
     * Only headers containing an EchoConfiguration get a computation; for any other header this
     * returns null.
     */
    @Override
    public Computation createComputation(DataHeader datagram, @Nullable Computation previous) {
        if (datagram.find(EchoConfiguration.class) != null) {
            // An existing computation is kept as it is. A new SurfaceView is created only when
            // there is no previous one.
            return previous != null ? previous : new SurfaceView();
        }
        return null;
    }

}
