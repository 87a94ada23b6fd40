/*
 * Collects the ping snapshots that a loader produces for the current calendar, and signals each
 * addition through the GUI invoker.
 */
package no.torteno.promus.lsss.session;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import no.torteno.korona.data.calendar.DataCalendar;
import no.torteno.lsss.core.loader.LoaderGroup;
import no.torteno.tools.concurrent.TaskRunner;
import no.torteno.tools.event.Listeners;
import no.torteno.tools.event.Signal;
import no.torteno.tools.gui.GuiInvoker;

public class SnapshotCache {

	private final Signal changes = new Signal();
	/**
	 * Copy-on-write, so the loader can append while others iterate the list.
	 */
	private final List<PingSnapshot> entries = new CopyOnWriteArrayList<>();
	private final LoaderGroup<PingSnapshot> loaderSubject = new LoaderGroup<>();
	private final TaskRunner executor;
	private SnapshotLoader loader;

	public SnapshotCache(TaskRunner executor) {
		this.executor = executor;
		// A placeholder loader on an empty calendar with a no-op listener lets stop and reset
		// cancel it before any real calendar arrives.
		loader = new SnapshotLoader(
				executor, DataCalendar.empty(), loaderSubject, Listeners.noOp());
	}

	public void reset(DataCalendar calendar) {
		stop();

		loader = new SnapshotLoader(
				executor, calendar, loaderSubject, (PingSnapshot s) -> {
			entries.add(s);

			GuiInvoker.invokeLater(this, changes::fire);
		});
	}

	public void stop() {
		loader.cancel();
		entries.clear();
		changes.fire();
	}

	public Signal getChanges() {
		return changes;
	}

	public List<PingSnapshot> getEntries() {
		return entries;
	}
}
