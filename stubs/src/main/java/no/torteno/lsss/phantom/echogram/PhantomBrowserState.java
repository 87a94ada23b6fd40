// Stand-in for the desktop host's phantom echogram browser state: whether it is busy reading the plug-in's phantom files.
package no.torteno.lsss.phantom.echogram;

/**
 * @param busy whether a phantom file manager of the plug-in is loading
 */
public record PhantomBrowserState(boolean busy) {
    public boolean isBusy() {
        return busy;
    }
}
