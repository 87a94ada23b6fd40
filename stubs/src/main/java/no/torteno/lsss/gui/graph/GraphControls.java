// Stand-in for the desktop host's interpretation controls: assigns an acoustic category to the graph's entries.
package no.torteno.lsss.gui.graph;

import java.awt.FlowLayout;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import no.torteno.korona.attribute.Attributed;
import no.torteno.lsss.LsssContext;

/**
 * The category is kept in each entry's attributes under {@link #CATEGORY}.
 */
public class GraphControls {
    public static final String CATEGORY = "category";

    private final GraphModel model;
    private final JTextField category = new JTextField(12);
    private final JButton assign = new JButton("Assign");
    private final JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT));

    public GraphControls(LsssContext host, GraphModel model) {
        this.model = model;
        panel.add(new JLabel("Acoustic category"));
        panel.add(category);
        panel.add(assign);
        assign.addActionListener(e -> assign(category.getText().trim()));
    }

    public JComponent getComponent() {
        return panel;
    }

    /** Gives each entry of the model the category; an empty name assigns nothing. */
    public void assign(String name) {
        if (name.isEmpty())
            return;
        for (Attributed entry : model.getEntries())
            entry.getAttributes().set(CATEGORY, name);
    }

    public void reset() {
        category.setText("");
    }

    public void setActive(boolean active) {
        category.setEnabled(active);
        assign.setEnabled(active);
    }

    public boolean isActive() {
        return assign.isEnabled();
    }
}
