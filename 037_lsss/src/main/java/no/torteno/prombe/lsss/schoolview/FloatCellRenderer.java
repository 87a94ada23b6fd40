/*
 * Right-aligns table cells and shows Float values in the compact number format, with null shown as
 * empty text.
 */
package no.torteno.prombe.lsss.schoolview;

import javax.swing.table.DefaultTableCellRenderer;

import no.torteno.tools.Formatting;

class FloatCellRenderer extends DefaultTableCellRenderer {
    FloatCellRenderer() {
        // 4 is SwingConstants.RIGHT.
        this.setHorizontalAlignment(4);
    }

    @Override
    protected void setValue(Object value) {
        if (value == null) {
            this.setText("");
        } else if (value instanceof Float) {
            this.setText(Formatting.formatCompact(((Float)value).floatValue()));
        }
    }
}
