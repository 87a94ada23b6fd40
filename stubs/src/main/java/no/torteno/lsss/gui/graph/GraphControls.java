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
 * An acoustic category is kept in each entry's attributes as its share of the entry, named by the category's id
 * (as {@link no.torteno.korona.attribute.Attributes#getFractions} reads them).
 */
public class GraphControls {

    private final GraphModel model;
    private final JTextField category = new JTextField(12);
    private final JButton assign = new JButton("Assign");
    private final JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT));

    public GraphControls(LsssContext host, GraphModel model) {
        this.model = model;
        panel.add(new JLabel("Acoustic category id"));
        panel.add(category);
        panel.add(assign);
        assign.addActionListener(e -> assign(Integer.parseInt(category.getText().trim())));
    }

    public JComponent getComponent() {
        return panel;
    }

    /** Gives each entry of the model wholly to the category of the id. */
    public void assign(int categoryId) {
        for (Attributed entry : model.getEntries())
            entry.getAttributes().set(Integer.toString(categoryId), "1.0");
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
