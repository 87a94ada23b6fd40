package no.torteno.promus.lsss.aspects;

import java.awt.Shape;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;

import no.torteno.korona.gui.items.DataItem;
import no.torteno.promus.lsss.school.PingView;
import no.torteno.tools.graphics.shapes.PropertyTable;
import no.torteno.tools.view.ViewState;

import org.jetbrains.annotations.Nullable;

/**
 * Details view of a <code>Section</code>.  By default it shows the section's
 * items as an HTML table in a scroll pane.  Subclasses can override
 * <code>#createScrollPane()</code> to show their own content.
 */
public class DetailsView {

    private final Section node;
    /**
     * The section whose items are shown. It is fixed for the life of the view.
     */
    public DetailsView(Section node) {
        this.node = node;
    }

    public Section getNode() {
        return node;
    }

    /**
     * Wraps the HTML pane so that long tables scroll. Override this to show other content.
     */
    public JComponent createScrollPane() {
        return new JScrollPane(createTextPane());
    }

    /**
     * Returns the legend to show, or null for none.  Subclasses can override.
     */
    public @Nullable PropertyTable getLegend() {
        return null;
    }

    /**
     * Returns the tooltip to show, or null for none.  Subclasses can override.
     */
    public @Nullable PropertyTable getTooltip() {
        return null;
    }

    /**
     * Returns a shape to draw for the given view.
     *
     * @param input The view state.
     * @return A shape to draw, or null if none desired.
     */
    public @Nullable Shape getShape(ViewState input) {
        return null;
    }

    protected JTextPane createTextPane() {
        // The pane is read-only. The content type must be set before setText, or the string would
        // be shown as plain text instead of being parsed as HTML.
        JTextPane textPane = new JTextPane();
        textPane.setEditable(false);
        textPane.setContentType("text/html");
        textPane.setText(buildHtml());
        return textPane;
    }

    /**
     * This method builds an HTML representation of the items having the values
     * returned by their <code>getValueText()</code> method.  The items are
     * presented in a two-column table.  Items are presented only if their
     * <code>isShown()</code> method returns <code>true</code>.
     *
     * @return A string of HTML text representing the items.
     */
    protected String buildHtml() {
        StringBuilder b = new StringBuilder("<html><table style='font-family: sans-serif;' border=1>");        
        
        for (DataItem item : node.getItems()) {
            // Hidden items are left out entirely, so the table can end up with no rows.
            if (!item.isShown()) {
                continue;
            }
            
            b.append("<tr>");
            b.append("<td>").append(item.getDescriptor().getDisplayName());
            String subtitle = item.getQualifier();
            // The qualifier is added in brackets only when it is non-empty, for example "Depth
            // [m]".
            if (!subtitle.isEmpty()) {
                b.append(" [").append(subtitle).append(']');
            }
            b.append("</td>");

            // HTML collapses newlines into spaces, so line breaks are turned into <br>.
            String valueHtml = item.getValueText().replace("\n", "<br>");
            b.append("<td>").append(valueHtml).append("</td>");
            b.append("</tr>");
        }
        b.append("</table>");
        return b.toString();
    }

    /**
     * Called with the ping view on update. Override this to refresh the view.
     */
    public void onUpdate(PingView pingView) {
        // default implementation does nothing.
    }
}
