/*
 * Plugin instance for one session that connects trawl data to the host. The constructor builds one
 * TrawlBindings, which creates the settings page and the data provider. configure adds that page
 * to the settings, and createOverlays adds a trawl-path layer to echogram views. getDataSources
 * exposes the two directory sources that the page's directory pickers are built on, in
 * Marport-then-Scanmar order.
 */
package no.privenix.trawl;

import java.util.List;

import no.torteno.lsss.Session;
import no.torteno.lsss.core.settings.pages.SettingsContext;
import no.torteno.lsss.core.settings.sources.DataSource;
import no.torteno.lsss.overlays.LayerOrder;
import no.torteno.lsss.overlays.OverlayDefault;
import no.torteno.lsss.overlays.OverlayRegistry;
import no.torteno.lsss.overlays.echogram.EchogramView;
import no.torteno.lsss.plugins.Plugin;
import no.torteno.tools.help.HelpResource;
import no.torteno.tools.params.NameKey;
import no.privenix.trawl.binding.TrawlBindings;
import no.privenix.trawl.codec.HelpResources;
import no.privenix.trawl.lsss.path.GearPathLayer;

/**
 * Plugin for loading, configuring and visualizing trawl data.
 */
public final class TrawlPlugin extends Plugin {

    /**
     * Static, so both sources exist before any TrawlConfig builds its directory pickers from them.
     */
    public static final DataSource marportSource = new DataSource(
            new NameKey("MainMarportDir"), new NameKey("MarportDataDir"), "Marport");
    public static final DataSource scanmarSource = new DataSource(
            new NameKey("MainScanmarDir"), new NameKey("ScanmarDataDir"), "Scanmar");

    private final TrawlBindings bindings;

    TrawlPlugin(TrawlFeatureService descriptor, Session session) {
        super(descriptor, session);
        // Built after the super call, since TrawlBindings reads the session back through this
        // plugin.
        bindings = new TrawlBindings(this);
    }

    @Override
    public HelpResource getHelpPage() {
        return HelpResources.helpResource;
    }

    @Override
    public OverlayRegistry<?> createOverlays() {
        var ret = new OverlayRegistry(this);
        // The overlay is enabled by default and ordered above the layer registered as
        // PingMarkerOverlay; GearPathLayer::new is the factory for its layer.
        ret.forView(EchogramView.class).add(
                new NameKey("TrawlPathEchogramOverlay", "Trawl path"),
                "Displays the upper and lower trawl opening",OverlayDefault.ENABLED, GearPathLayer::new, LayerOrder.ABOVE, "PingMarkerOverlay");

        return ret;
    }

    @Override
    public void configure(SettingsContext session) {
        session.getPages().add(bindings.getConfig());
    }

    @Override
    public TrawlBindings getBindings() {
        return bindings;
    }

    @Override
    public List<DataSource> getDataSources() {
        return List.of(marportSource, scanmarSource);
    }
}
