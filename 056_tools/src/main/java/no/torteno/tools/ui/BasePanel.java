/*
 * Suppresses painting of any border set on the panel until setBorderPainted(true); the flag starts
 * false, and each change repaints so the border appears or vanishes at once.
 */
package no.torteno.tools.ui;

import java.awt.Graphics;
import java.awt.LayoutManager;

import javax.swing.JPanel;

/**
 * A panel whose border is painted only once setBorderPainted(true) is called.
 */
public class BasePanel extends JPanel {

    private boolean borderPainted;

    public BasePanel(LayoutManager layout) {
        super(layout);
    }

    public void setBorderPainted(boolean borderPainted) {
        this.borderPainted = borderPainted;
        repaint();
    }

    @Override
    protected void paintBorder(Graphics g) {
        if (borderPainted) {
            super.paintBorder(g);
        }
    }
}
