/*
 * Declares a ping module's user parameters: grid sizes, ignored categories, output directory and a
 * pretty-print flag. For each ping source it creates a PingComputation that gets this module and
 * so reads these parameters. It also holds the UTC timestamp formatter that PingExporter uses in
 * output file names.
 */
package no.privenix.plugin.computation.modules.jsonexport;

import java.time.format.DateTimeFormatter;
import java.util.List;

import no.torteno.korona.computation.ComputationContext;
import no.torteno.korona.computation.GeneralPingModule;
import no.torteno.korona.computation.GeneralPingModuleComputation;
import no.torteno.korona.data.ping.PingSource;
import no.torteno.tools.parameter.BaseParameter;
import no.torteno.tools.parameter.BooleanParameter;
import no.torteno.tools.parameter.CsvListParameter;
import no.torteno.tools.parameter.FileParameter;
import no.torteno.tools.parameter.FloatParameter;
import no.torteno.tools.parameter.Name;
import no.torteno.tools.parameter.Unit;
import no.torteno.tools.parameter.ValueConverters;
import no.torteno.tools.time.TimeUtils;

public final class JsonExportModule extends GeneralPingModule {

	/**
	 * The pattern gives date, underscore, then hours, minutes and seconds with no separators, so
	 * the text has no colons and can go into a file name.
	 */
	static final DateTimeFormatter timestampFormat = TimeUtils.createUTCDateTimeFormatter("yyyy-MM-dd_HHmmss");

	/**
	 * Defaults to 60 seconds, so the horizontal size of a cell is measured in time.
	 */
	public final FloatParameter horizontalGridSize = new FloatParameter(
			new Name("HorizontalGridSize", "Horizontal grid size"), 60f, Unit.SECONDS,
			"Horizontal grid size in seconds");

	/**
	 * Defaults to 10 metres; PingExporter writes this value into each summary as
	 * verticalResolution.
	 */
	public final FloatParameter verticalGridSize = new FloatParameter(
			new Name("VerticalGridSize", "Vertical grid size"), 10f, Unit.METER,
			"Vertical grid size in meter");

	/**
	 * Defaults to an empty list, so by default no category is excluded.
	 */
	public final CsvListParameter<String> ignorableCategories = new CsvListParameter<>(
			new Name("IgnorableCategories", "Ignorable categories"),
			List.of(), Unit.NONE, ValueConverters.STRING,
			"Categories not included in output");

	/**
	 * The default is null, so no directory is set until the user chooses one.
	 */
	public final FileParameter outputDirectory = new FileParameter(
			new Name("OutputDirectory", "Output directory"), null, FileParameter.Mode.DIRECTORY,
			"Destination for generated JSON files");

	public final BooleanParameter prettyPrint = new BooleanParameter(
			new Name("PrettyPrint", "Pretty print"), false,
			"Write JSON with indentation and line breaks");


	@Override
	public List<? extends BaseParameter<?>> getParameters() {
		// Lists the inherited active and comment parameters first, then this module's own
		// parameters in declaration order.
		return List.of(active, comment,
				this.horizontalGridSize,
				this.verticalGridSize,
				this.ignorableCategories,
				this.outputDirectory,
				this.prettyPrint);
	}

	@Override
	public GeneralPingModuleComputation createComputation(
			ComputationContext computationContext, PingSource pingSource) {
		// Each call builds a new computation bound to this module, the given context and the given
		// ping source.
		return new PingComputation(this, computationContext, pingSource);
	}

}
