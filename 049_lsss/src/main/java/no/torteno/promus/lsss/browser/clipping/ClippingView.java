/*
 * Gives other views the clipping controller of the PROMUS ping view.
 */
package no.torteno.promus.lsss.browser.clipping;

import no.torteno.promus.lsss.clipping.ClippingController;

/**
 * The PROMUS ping view as other views reach it: its controller.
 */
public interface ClippingView {

    ClippingController getControl();
}
