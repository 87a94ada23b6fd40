/*
 * Scores how much each incoming frame differs from the one before it, starting at the configured
 * step value. processFrame cuts each frame at that point, wraps the tail in a Window, blends it
 * into a running reference, then compares it with the previous window. The reference and previous
 * windows are state shared by the helpers, so merge runs before compareWith and previous is
 * replaced last. The first frame, and any frame whose step differs from the previous one, scores
 * 0.
 */
package no.privenix.seat.korona.computation.profile;

import java.util.Arrays;

import no.torteno.korona.data.model.sample.frame.Frame;
import no.torteno.tools.Maximum;
import no.torteno.tools.Minimum;
import no.torteno.tools.NumberUtils;

import org.jetbrains.annotations.Nullable;

final class ProfileMatcher {
	
	/**
	 * Weight of a new sample when blending: old value 10 and new 20 give 0.1*20 + 0.9*10 = 11.
	 */
	private static final float smoothingFactor = 0.1f;
	private final float step;
	/**
	 * Starts empty with step 0, so the first frame merged with a nonzero step replaces it
	 * outright.
	 */
	private Window reference = new Window(new float[0], 0, 0, 0);
	@Nullable
	private Window previous;
	
	ProfileMatcher(final float step) {
		this.step = step;
	}
	
	private float processFrame(final Frame frame) {
		// A negative index is clamped to 0 so the copy starts at the first sample.
		final int start = Math.max(0, frame.indexOf(step));
		// Nothing at or past the step value: score 0 and leave all state unchanged.
		if (start >= frame.getSampleCount()) {
			return 0;
		} else {
			final float[] values = Arrays.copyOfRange(frame.getValues(), start, frame.getSampleCount());
			final Window frameWindow = new Window(values, frame.getRange(start), frame.getOrigin(start), frame.getStep());
			if (previous == null) {  // initialization
				previous = frameWindow;
				return 0;
			}
			merge(frameWindow);
			if (frame.getStep() != previous.getStep()) {  // if step between frames changes stop
				previous = frameWindow;
				return 0;
			}
			final float result = compareWith(frameWindow);
			previous = frameWindow;
			return result;
		}
	}
	
	// Difference to the previous frame over the common range, relative to the reference.
	private float compareWith(final Window frame) {
		assert (previous != null);
		final float start = Maximum.of(frame.getStart(), reference.getStart(), previous.getStart());
		final float end = Minimum.of(frame.getEnd(), reference.getEnd(), previous.getEnd());
		// Overlap length in samples, truncated: start 1.0, end 2.0, step 0.25 gives 4; an empty
		// overlap gives zero or less and the loop is skipped.
		final int size = (int) ((end - start) / frame.getStep());
		final int frameStart = frame.indexOf(start);
		final int referenceStart = reference.indexOf(start);
		final int previousStart = previous.indexOf(start);
		double diff = 0;
		double sum = 0;
		for (int i = 0; i < size; i++) {
			final float d = frame.getValues()[i + frameStart] - previous.getValues()[i + previousStart];
			diff += NumberUtils.square(d);
			sum += NumberUtils.square(reference.getValues()[i + referenceStart]);
		}
		// Zero reference energy yields 0 rather than dividing by zero; diff 4 and sum 16 give 0.5.
		return (float) Math.sqrt(sum == 0 ? 0 : diff / sum);
	}
	
	// Blends the frame into the reference, extending the reference where the frame reaches beyond it.
	private void merge(final Window frame) {
		if (frame.getStep() == reference.getStep()) {
			final float start = Minimum.of(reference.getStart(), frame.getStart());
			final float prepend = reference.getStart() - frame.getStart();
			final float append = frame.getEnd() - reference.getEnd();
			final int prependCount = prepend > 0f ? Math.round(prepend / ((float) reference.getStep())) : 0;
			// Prepended slots are rounded, appended slots rounded up: 0.25 past the end with step
			// 0.1 adds 3.
			final int appendCount = append > 0f ? (int) Math.ceil(append / reference.getStep()) : 0;
			if ((prependCount > 0) || (appendCount > 0)) {
				final float[] extended = new float[reference.getValues().length + prependCount + appendCount];
				System.arraycopy(reference.getValues(), 0, extended, prependCount, reference.getValues().length);
				reference = new Window(extended, start, reference.getOrigin() - prepend * reference.getStep(), reference.getStep());
			}
			final float[] refValues = reference.getValues();
			int refIndex = reference.indexOf(frame.getStart());
			for (final float value : frame.getValues()) {
				// Slots meeting both bounds are blended with the smoothing factor; the rest take
				// the frame value directly.
				if ((refIndex >= prependCount) && ((refValues.length - refIndex) >= appendCount)) {
					refValues[refIndex] = smoothingFactor * value + (1.0f - smoothingFactor) * refValues[refIndex];
				} else {
					refValues[refIndex] = value;
				}
				refIndex++;
			}
		} else {
			// Windows with different steps cannot be aligned, so the frame becomes the new
			// reference.
			reference = frame;
		}
	}
}
