/*
 * Base for runnable smoke tests. Bootstrap.init runs once, when the class is first initialized and
 * before any subclass is built. Subclasses supply runTest and can call scheduleForcedExit. If the
 * process is still running 60 seconds after that call, a thread dump goes to standard error and
 * the process exits with status 1.
 */
package no.torteno.tools.smoketest;

import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.lang.reflect.InvocationTargetException;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import no.torteno.tools.MathUtils;
import no.torteno.tools.concurrent.ThreadPools;
import no.torteno.tools.error.Bootstrap;
import no.torteno.tools.util.ThreadDumper;

public abstract class SmokeTest {

	static {
		// Runs once per class loader, when SmokeTest is first initialized.
		Bootstrap.init();
	}

	protected SmokeTest() {
	}

	public abstract void runTest() throws InterruptedException, InvocationTargetException;

	protected static void scheduleForcedExit() {
		// Schedule a forced exit after 60 seconds.
		ScheduledExecutorService executorService = Executors.newScheduledThreadPool(0, ThreadPools.newThreadFactory("waitForShutDown"));
		// The pool has a core size of zero, yet a thread is still started to run the scheduled
		// task. The task fires whether or not the test has finished, unless the JVM has already
		// exited.
		executorService.schedule(SmokeTest::forceExit, 60, TimeUnit.SECONDS);
	}

	private static void forceExit() {
		System.err.println("Smoke test: shutdown failed");
		// Wraps standard error in a writer with the project encoding so the thread dump follows
		// the message on the same stream.
		PrintWriter writer = new PrintWriter(new OutputStreamWriter(System.err, MathUtils.ENCODING));
		ThreadDumper.dump(writer);
		// The flush must come before System.exit; otherwise buffered dump text could be lost.
		writer.flush();
		System.exit(1);
	}
}
