/*
 * Registers the PROMUS modules under ten categories and chooses the display for data sets carrying
 * a PromusSectorConfig. Each registration gives a module class, a two-part label, a set of module
 * kinds and a description. The constructor is package-private, so instances come from code in this
 * package such as PromusModuleService.
 */
package no.torteno.promus.plugin;

import java.util.EnumSet;

import no.torteno.korona.computation.ModuleKind;
import no.torteno.korona.computation.ModuleRegistry;
import no.torteno.korona.computation.display.DisplayComputation;
import no.torteno.korona.data.model.DataSet;
import no.torteno.korona.plugins.Plugin;
import no.torteno.promus.beam.grid.FanComputation;
import no.torteno.promus.beam.grid.SectorComputation;
import no.torteno.promus.beam.grid.SurfaceView;
import no.torteno.promus.badpings.PingFilter;
import no.torteno.promus.clustering.SchoolClusterComputation;
import no.torteno.promus.detection.LineDetector;
import no.torteno.promus.detection.NoiseFilterSettings;
import no.torteno.promus.detection.RangeFilterSettings;
import no.torteno.promus.filter.BeamConvolution;
import no.torteno.promus.outlier.CloneDep1ToDep0Module;
import no.torteno.promus.outlier.DepthModulePromus;
import no.torteno.promus.outlier.RemoveDep0Module;
import no.torteno.promus.output.BeamFileExport;
import no.torteno.promus.output.ChannelCopy;
import no.torteno.promus.output.SampleCounting;
import no.torteno.promus.output.StepDecimation;
import no.torteno.promus.paths.PromusHelp;
import no.torteno.promus.phantom.PhantomBeamParameters;
import no.torteno.promus.sector.PromusSectorConfig;
import no.torteno.promus.spikes.NeighborSpikeFilter;
import no.torteno.promus.spikes.SpikeRemover;
import no.torteno.promus.spikes.WindowMedianSpikeFilter;
import no.torteno.promus.transducer.TransducerDepthParameters;
import no.torteno.tools.help.HelpPage;
import no.torteno.tools.parameters.Label;

import org.jetbrains.annotations.Nullable;

public final class PromusPlugin extends Plugin {
  PromusPlugin() {
    super(new Label("Promus", "PROMUS"));
  }

  public HelpPage getHelpPage() {
    return PromusHelp.HELP_PAGE;
  }

  @Override
  public void registerModules(ModuleRegistry registry) {

    // Each add returns an object that takes the next add, so registrations chain. The label's
    // first string often differs from the class name; for example, RemoveDep0Module is registered
    // as RemoveDep0. In this category, two modules are detectors and one is a remover.
    registry.category("Bottom")
        .add(
            DepthModulePromus.class,
            new Label("DepthModulePromus", "Depth module PROMUS"),
            EnumSet.of(ModuleKind.DETECTOR),
            "Module for depth")
        .add(
            CloneDep1ToDep0Module.class,
            new Label("CloneDep1ToDep0", "Clone dep1 to dep0"),
            EnumSet.of(ModuleKind.DETECTOR),
            "Clones a given dep1 datagram to a dep0 datagram")
        .add(
            RemoveDep0Module.class,
            new Label("RemoveDep0", "Remove dep0"),
            EnumSet.of(ModuleKind.REMOVER),
            "Removes a single dep0 datagram from a ping");

    // All three are filters, and none is labelled by its class. NoiseFilterSettings is
    // EchoLineExtractor, LineDetector is ThresholdEchoLineExtractor, and RangeFilterSettings is
    // DataReductionPromus.
    registry.category("Compression")
        .add(
            NoiseFilterSettings.class,
            new Label("EchoLineExtractor", "Echo line extractor"),
            EnumSet.of(ModuleKind.FILTER),
            "Echo line extractor")
        .add(
            LineDetector.class,
            new Label("ThresholdEchoLineExtractor", "Threshold echo line extractor"),
            EnumSet.of(ModuleKind.FILTER),
            "Threshold echo line extractor")
        .add(
            RangeFilterSettings.class,
            new Label("DataReductionPromus", "Data reduction PROMUS"),
            EnumSet.of(ModuleKind.FILTER),
            "Module for deleting parts of the data");

    // Three display outputs; SurfaceView is also the one selectComputation creates when there is
    // no previous display.
    registry.category("Display")
        .add(
            SurfaceView.class,
            new Label("Display3DModule", "Display 3D"),
            EnumSet.of(ModuleKind.OUTPUT),
            "Display 3D")
        .add(
            FanComputation.class,
            new Label("TopDownGridFillerModule", "Top down grid filler"),
            EnumSet.of(ModuleKind.OUTPUT),
            "Top down grid filler")
        .add(
            SectorComputation.class,
            new Label("VerticalSectionGridFillerModule", "Vertical section grid filler"),
            EnumSet.of(ModuleKind.OUTPUT),
            "Vertical section grid filler");

    // PingFilter is registered as a detector under the label PromusBadPingsModule.
    registry.category("Misc")
        .add(
            PingFilter.class,
            new Label("PromusBadPingsModule", "Bad pings"),
            EnumSet.of(ModuleKind.DETECTOR),
            "Detects bad pings based on computed parameters");

    // Three noise filters: SpikeRemover is labelled spatial, NeighborSpikeFilter temporal, and
    // WindowMedianSpikeFilter median.
    registry.category("Noise")
        .add(
            SpikeRemover.class,
            new Label("SpatialSpikeFilterModule", "Spatial spike filter"),
            EnumSet.of(ModuleKind.FILTER),
            "Spatial spike filter")
        .add(
            NeighborSpikeFilter.class,
            new Label("TemporalSpikeFilterModule", "Temporal spike filter"),
            EnumSet.of(ModuleKind.FILTER),
            "Temporal spike filter")
        .add(
            WindowMedianSpikeFilter.class,
            new Label("MedianSpikeFilterModule", "Median spike filter"),
            EnumSet.of(ModuleKind.FILTER),
            "Median spike filter");

    // TransducerDepthParameters is the single filter in this category.
    registry.category("Offset")
        .add(
            TransducerDepthParameters.class,
            new Label("TransducerDepthModule", "Transducer depth"),
            EnumSet.of(ModuleKind.FILTER),
            "Module for transducer depth correction");

    // The only module registered with two kinds, GENERATOR and FILTER.
    registry.category("Phantom")
        .add(
            PhantomBeamParameters.class,
            new Label("PhantomModule", "Phantom generator"),
            EnumSet.of(ModuleKind.GENERATOR, ModuleKind.FILTER),
            "Generates phantom echograms from MS70 data");

    // SchoolClusterComputation is registered as a detector.
    registry.category("Region")
        .add(
            SchoolClusterComputation.class,
            new Label("SchoolClusterModule", "School cluster"),
            EnumSet.of(ModuleKind.DETECTOR),
            "School cluster");

    // BeamConvolution is a filter, labelled as a beam smoother.
    registry.category("Smoothing")
        .add(
            BeamConvolution.class,
            new Label("BeamSmootherModule", "Beam smoother"),
            EnumSet.of(ModuleKind.FILTER),
            "Smoothing along beams of PROMUS data");

    // The test modules mix kinds: two outputs, a detector and a generator. StepDecimation appears
    // as simple noise quantification.
    registry.category("Test")
        .add(
            BeamFileExport.class,
            new Label("BeamWriterModule", "Beam writer"),
            EnumSet.of(ModuleKind.OUTPUT),
            "Beam writer")
        .add(
            SampleCounting.class,
            new Label("SampleCountModule", "Sample count"),
            EnumSet.of(ModuleKind.OUTPUT),
            "Sample count")
        .add(
            StepDecimation.class,
            new Label("SimpleNoiseQuaModule", "Simple noise quantification"),
            EnumSet.of(ModuleKind.DETECTOR),
            "Simple noise quantification")
        .add(
            ChannelCopy.class,
            new Label("ChannelCopyModule", "Channel copy"),
            EnumSet.of(ModuleKind.GENERATOR),
            "Channel copy");
  }

  @Override
  public DisplayComputation selectComputation(DataSet dataSet, @Nullable DisplayComputation previous) {
    // A data set with a sector configuration keeps the previous display, whatever its type, or
    // else gets a new SurfaceView. Any other data set gets null.
    final PromusSectorConfig config = dataSet.find(PromusSectorConfig.class);
    if (config != null) return previous != null ? previous : new SurfaceView();
    return null;
  }
}
