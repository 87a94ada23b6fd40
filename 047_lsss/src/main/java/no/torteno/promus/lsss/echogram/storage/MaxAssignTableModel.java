/*
 * Backs the one-row gain table. The row reads and writes the owner's gain as a slider from 0.01 to
 * 2 in steps of 0.01, and as a percent number. Any edit refreshes this row and the owner's profile
 * table.
 */
package no.torteno.promus.lsss.echogram.storage;

import no.torteno.lsss.ui.panels.LabeledTableModel;
import no.torteno.tools.Formatter;
import no.torteno.tools.swing.table.SliderValue;

import org.jetbrains.annotations.Nullable;

class MaxAssignTableModel extends LabeledTableModel {

	private static final int MAX_ASSIGN_ROW = 0;
	final EchogramStorePanel owner;

	MaxAssignTableModel(EchogramStorePanel owner, String[] assignLabels) {
		super(assignLabels);
		this.owner = owner;
	}

	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {
		String label = getLabel(rowIndex);
		switch (rowIndex) {
		case 0:
			switch (columnIndex) {
			case 0:
				return label;
			case 1:
				return new SliderValue(owner.gain, 0.01f,2f, 0.01f);
			case 2:
				// The percent column shows gain times 100, so a gain of 1 shows as 100.
				return Formatter.format(owner.gain*100f);
			default:
				throw new IllegalArgumentException(Integer
						.toString(columnIndex));
			}
		default:
			throw new IllegalArgumentException(Integer.toString(rowIndex));
		}
	}

	@Override
	public void setValueAt(@Nullable Object aValue, int rowIndex,
			int columnIndex) {
		// Typed strings are parsed by Formatter first. A null value, given directly or returned by
		// parsing, leaves gain unchanged.
		if (aValue instanceof String) {
			aValue = Formatter.parse((String) aValue);
		}
		if (aValue == null) {
			return;
		}
		switch (rowIndex) {
		case 0:
			// Column 1 must hold a SliderValue. Any other column takes a Number as a percent, so
			// entering 150 sets gain to 1.5.
			owner.gain = columnIndex == 1 ? ((SliderValue) aValue).getValue() : ((Number)aValue).floatValue()/100f;
			fireTableRowsUpdated(rowIndex, rowIndex);
			EchogramStorePanel.fireRowsUpdated(owner.view);
			break;
		default:
			throw new IllegalArgumentException(rowIndex + ", " + columnIndex);
		}
	}

}
