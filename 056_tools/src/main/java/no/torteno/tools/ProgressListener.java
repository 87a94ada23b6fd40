package no.torteno.tools;

import java.util.concurrent.atomic.AtomicLong;

import no.torteno.tools.progress.DebouncedTask;

/** Interface for reporting progress to a progress bar */
@FunctionalInterface
public interface ProgressListener {
	/** Set progress to a value between 0.0 and 1.0 */
	void setProgress(double progress);

	/** Produce a ProgressListener for a subrange of this one */
	default ProgressListener subrange(double from, double to) {
		double range = to - from;
		// Example: subrange(0.5, 1.0) maps 0.4 to 0.7.
		return progress -> setProgress(from + progress * range);
	}

	/** Produce a DebouncedTask that steps through the range 0.0-1.0
	 * in a given number of steps.
	 */
	default DebouncedTask stepper(long steps) {
		AtomicLong stepNo = new AtomicLong();
		// The first run reports 0, run n reports (n-1)/steps, and 1.0 is reached only on run
		// steps+1. The atomic counter gives each run its own step.
		return () -> setProgress((double) stepNo.getAndIncrement() / steps);
	}

	/** Return a listener that ignores all progress */
	@SuppressWarnings("CodeBlock2Expr")
	static ProgressListener noop() {
		return (progress) -> {
		};
	}
}
