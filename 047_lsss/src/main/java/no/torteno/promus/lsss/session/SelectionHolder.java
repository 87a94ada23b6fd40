/*
 * Holds the currently selected snapshot, or null, and fires its signal on every assignment, even
 * when the value is unchanged.
 */
package no.torteno.promus.lsss.session;

import no.torteno.tools.event.Signal;

import org.jetbrains.annotations.Nullable;

public class SelectionHolder {

	@Nullable
	private PingSnapshot selected;
	private final Signal changes = new Signal();

	@Nullable
	public PingSnapshot getSelected() {
		return selected;
	}

	public void setSelected(@Nullable PingSnapshot selected) {
		this.selected = selected;
		changes.fire();
	}

	public Signal getChanges() {
		return changes;
	}
}
