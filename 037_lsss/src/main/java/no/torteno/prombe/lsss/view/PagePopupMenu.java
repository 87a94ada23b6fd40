/*
 * Builds the SchoolPage context menu: page menu, point items, options, application items, and
 * items for the ping sample under the mouse.
 */
package no.torteno.prombe.lsss.view;

import java.awt.Point;

import javax.swing.JPopupMenu;

import no.torteno.korona.data.model.PingSample;
import no.torteno.lsss.app.model.processing.preprocessing.Preprocessing;
import no.torteno.lsss.gui.components.MenuItems;
import no.torteno.lsss.view.page.chart.ChartPopupMenu;

/**
 * The popup menu displayed in the {@link SchoolPage}.
 */
class PagePopupMenu extends ChartPopupMenu {

	private final SchoolPage page;

	PagePopupMenu(SchoolPage page) {
		super(page);
		this.page = page;
	}

	@Override
	protected JPopupMenu createMenu(Point p) {
		JPopupMenu result = new JPopupMenu();
		result.add(page.getPageMenu());
		addPointItems(p, result);
		result.add(createOptionsItem());
		result.addSeparator();
		MenuItems.add(result, page.getApplication(), page.getDataSet());
		// items for the sample under the mouse position
		PingSample sample = page.getPingAxis().sampleAt(p.getX());
		Preprocessing preprocessing =
				page.engine.getPreprocessing();
		result.addSeparator();
		MenuItems.add(result, sample, preprocessing);
		return result;
	}

}
