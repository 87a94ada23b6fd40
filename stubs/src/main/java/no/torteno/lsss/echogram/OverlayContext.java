// Stand-in for the desktop host's overlay context: what the host hands each overlay layer and module it creates.
package no.torteno.lsss.echogram;

import no.torteno.lsss.LsssContext;
import no.torteno.lsss.gui.DisplaySettings;
import no.torteno.lsss.interaction.MouseTracker;
import no.torteno.lsss.plugins.Plugin;

import org.jetbrains.annotations.Nullable;

/**
 * @param <P> the plug-in that registered the overlay or module
 */
public class OverlayContext<P extends Plugin> {
    private final LsssContext lsssContext;
    @Nullable
    private final P plugin;

    public OverlayContext(LsssContext lsssContext) {
        this(lsssContext, null);
    }

    public OverlayContext(LsssContext lsssContext, @Nullable P plugin) {
        this.lsssContext = lsssContext;
        this.plugin = plugin;
    }

    public LsssContext getLsssContext() {
        return lsssContext;
    }

    /**
     * Where the mouse points in the host's views.
     */
    public MouseTracker getMouseTracker() {
        return lsssContext.getMouseTracker();
    }

    /** The host's display switches. */
    public DisplaySettings getDisplaySettings() {
        return lsssContext.getDisplaySettings();
    }

    /**
     * The plug-in that registered the overlay or module.
     */
    public P getPlugin() {
        return plugin;
    }
}
