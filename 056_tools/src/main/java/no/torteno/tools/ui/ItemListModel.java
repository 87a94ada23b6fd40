/*
 * List model that reads the given list in place, without copying it. It fires no change events, so
 * callers install a new model after editing, as ListEditor.refreshSelection does.
 */
package no.torteno.tools.ui;

import java.util.List;

import javax.swing.AbstractListModel;

@SuppressWarnings("serial")
public class ItemListModel<T> extends AbstractListModel<T> {

	private final List<T> items;

	public ItemListModel(List<T> items) {
		this.items = items;
	}

	@Override
	public int getSize() {
		return items.size();
	}

	@Override
	public T getElementAt(int index) {
		return items.get(index);
	}

	/**
	 * Returns the same list object the model reads from.
	 */
	public List<T> getItems() {
		return items;
	}
}
