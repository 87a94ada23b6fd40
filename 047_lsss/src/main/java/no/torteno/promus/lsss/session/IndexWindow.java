/*
 * Holds a pair of integer indices and fires a shared signal whenever either one changes. A
 * listener on the sample selector clamps both indices to the grid of each newly selected sample,
 * so neither stays past the edge of that grid.
 */
package no.torteno.promus.lsss.session;

import java.util.Optional;

import no.torteno.korona.data.model.Sample;
import no.torteno.promus.data.frame.GridSpec;
import no.torteno.tools.event.Signal;

public class IndexWindow {

	private int firstIndex;
	private int lastIndex;
	private final Signal changes = new Signal();

	public IndexWindow(SampleSelector selector) {
		// Keep both indices inside the grid of the newly selected sample
		selector.getSelection().subscribe((Optional<Sample> s) -> {
			s.ifPresent((Sample sample) -> {
				GridSpec gridSpec = sample.getMetadata().get(GridSpec.class);
				if (gridSpec != null) {
					setFirstIndex(Math.min(firstIndex, gridSpec.getColumns() - 1));
					setLastIndex(Math.min(lastIndex, gridSpec.getRows() - 1));
				}
			});
		});
	}

	public int getFirstIndex() {
		return firstIndex;
	}

	public void setFirstIndex(int index) {
		// Equal values return early, so listeners fire only on a real change.
		if (firstIndex == index) return;
		firstIndex = index;
		changes.fire();
	}

	public int getLastIndex() {
		return lastIndex;
	}

	public void setLastIndex(int index) {
		if (lastIndex == index) return;
		lastIndex = index;
		changes.fire();
	}

	public Signal getChanges() {
		return changes;
	}
}
