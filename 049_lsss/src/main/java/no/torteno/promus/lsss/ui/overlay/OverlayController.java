/*
 * Holds the PROMUS ping viewer it is given and hands it back unchanged, adding no state or
 * behaviour of its own.
 */
package no.torteno.promus.lsss.ui.overlay;

import no.torteno.promus.ping.PromusViewer;

/**
 * The PROMUS ping view's 3D scene among the host's components, so the interpretation pane's
 * candidate navigator can centre it on a school candidate.
 */
public final class OverlayController {

    private final PromusViewer view;

    public OverlayController(PromusViewer view) {
        this.view = view;
    }

    public PromusViewer getView() {
        return view;
    }
}
