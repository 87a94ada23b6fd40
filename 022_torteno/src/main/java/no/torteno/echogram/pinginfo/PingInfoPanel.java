/*
 * Scrollable read-only text area that the PingInfo module fills with the current ping description.
 * The constructor calls owner.updatePanels, so a panel created after the text was built shows it
 * right away.
 */
package no.torteno.echogram.pinginfo;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import no.torteno.lsss.gui.ModulePanel;
import no.torteno.tools.swing.SwingSupport;

final class PingInfoPanel extends ModulePanel {

    private final JPanel pane = new JPanel(new BorderLayout());
    private final JTextArea textArea = new JTextArea();

    PingInfoPanel(PingInfo owner) {
        super(owner);
        textArea.setEditable(false);
        textArea.setMinimumSize(new Dimension(10, 10));
        SwingSupport.configureTextArea(textArea);
        JScrollPane scrollPane = new JScrollPane(textArea);
        // The preferred size sets the initial scroll area; the small minimum size lets the layout
        // shrink the area further.
        scrollPane.setPreferredSize(new Dimension(200, 70));
        pane.add(scrollPane);
        owner.updatePanels();
    }

    @Override
    public JComponent getComponent() {
        return pane;
    }

    void showText(String text) {
        // Replaces the whole text each time, with no appending.
        textArea.setText(text);
    }

}
