/*
 * On each resize, sets the component's minimum size to its layout's preferred size and revalidates
 * the parent. The component needs a layout manager and a parent.
 */
package no.torteno.tools.ui;

import java.awt.Dimension;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javax.swing.JComponent;

class ResizeLayoutAdapter extends ComponentAdapter {
	final JComponent component;

	ResizeLayoutAdapter(JComponent component) {
		this.component = component;
	}

	@Override
	public void componentResized(ComponentEvent e) {
		Dimension size = component.getLayout().preferredLayoutSize(component);
		component.setMinimumSize(size);
		component.getParent().revalidate();
	}
}
