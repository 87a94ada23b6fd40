/*
 * Adds a text field that hides the menu items whose text fails a TermFilter built from the typed
 * text. Each document change reruns applyFilter. FilterKeyListener and FilterMenuListener read the
 * package-visible menu and field. Filtering always sets visibility, and only an open menu also
 * gets its highlighted item moved to the first visible match.
 */
package no.torteno.tools.ui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.Arrays;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.MenuElement;
import javax.swing.MenuSelectionManager;

import no.torteno.tools.util.TermFilter;

public class MenuFilter {

	final JMenu menu;

	private final JPanel panel = new JPanel(new BorderLayout());

	final JTextField filterField = new JTextField(10);

	public MenuFilter(JMenu menu) {
		this.menu = menu;
		this.panel.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 5));
		this.panel.add(new JLabel("Filter: "), BorderLayout.WEST);
		this.panel.add(this.filterField);

		this.filterField.addKeyListener(new FilterKeyListener(this));
		this.filterField.getDocument().addDocumentListener(new FilterListener(e -> applyFilter()));
		this.menu.addMenuListener(new FilterMenuListener(this));
	}

	public JComponent getComponent() {
		return panel;
	}

	private void applyFilter() {
		// A new filter is built from the current text on each change.
		TermFilter termFilter = new TermFilter(this.filterField.getText());

		JMenuItem first = null;
		// Only JMenuItem children are tested, so separators and the filter panel stay visible.
		// Submenus are tested too, being JMenuItems.
		for (Component component : this.menu.getPopupMenu().getComponents()) {
			if (component instanceof JMenuItem) {
				JMenuItem menuItem = (JMenuItem) component;
				boolean match = termFilter.matches(menuItem.getText());
				menuItem.setVisible(match);

				if (match && first == null) {
					first = menuItem;
				}
			}
		}

		// Packs the popup so it shrinks or grows to fit the items that remain visible.
		this.menu.getPopupMenu().pack();
		// Applying filter when menu is closed
		if (!this.menu.isSelected()) {
			return;
		}

		// A highlighted item that is now hidden is replaced by the first match. If the path ends
		// at the popup itself, nothing is highlighted, so the first match is appended: for example
		// [..., popup] becomes [..., popup, first].
		if (first != null) {
			MenuSelectionManager selectionManager = MenuSelectionManager.defaultManager();
			MenuElement[] selectedPath = selectionManager.getSelectedPath();
			MenuElement selectedElement = selectedPath[selectedPath.length - 1];

			if (selectedElement instanceof JMenuItem) {
				JMenuItem selected = (JMenuItem) selectedElement;
				if (!selected.isVisible()) {
					selectedPath[selectedPath.length - 1] = first;
					selectionManager.setSelectedPath(selectedPath);
				}
			} else if (selectedElement == this.menu.getPopupMenu()) {
				MenuElement[] bigger = Arrays.copyOf(selectedPath, selectedPath.length + 1);
				bigger[bigger.length - 1] = first;
				selectionManager.setSelectedPath(bigger);
			}
		}

		// Returns focus to the field after the selection change, so typing keeps editing the
		// filter.
		this.filterField.requestFocusInWindow();
	}
}
