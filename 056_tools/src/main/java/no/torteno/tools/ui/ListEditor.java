/*
 * Panel that shows a list above Remove, Up and Down buttons, which edit the shared item list. Each
 * edit first notes the selected values, then changes the list, then calls refreshSelection. That
 * installs a fresh model and reselects by equality, so the selection follows items to their new
 * positions.
 */
package no.torteno.tools.ui;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import no.torteno.tools.ui.icons.Icons;

public class ListEditor<E> {

	private final JPanel panel = new JPanel(new BorderLayout());

	/**
	 * Shared with the caller, who sees every edit made here.
	 */
	private final CopyOnWriteArrayList<E> items;

	private final JList<E> list;

	private final JButton upButton = Icons.arrowUp.applyTo(new JButton("Up"));

	private final JButton downButton = Icons.arrowDown.applyTo(new JButton("Down"));

	private final JButton removeButton = Icons.delete.applyTo(new JButton("Remove"));

	public ListEditor(JList<E> list, CopyOnWriteArrayList<E> items) {
		super();
		this.list = list;
		this.items = items;

		panel.add(new JScrollPane(this.list));

		// This local panel holds the buttons and shadows the field; this.panel is the outer
		// container.
		JPanel panel = new JPanel(new BaselineFlowLayout(FlowLayout.LEFT));
		this.panel.add(panel, BorderLayout.SOUTH);

		panel.add(removeButton);
		removeButton.addActionListener(e -> removeSelected());

		panel.add(upButton);
		upButton.addActionListener(e -> moveUp());

		panel.add(downButton);
		downButton.addActionListener(e -> moveDown());
	}

	public JComponent getComponent() {
		return panel;
	}

	public List<E> getItems() {
		return items;
	}

	public List<E> getSelectedValues() {
		return this.list.getSelectedValuesList();
	}

	/**
	 * Move selected items up.
	 */
	public void moveUp() {
		// Values are taken before swapping, because the selected indices no longer match once
		// items move.
		List<E> selectedValues = getSelectedValues();

		// last is the highest position already settled. Ascending selections [0,1,3] give 0 to
		// max(0,-1)=0, then 1 to 1, then 3 to max(2,2)=2. A block at the top stays put, and the
		// others move up one.
		int last = -1;
		for (int index : this.list.getSelectedIndices()) {
			last = Math.max(last + 1, index - 1);
			Collections.swap(this.items, index, last);
		}
		refreshSelection(selectedValues);
	}

	/**
	 * Move selected items down.
	 */
	public void moveDown() {
		List<E> selectedValues = getSelectedValues();

		// This mirrors moveUp from the bottom: with 5 items and selections [2,4], 4 stays at
		// min(4,5)=4 and 2 moves to min(3,3)=3.
		int last = this.items.size();
		int[] selectedIndices = this.list.getSelectedIndices();
		for (int i = selectedIndices.length - 1; i >= 0; i--) {
			int index = selectedIndices[i];
			last = Math.min(last - 1, index + 1);
			Collections.swap(this.items, index, last);
		}
		refreshSelection(selectedValues);
	}

	public void addItem(E value) {
		List<E> selectedValues = getSelectedValues();
		// Adding a value already present, by equals, changes nothing.
		this.items.addIfAbsent(value);

		refreshSelection(selectedValues);
	}

	public void removeSelected() {
		// Removes every element equal to a selected value, including duplicates that were not
		// selected.
		this.items.removeAll(getSelectedValues());

		refreshSelection(Collections.emptyList());
	}

	public void clearItems() {
		this.items.clear();

		refreshSelection(Collections.emptyList());
	}

	/**
	 * Call when a full update is desired.
	 */
	@SuppressWarnings("Convert2MethodRef")
	public void refreshSelection(Collection<E> selectedValues) {
		// A fresh model is needed because ItemListModel fires no change events. Every element
		// equal to one of the given values is selected again.
		this.list.setModel(new ItemListModel<>(this.items));
		this.list.getSelectionModel().clearSelection();
		for (int i = 0; i < this.items.size(); i++) {
			if (selectedValues.contains(this.items.get(i))) {
				this.list.getSelectionModel().addSelectionInterval(i, i);
			}
		}
	}

	public void setControlsEnabled(boolean enabled) {
		this.list.setEnabled(enabled);
		this.upButton.setEnabled(enabled);
		this.downButton.setEnabled(enabled);
		this.removeButton.setEnabled(enabled);
	}
}
