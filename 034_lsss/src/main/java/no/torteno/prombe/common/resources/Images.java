/*
 * One enum constant per image. icon looks the file up beside the Images class and makes a new
 * ImageIcon on every call. A missing file gives an IllegalArgumentException that names it.
 */
package no.torteno.prombe.common.resources;

import java.net.URL;

import javax.swing.ImageIcon;

/**
 * The PROMBE images, each a PNG file in this package's folder.
 */
public enum Images {
    LOGO("Logo.png");

    private final String file;

    Images(String file) {
        this.file = file;
    }

    public ImageIcon icon() {
        URL url = Images.class.getResource(file);
        if (url == null) {
            throw new IllegalArgumentException("Missing image resource: " + file);
        }
        return new ImageIcon(url);
    }
}
