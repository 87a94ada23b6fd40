/*
 * Storage action bound to a ScatterStorer, with a threshold supplier that is read each time the
 * action stores.
 */
package no.torteno.promus.lsss.echogram.storage;

import java.util.function.Supplier;

import javax.swing.JComponent;

import no.torteno.lsss.ui.panels.StorageAction;
import no.torteno.promus.lsss.scatter.ScatterStorer;

public class PingRangeStoreAction extends StorageAction {

	private final ScatterStorer store;
	private final Supplier<Float> rangeSupplier;

	PingRangeStoreAction(ScatterStorer store, Supplier<Float> rangeSupplier) {
		super("Promus", "Promus ping range");
		this.store = store;
		this.rangeSupplier = rangeSupplier;
	}

	public JComponent getComponent() {
		return null;
	}

	public JComponent getSecondaryComponent() {
		return null;
	}

	/**
	 * Stores the current survey using the supplier's value at call time and returns the storer's
	 * result.
	 */
	public boolean isEnabled() {
		return store.storeCurrentSurvey(rangeSupplier.get());
	}

	public void run() {
		store.storeCurrent();
	}

}
