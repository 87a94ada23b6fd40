/*
 * Smoke test whose body always runs on the Swing event dispatch thread, so subclasses may touch
 * components directly.
 */
package no.torteno.tools.smoketest;

import java.lang.reflect.InvocationTargetException;

import javax.swing.SwingUtilities;

public abstract class SwingSmokeTest extends SmokeTest {

	protected SwingSmokeTest() {
	}

	@Override
	public final void runTest() throws InterruptedException, InvocationTargetException {
		// invokeAndWait throws an Error when called from the dispatch thread itself, so in that
		// case the body runs inline.
		if (SwingUtilities.isEventDispatchThread()) {
			runTestBody();
		} else {
			SwingUtilities.invokeAndWait(() -> {
				try {
					runTestBody();
				} catch (Exception ex) {
					// Runnable cannot throw checked exceptions. invokeAndWait passes this wrapper
					// on to the caller as an InvocationTargetException.
					throw new SmokeTestException("Error executing smoke test in swing thread", ex);
				}
			});
		}
	}

	public abstract void runTestBody();
}
