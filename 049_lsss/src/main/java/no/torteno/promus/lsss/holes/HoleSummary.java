/*
 * Aggregates the HoleDetector aspects of a school into a total hole count and the smallest and
 * largest relative hole size in percent. On a regrow call it resets the three values, sums each
 * detector's getData and scans its relativeSize list; otherwise the previous values stay.
 */
package no.torteno.promus.lsss.holes;

import java.util.Collection;
import java.util.List;

import no.torteno.korona.util.value.FloatValue;
import no.torteno.korona.util.value.IntValue;
import no.torteno.korona.util.value.Value;
import no.torteno.korona.data.util.transform.PingTransform;
import no.torteno.promus.echo.EchoConfiguration;
import no.torteno.promus.lsss.school.SaveJobScheduler;
import no.torteno.promus.lsss.grow.School;
import no.torteno.promus.lsss.c.a.render.Renderer;
import no.torteno.promus.lsss.c.a.render.Section;
import no.torteno.tools.param.ParameterName;
import no.torteno.tools.concurrent.CancelToken;

/**
 * Summarises the hole count and the range of relative hole sizes over the
 * hole detectors of a school.
 */
public final class HoleSummary extends Renderer {
	private final IntValue totalHoleCount = new IntValue(
		new ParameterName("TotalNbrHoles", "Total # holes"), "");
	private final FloatValue maxVolume = new FloatValue(new ParameterName("MaxVolume", "Max volume"), "%", "%.2f");
	private final FloatValue minVolume = new FloatValue(new ParameterName("MinVolume", "Min volume"), "%", "%.2f");

	HoleSummary(Section<? extends Renderer> parent) {
		super(parent);
	}

	@Override
	public void render(
		School school,
		PingTransform sampler,
		EchoConfiguration config,
		CancelToken cancelToken,
		boolean regrow,
		SaveJobScheduler callback) {
		if (regrow) {
			// Sentinels so that the first size seen replaces both bounds; for example, sizes 1.5
			// and 3.2 leave minVolume at 1.5 and maxVolume at 3.2.
			maxVolume.set(-Float.MAX_VALUE);
			minVolume.set(Float.MAX_VALUE);
			totalHoleCount.set(0);

			Collection<HoleDetector> detectors = school.getAspectsOfType(HoleDetector.class);
			for (HoleDetector holeDetector : detectors) {
				totalHoleCount.set(totalHoleCount.get() + holeDetector.getData());

				// The items are read as FloatValue; the double cast goes through the raw List
				// type.
				for (FloatValue holeSize : (List<FloatValue>) (List) holeDetector.getRelativeSize().getItems()) {
					if (holeSize.get() > maxVolume.get()) {
						maxVolume.set(holeSize.get());
					}
					if (holeSize.get() < minVolume.get()) {
						minVolume.set(holeSize.get());
					}
				}
			}
			// With no holes the sentinels were never replaced, because each detector adds a
			// relative size only when it adds a mask, so both bounds are reported as 0 instead.
			if (totalHoleCount.get() == 0) {
				maxVolume.set(0.0f);
				minVolume.set(0.0f);
			}
		}
	}

	@Override
	public List<? extends Value> getChildren() {
		return List.of(totalHoleCount, maxVolume, minVolume);
	}
}
