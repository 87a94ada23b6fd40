package no.torteno.tools.statusbar;

import java.awt.event.MouseEvent;

import javax.swing.JProgressBar;

@SuppressWarnings({"NonSerializableFieldInSerializableClass"})
class TipProgressBar extends JProgressBar {
    final TipSource owner;

    TipProgressBar(TipSource owner, int min, int max) {
        super(min, max);
        this.owner = owner;
    }

    @Override
    public String getToolTipText(MouseEvent event) {
        // Read from owner, so each bar shows its own text.
        return owner.getToolTip();
    }
}
