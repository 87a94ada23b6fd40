/*
 * Builds the layer's popup each time it is requested, in this order: the title, the standard items
 * and the remove entry; then the layer's settings with their defaults; then items for the time
 * under the clicked x position, together with the engine's preprocessing.
 */
package no.torteno.prombe.lsss.gui.layer;

import java.awt.Point;

import javax.swing.JPopupMenu;

import no.torteno.lsss.ui.widgets.MenuUtils;
import no.torteno.lsss.view.echogram.layer.LayerMenu;

final class StressLayerMenu extends LayerMenu {

	private final StressLayer layer;

	StressLayerMenu(StressLayer layer) {
		super(layer);
		this.layer = layer;
	}

	@Override
	protected JPopupMenu createPopupMenu(Point where) {
		JPopupMenu menu = new JPopupMenu();
		menu.add(layer.getTitleItem());
		addStandardItems(where, menu);
		menu.add(getRemoveItem());
		menu.addSeparator();
		MenuUtils.addItems(menu, layer.getSettings(), layer.getDefaultSettings());
		menu.addSeparator();
		MenuUtils.addItems(menu, layer.getAxis().timeAt(where.getX()), layer.getEngine().getPreprocessing());
		return menu;
	}

}
