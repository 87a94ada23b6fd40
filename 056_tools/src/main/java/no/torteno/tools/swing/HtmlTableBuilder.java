/*
 * Accumulates table markup in an HtmlBuilder started with an opening table tag; each method
 * appends its markup and returns this for chaining, and build closes the table.
 */
package no.torteno.tools.swing;

import no.torteno.tools.util.HtmlBuilder;

/**
 * Builds the HTML of a label-and-values table, as a tooltip or label text: a row per label, its values in the cells
 * after it. Labels, headings and values are escaped; {@link #raw} text is not.
 */
public class HtmlTableBuilder {

    private final HtmlBuilder html = new HtmlBuilder().appendRaw("<table>");

    /** A bold heading across the table. */
    public HtmlTableBuilder header(String text) {
        // colspan=3 spans a label and two value cells; rows with more values are wider than the
        // heading.
        html.appendRaw("<tr><td colspan=3><b>").appendEscaped(text).appendRaw("</b></td></tr>");
        return this;
    }

    /** A row: the label, then a cell per value; a null value leaves its cell empty. */
    public HtmlTableBuilder row(String label, Object... values) {
        html.appendRaw("<tr><td>").appendEscaped(label).appendRaw("</td>");
        for (Object value : values) {
            // Each value is shown by its toString text, escaped like the label.
            html.appendRaw("<td>").appendEscaped(value == null ? "" : value.toString()).appendRaw("</td>");
        }
        html.appendRaw("</tr>");
        return this;
    }

    /** A horizontal line across the table. */
    public HtmlTableBuilder separator() {
        html.appendRaw("<tr><td colspan=3><hr></td></tr>");
        return this;
    }

    /** Markup added as it is. */
    public HtmlTableBuilder raw(String markup) {
        // Not escaped, so markup from callers must already be well formed.
        html.appendRaw(markup);
        return this;
    }

    /** The whole text, from "&lt;html&gt;" to the end of the table. */
    public String build() {
        return html + "</table></html>";
    }
}
