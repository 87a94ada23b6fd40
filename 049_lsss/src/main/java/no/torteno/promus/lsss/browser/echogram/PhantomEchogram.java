/*
 * Hosts the echogram of phantom files: the host's base module draws it through a
 * PhantomEchogramView built around this module. Areas the user selects in the echogram go straight
 * to the plug-in engine's filterSchools. The view reaches the engine through this module's
 * getEngine.
 */
package no.torteno.promus.lsss.browser.echogram;

import no.torteno.lsss.echogram.OverlayContext;
import no.torteno.lsss.gui.AreaEvent;
import no.torteno.lsss.phantom.echogram.BasePhantomEchogramModule;
import no.torteno.lsss.phantom.echogram.BasePhantomEchogramView;
import no.torteno.promus.lsss.PromusPlugin;
import no.torteno.promus.lsss.engine.PromusEngine;

/**
 * Module which displays an echogram from phantom.
 */
public final class PhantomEchogram
        extends BasePhantomEchogramModule {

    /**
     * Size and ranges of the echogram: the pings across 800 pixels, 0 to 100 m range down 300 pixels.
     */
    static final int WIDTH = 800;
    /**
     * HEIGHT pixels span TOP_RANGE to BOTTOM_RANGE, so each pixel row covers 100 / 300, about 0.33
     * m.
     */
    static final int HEIGHT = 300;
    static final float TOP_RANGE = 0;
    static final float BOTTOM_RANGE = 100;

    /**
     * The echogram, made with the module.
     */
    private final PhantomEchogramView view;

    /**
     * Engine of the plugin, serving this module.
     */
    private final PromusEngine engine;
    
    /**
     * Create an echogram displaying phantom files.
     * 
     * @param plugin  the plugin the module belongs to
     * @param context the host's context of the module
     */
    public PhantomEchogram(PromusPlugin plugin, OverlayContext<?> context) {
        super(plugin, context);
        // The engine is stored before the view is made, so the view gets a module whose getEngine
        // already returns it.
        engine = plugin.getEngine();
        view = new PhantomEchogramView(this);
    }

    @Override
    public BasePhantomEchogramView getEchogramView() {
        return view;
    }

    @Override
    public void doEchogramSelection(AreaEvent selection) {
        // Selections made in this echogram are passed on to the engine, which does all the
        // handling.
        engine.filterSchools(selection);
    }

    /**
     * Package-private so that only the echogram's own classes reach the engine through the module.
     */
    PromusEngine getEngine() {
        return engine;
    }

}
