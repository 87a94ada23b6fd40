package no.torteno.promus.lsss.clipping;

import javax.swing.JComponent;

import no.torteno.promus.ping.PromusViewer;

/**
 * The PROMUS ping view's 3D canvas (042's PromusViewer) and its component.
 */
public class ClippingFrame {

    public final PromusViewer canvas;

    public ClippingFrame(PromusViewer canvas) {
        this.canvas = canvas;
    }

    public JComponent getComponent() {
        return canvas.getComponent();
    }
}
