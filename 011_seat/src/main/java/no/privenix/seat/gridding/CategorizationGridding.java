package no.privenix.seat.gridding;

import java.time.format.DateTimeFormatter;
import java.util.List;

import no.torteno.korona.computation.ChannelTask;
import no.torteno.korona.computation.ComputationContext;
import no.torteno.korona.computation.ComputationModule;
import no.torteno.korona.computation.ComputationTask;
import no.torteno.korona.data.echogram.DataConfiguration;
import no.torteno.tools.Utils;
import no.torteno.tools.parameters.BooleanParameter;
import no.torteno.tools.parameters.FloatParameter;
import no.torteno.tools.parameters.Label;
import no.torteno.tools.parameters.ListParameter;
import no.torteno.tools.parameters.PathMode;
import no.torteno.tools.parameters.PathParameter;
import no.torteno.tools.parameters.Unit;
import no.torteno.tools.parameters.ValueType;

/**
 * Export module whose parameters the gridding task reads; cells are sized in time horizontally and
 * in depth vertically.
 */
public class CategorizationGridding extends ComputationModule {
    /**
     * The pattern has no colons, so the timestamp can be used inside output file names.
     */
    static final DateTimeFormatter FILE_TIMESTAMP_FORMAT = Utils.createFormatter("yyyy-MM-dd_HHmmss");
    /**
     * Cell width is a time span, 60 seconds by default, not a distance.
     */
    public final FloatParameter horizontalGridSize = new FloatParameter(new Label("HorizontalGridSize", "Horizontal grid size"),
            60f, Unit.SECONDS, "Horizontal grid size in seconds");
    public final FloatParameter verticalGridSize = new FloatParameter(new Label("VerticalGridSize", "Vertical grid size"),
            10f, Unit.METERS, "Vertical grid size in meter");
    public final ListParameter<String> ignorableCategories = new ListParameter<>(
            new Label("IgnorableCategories", "Ignorable categories"),
            List.of(), Unit.NONE, ValueType.TEXT,
            "Categories not included in output");
    /**
     * There is no default directory, so one must be chosen before output can be written.
     */
    public final PathParameter outputDirectory = new PathParameter(
            new Label("OutputDirectory", "Output directory"),
            null, PathMode.DIRECTORY,
            "Destination for generated json files");
    public final BooleanParameter prettyPrint = new BooleanParameter(new Label("PrettyPrint", "Pretty print"),
            false, "Write json with indentation and line breaks");

    /**
     * Both entry points build the same task; createGriddingTask returns the narrower ChannelTask
     * type.
     */
    public ComputationTask createTask(ComputationContext dataSource, DataConfiguration config) {
        return createGriddingTask(dataSource, config);
    }

    public ChannelTask createGriddingTask(ComputationContext dataSource, DataConfiguration config) {
        return new CategorizationGriddingTask(this, dataSource, config);
    }
}
