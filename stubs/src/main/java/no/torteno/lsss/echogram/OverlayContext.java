// Stand-in for the desktop host's overlay context: what the host hands each overlay layer it creates.
package no.torteno.lsss.echogram;

import no.torteno.lsss.LsssContext;

public class OverlayContext {
    private final LsssContext lsssContext;

    public OverlayContext(LsssContext lsssContext) {
        this.lsssContext = lsssContext;
    }

    public LsssContext getLsssContext() {
        return lsssContext;
    }
}
