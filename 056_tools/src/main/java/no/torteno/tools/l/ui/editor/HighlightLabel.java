/*
 * Title label that fills its whole area with the owning editor's highlight color, when one is set,
 * before the normal label painting draws on top.
 */
package no.torteno.tools.l.ui.editor;

import java.awt.Color;
import java.awt.Graphics;

import javax.swing.JLabel;

class HighlightLabel extends JLabel {

    final PropertyEditor owner;

    HighlightLabel(PropertyEditor owner, String title) {
        super(title);
        this.owner = owner;
    }

    @Override
    public void paint(Graphics g) {
        if (owner.highlight != null) {
            Color fc = g.getColor();
            g.setColor(owner.highlight);
            g.fillRect(0, 0, getWidth(), getHeight());
            g.setColor(fc);
        }
        super.paint(g);
    }

}
