package no.torteno.promus.lsss.c.a.render;

import java.awt.Shape;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;

import no.torteno.korona.util.value.Value;
import no.torteno.promus.lsss.grow.GrowthTracker;
import no.torteno.tools.Labels;
import no.torteno.tools.geo.Projection;
import no.torteno.tools.render.scene.SceneNode;
import no.torteno.tools.ui.Dialogs;

import org.jetbrains.annotations.Nullable;

/**
 * Detail view for one component node. It lists the node's shown child items as an HTML table. By
 * default it has no hover, selection or hit-test shapes.
 */
public class DetailPanel {

    private final ComponentNode model;

    public DetailPanel(ComponentNode model) {
        this.model = model;
    }

    /**
     * Get the node shown by this panel.
     */
    public ComponentNode getModel() {
        return model;
    }

    /**
     * Create a scroll pane holding the text pane.
     */
    public JComponent createScrollPane() {
        return new JScrollPane(createTextPane());
    }

    /**
     * Shape used for hover highlight, or null for none. Defaults to null.
     */
    @Nullable
    public SceneNode getHoverShape() {
        return null;
    }

    /**
     * Shape used for selection highlight, or null for none. Defaults to null.
     */
    @Nullable
    public SceneNode getSelectedShape() {
        return null;   
    }

    /**
     * Return a graphical shape for a given point. Defaults to null.
     */
    @Nullable
    public Shape getShape(Projection point) {
        return null;
    }

    /**
     * Does nothing by default.
     */
    public void update(GrowthTracker event) {
    }

    /**
     * The pane is built from buildHtml(), so subclasses can change the content without replacing
     * the pane.
     */
    protected JTextPane createTextPane() {
        return Dialogs.labelLikeHtmlTextPane(buildHtml());
    }

    /**
     * One row per shown child, holding the formatted label and then the value text. A node with no
     * shown children yields a table with no rows.
     */
    protected String buildHtml() {
        StringBuilder s = new StringBuilder("<table border=1>");
        for (Value c : model.getChildren()) {
            // Hidden items are left out of the table, but isValid() still checks them.
            if (!c.isDisplayed()) {
                continue;
            }
            s.append("<tr>");
            s.append("<td>").append(Labels.formatLabel(c.getContext().getDisplayName(), c.getUnit()));
            s.append("</td>");
            // Multi-line values keep their line breaks inside the HTML cell.
            String value = c.getFormattedValue().replace("\n", "<br>");
            s.append("<td>").append(value).append("</td>");
            s.append("</tr>");
        }
        s.append("</table>");
        return s.toString();
    }
}
