/*
 * Holds the PromusViewer given at construction and hands the same instance back from getCamera,
 * with no other state.
 */
package no.torteno.promus.lsss.browser.scene;

import no.torteno.promus.ping.PromusViewer;

/**
 * The PROMUS ping view's 3D scene among the host's layers, so the map's sector overlay can centre
 * its camera on a ping.
 */
public final class SceneLayer {

    private final PromusViewer scene;

    public SceneLayer(PromusViewer scene) {
        this.scene = scene;
    }

    public PromusViewer getCamera() {
        return scene;
    }
}
