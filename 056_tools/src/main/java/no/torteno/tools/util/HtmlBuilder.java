package no.torteno.tools.util;

import com.google.common.html.HtmlEscapers;

/**
 * A simple builder for HTML code. Can escape untrusted input effectively.
 */
public class HtmlBuilder {

    /**
     * Output starts with "<html>" unless made by withoutInitialHtmlTag; no closing tag is added.
     */
    private final StringBuilder html = new StringBuilder("<html>");

    /**
     * A builder whose output has no leading "<html>", for a fragment that goes into a larger HTML text.
     */
    public static HtmlBuilder withoutInitialHtmlTag() {
        HtmlBuilder builder = new HtmlBuilder();
        builder.html.setLength(0);
        return builder;
    }

    /**
     * Text is inserted verbatim, so it must already be valid markup. Use appendEscaped for any
     * other text.
     */
    public HtmlBuilder appendRaw(String text) {
        html.append(text);
        return this;
    }

    public HtmlBuilder appendEscaped(String text) {
        html.append(HtmlEscapers.htmlEscaper().escape(text));
        return this;
    }

    @Override
    public String toString() {
        return html.toString();
    }

}
