/*
 * Loads an SVG resource once into a jsvg document and paints it as a Swing Icon. The size is fixed
 * at construction by rounding the document's size up, and each paint renders the document into
 * that box at the given position. load and fromResource build icons; applyTo and apply attach one
 * to a button and return it for chaining.
 */
package no.torteno.tools.ui.svg;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.AbstractButton;
import javax.swing.Icon;

import com.github.weisj.jsvg.SVGDocument;
import com.github.weisj.jsvg.parser.SVGLoader;
import com.github.weisj.jsvg.view.FloatSize;
import com.github.weisj.jsvg.view.ViewBox;

import no.torteno.tools.Resources;

/**
 * An icon drawn from an SVG classpath resource, at the width and height the file gives.
 */
public class SvgIcon implements Icon {

    private final SVGDocument document;
    private final int width;
    private final int height;

    private SvgIcon(SVGDocument document) {
        this.document = document;
        FloatSize size = document.size();
        // Rounded up so the whole drawing fits: a width of 15.2 gives an icon 16 wide.
        this.width = (int) Math.ceil(size.width);
        this.height = (int) Math.ceil(size.height);
    }

    /**
     * Reads the SVG file at the classpath path. A missing or unreadable file throws
     * IllegalArgumentException.
     */
    public static SvgIcon load(String path) {
        SVGDocument document = new SVGLoader().load(Resources.findResource(path));
        // A null document is turned into an exception here, so every icon holds a document.
        if (document == null) {
            throw new IllegalArgumentException("Error reading SVG resource: " + path);
        }
        return new SvgIcon(document);
    }

    public static SvgIcon fromResource(String path) {
        return load(path);
    }

    /**
     * Sets this as the button's icon and returns the button.
     */
    public <T extends AbstractButton> T applyTo(T button) {
        button.setIcon(this);
        return button;
    }

    public <T extends AbstractButton> T apply(T button) {
        return applyTo(button);
    }

    @Override
    public void paintIcon(Component c, Graphics g, int x, int y) {
        // Works on a copy, so the antialiasing hint and the translation never reach the caller's
        // graphics; disposing it afterwards frees the copy.
        Graphics2D g2 = (Graphics2D) g.create();
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2.translate(x, y);
        document.render(c, g2, new ViewBox(width, height));
        g2.dispose();
    }

    @Override
    public int getIconWidth() {
        return width;
    }

    @Override
    public int getIconHeight() {
        return height;
    }
}
