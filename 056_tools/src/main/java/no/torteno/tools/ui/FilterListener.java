/*
 * Adapts Swing's three document callbacks to one Consumer, so a text field's filter can react to
 * any edit, whether text is inserted, removed or restyled, through a single lambda.
 */
package no.torteno.tools.ui;

import java.util.function.Consumer;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Hands every change of a document, insert, remove or attribute change, to one callback.
 */
class FilterListener implements DocumentListener {
	final Consumer<DocumentEvent> onChange;

	FilterListener(Consumer<DocumentEvent> onChange) {
		this.onChange = onChange;
	}

	@Override
	public void insertUpdate(DocumentEvent e) {
		onChange.accept(e);
	}

	@Override
	public void removeUpdate(DocumentEvent e) {
		onChange.accept(e);
	}

	@Override
	public void changedUpdate(DocumentEvent e) {
		onChange.accept(e);
	}
}
