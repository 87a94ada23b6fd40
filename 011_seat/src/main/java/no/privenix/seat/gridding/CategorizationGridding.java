/*
 * Holds the user parameters for categorization gridding and creates the CategorizationGriddingTask
 * that does the work. GridFileWriter reads verticalGridSize and prettyPrint back through the
 * task's module field.
 */
package no.privenix.seat.gridding;

import java.time.format.DateTimeFormatter;
import java.util.List;

import no.torteno.korona.computation.ChannelTask;
import no.torteno.korona.computation.ComputationModule;
import no.torteno.korona.computation.ComputationTask;
import no.torteno.korona.computation.ModuleContainer;
import no.torteno.korona.data.source.DataContext;
import no.torteno.tools.Formats;
import no.torteno.tools.param.BooleanParameter;
import no.torteno.tools.param.Converters;
import no.torteno.tools.param.FileParameter;
import no.torteno.tools.param.FloatValueParameter;
import no.torteno.tools.param.ListParameter;
import no.torteno.tools.param.NodeKind;
import no.torteno.tools.param.ParameterName;
import no.torteno.tools.param.Unit;

public class CategorizationGridding extends ComputationModule {
    /**
     * GridFileWriter uses this in output file names, which are the data file name, a dash, this
     * timestamp of the first ping, and .json.
     */
    static final DateTimeFormatter FILE_TIMESTAMP_FORMAT = Formats.timeFormatter("yyyy-MM-dd_HHmmss");
    /**
     * Sets the cell width along the time axis, 60 seconds by default.
     */
    public final FloatValueParameter horizontalGridSize = new FloatValueParameter(new ParameterName("HorizontalGridSize", "Horizontal grid size"),
            60f, Unit.SECONDS, "Horizontal grid size in seconds");
    /**
     * Sets the cell height in metres, 10 by default; GridFileWriter reports it as
     * verticalResolution.
     */
    public final FloatValueParameter verticalGridSize = new FloatValueParameter(new ParameterName("VerticalGridSize", "Vertical grid size"),
            10f, Unit.METRES, "Vertical grid size in meter");
    public final ListParameter<String> ignorableCategories = new ListParameter<>(
            new ParameterName("IgnorableCategories", "Ignorable categories"),
            List.of(), Unit.NONE,
            "Categories not included in output", Converters.STRING);
    /**
     * Defaults to null, so no output directory is set until one is chosen.
     */
    public final FileParameter outputDirectory = new FileParameter(
            new ParameterName("OutputDirectory", "Output directory"),
            null, NodeKind.DIRECTORIES,
            "Destination for generated json files");
    public final BooleanParameter prettyPrint = new BooleanParameter(new ParameterName("PrettyPrint", "Pretty print"),
            false, "Write json with indentation and line breaks");

    /**
     * Delegates to createGriddingTask and returns its ChannelTask result as a ComputationTask.
     */
    public ComputationTask createTask(ModuleContainer dataSource, DataContext config) {
        return createGriddingTask(dataSource, config);
    }

    public ChannelTask createGriddingTask(ModuleContainer dataSource, DataContext config) {
        return new CategorizationGriddingTask(this, dataSource, config);
    }
}
