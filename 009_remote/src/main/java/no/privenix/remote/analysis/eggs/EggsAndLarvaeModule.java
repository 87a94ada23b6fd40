/*
 * Analysis module that splits the ping stream into time steps of pingCount pings. For each
 * configured depth interval it records statistics of one channel's values and its broadband
 * spectrum. processPing feeds every DepthRangeAccumulator and closes a step once enough pings have
 * been seen, and endOfInput closes the partial last step. Closed steps stay in timeSteps and are
 * written as CSV, one row per step.
 */
package no.privenix.remote.analysis.eggs;

import com.google.common.collect.ImmutableList;

import java.io.PrintWriter;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.List;

import no.torteno.korona.data.ping.Ping;
import no.torteno.korona.data.ping.acoustic.echogram.ChannelData;
import no.torteno.korona.data.ping.items.channel.BroadbandData;
import no.torteno.tools.MathUtils;
import no.torteno.tools.param.Converters;
import no.torteno.tools.param.IntParameter;
import no.torteno.tools.param.ParameterName;
import no.torteno.tools.param.SeparatorParameter;
import no.torteno.tools.param.Unit;
import no.torteno.tools.param.Validators;
import no.torteno.tools.param.ValueParameter;
import no.torteno.tools.range.FloatInterval;
import no.privenix.remote.analysis.BaseAnalysisModule;

import org.jetbrains.annotations.Nullable;

public class EggsAndLarvaeModule extends BaseAnalysisModule {

	public final SeparatorParameter parameters =
			SeparatorParameter.line();
	public final IntParameter channel = new IntParameter(new ParameterName("Channel"), 1, Unit.NONE, "",
			Validators.atLeast(1));

	public final IntParameter pingCount =
			new IntParameter(new ParameterName("PingCount"), 10,Unit.COUNT, "", Validators.atLeast(1));

	/**
	 * The list is read as consecutive min/max pairs, so the default [10, 20] gives one layer from
	 * 10 to 20. The validator rejects odd-length lists, so every min has a max.
	 */
	public final ValueParameter<List<Float>> depthRanges =
			new ValueParameter<>(new ParameterName("DepthRanges"),
					ImmutableList.<Float>of(10f, 20f),
					Unit.METRES, "Comma separated list of min and max depths",
					Converters.list(Converters.FLOAT),
					values -> validateDepthRanges(values));

	/**
	 * Time of the first ping in the open time step. Null means no step is open, which makes
	 * flushTimeStep do nothing.
	 */
	@Nullable private Instant startTime;
	private int pingsSeen;
	private final List<DepthRangeAccumulator> depthLayers = new ArrayList<>();
	private final List<TimeStep> timeSteps = new ArrayList<>();

	@Override
	public void writeCsv(PrintWriter pw) {
		pw.print("time");
		depthLayers.forEach(accumulator -> {
			String columnName = MathUtils.format(accumulator.range.lo)
					+ "-" + MathUtils.format(accumulator.range.hi);
			pw.print(",mean" + columnName);
			pw.print(",sigma" + columnName);
			pw.print(",spectreMean" + columnName);
			pw.print(",spectreSigma" + columnName);
			pw.print(",slope" + columnName);
		});
		pw.print('\n');
		timeSteps.forEach(timeStep -> {
			// Each row starts with the step's start time, cut to whole seconds in ISO-8601 form.
			// Then come five values per layer in the header's order.
			pw.print(timeStep.time.truncatedTo(ChronoUnit.SECONDS).toString());
			timeStep.layers.forEach(layer->{
				pw.print(MathUtils.format(",%.1f", layer.mean));
				pw.print(MathUtils.format(",%.1f", layer.sigma));
				pw.print(MathUtils.format(",%.1f", layer.spectreMean));
				pw.print(MathUtils.format(",%.1e", layer.spectreSigma));
				pw.print(MathUtils.format(",%.1e", layer.slope));
			});
			pw.print('\n');
		});
	}

	@Override
	protected void reset() {
		super.reset();

		this.startTime = null;
		this.pingsSeen = 0;
		this.depthLayers.clear();
		List<Float> ranges = this.depthRanges.getValue();
		for (int i = 0; i < ranges.size(); i += 2) {
			FloatInterval range = FloatInterval.of(ranges.get(i), ranges
					.get(i + 1));
			this.depthLayers.add(new DepthRangeAccumulator(range));
		}
		// When the module is disabled, earlier time steps are left in place.
		if (!getEnabled()) return;
		this.timeSteps.clear();
	}

	@Override
	protected void processPing(Ping ping) {
		// The ping counts toward the step even when the channel or its broadband data is missing.
		pingsSeen++;
		if (startTime == null) {
			startTime = ping.getTime();
		}
		ChannelData cells = ping.getChannel(channel.getInt());
		BroadbandData broadband = ping.getBroadbandData(channel.getInt());
		if (cells != null && broadband != null) {
			this.depthLayers.forEach(accumulator ->accumulator
	                .accumulate(cells, broadband));
		}

		// Has sufficient number of pings been seen?
		if (this.pingsSeen >= this.pingCount.getInt()) {
			// With pingCount 10, pings 1 to 10 go into one step and the tenth closes it.
			flushTimeStep();
		}
	}

	@Override
	protected void endOfInput() {
		// If the stream ended right after a flush, startTime is null and no extra row is added.
		flushTimeStep();
	}

	private void flushTimeStep() {
		if (startTime == null) return;

		TimeStep timeStep = new TimeStep(startTime);
		this.depthLayers.forEach(accumulator -> timeStep.layers.add(accumulator.summarize()));
		this.timeSteps.add(timeStep);
		startTime = null;
		pingsSeen = 0;
		// Each accumulator is replaced rather than cleared, keeping its range, so the next step
		// starts from empty sums and a fresh spectrum estimator.
		for (int i = 0; i < depthLayers.size(); i++) {
			this.depthLayers.set(i, new DepthRangeAccumulator(this.depthLayers.get(i).range));
		}
	}

	private static String validateDepthRanges(List values) {
		// Returning null accepts the list; any other return value is the error message.
		if ((values).size() % 2 == 0) {
			return null;
		}
		return "Must be an even number of values";
	}


}
