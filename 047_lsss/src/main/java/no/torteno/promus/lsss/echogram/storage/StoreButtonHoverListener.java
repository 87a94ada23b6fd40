/*
 * While the pointer is over the store button, puts the ping view module into fix mode and
 * highlights the ranges a new PingLoader finds for the visible survey range. Leaving the button
 * reverses both steps.
 */
package no.torteno.promus.lsss.echogram.storage;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import no.torteno.lsss.ui.panels.LoaderSettings;
import no.torteno.promus.lsss.pick.PingViewModule;
import no.torteno.promus.lsss.scatter.PingLoader;

class StoreButtonHoverListener extends MouseAdapter {

	final LoaderSettings settings;
	final EchogramStorePanel owner;

	StoreButtonHoverListener(EchogramStorePanel owner, LoaderSettings settings) {
		this.owner = owner;
		this.settings = settings;
	}

	@Override
	public void mouseEntered(MouseEvent e) {
		PingViewModule module = owner.dataSource.getServices()
				.lookup(PingViewModule.class);
		module.setFixMode(true);
		// The threshold is read from the settings on each entry, so changes made between hovers
		// take effect.
		owner.highlightRanges(new PingLoader(owner.dataSource,
				owner.currentSurveyData(), settings.getThreshold()), null);
	}

	@Override
	public void mouseExited(MouseEvent e) {
		PingViewModule module = owner.dataSource.getServices()
				.lookup(PingViewModule.class);
		module.setFixMode(false);
		owner.highlightRanges(null, null);
	}
}
