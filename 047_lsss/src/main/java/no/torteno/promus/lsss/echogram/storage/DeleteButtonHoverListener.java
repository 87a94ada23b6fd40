/*
 * While the pointer is over the delete button, highlights the stored index for the visible survey
 * range. When the pointer leaves, both highlight inputs are cleared to null.
 */
package no.torteno.promus.lsss.echogram.storage;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class DeleteButtonHoverListener extends MouseAdapter {

	final EchogramStorePanel parentPanel;

	DeleteButtonHoverListener(EchogramStorePanel parentPanel) {
		this.parentPanel = parentPanel;
	}

	@Override
	public void mouseEntered(MouseEvent e) {
		parentPanel.highlightRanges(null, parentPanel.storeCache.getPingStore()
				.getStoredIndex(parentPanel.currentSurveyData()));
	}

	@Override
	public void mouseExited(MouseEvent e) {
		parentPanel.highlightRanges(null, null);
	}
}
