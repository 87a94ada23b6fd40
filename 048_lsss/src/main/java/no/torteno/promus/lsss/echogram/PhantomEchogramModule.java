package no.torteno.promus.lsss.echogram;

import no.torteno.korona.region.EchogramSelection;
import no.torteno.lsss.modules.ModuleInfo;
import no.torteno.lsss.util.phantom.echogram.BasePhantomEchogramModule;
import no.torteno.lsss.util.phantom.echogram.BasePhantomEchogramView;
import no.torteno.lsss.util.phantom.echogram.PhantomEchogramSettings;
import no.torteno.promus.lsss.PromusPlugin;
import no.torteno.promus.lsss.config.PromusConfig;
import no.torteno.promus.lsss.engine.PromusEngine;
import no.torteno.tools.parameter.FileParameter;
import no.torteno.tools.swing.ViewHolder;

/**
 * Module which displays an echogram from phantom.
 */
public final class PhantomEchogramModule
        extends BasePhantomEchogramModule {
    
    /**
     * View holder for the echogram.
     */
    private final ViewHolder<PhantomEchogramView> viewHolder = new ViewHolder<>(
            () -> new PhantomEchogramView(this));

    /**
     * Engine of the plugin, serving this module.
     */
    private final PromusEngine engine;
    
    /**
     * Create an echogram displaying phantom files.
     * 
     * @param moduleInfo information about this module
     */
    public PhantomEchogramModule(ModuleInfo<PromusPlugin> moduleInfo) {
        // The settings take the time offset from the config in nanoseconds. They are fixed here
        // when the module is created.
        super(moduleInfo, createSettings(moduleInfo.plugin()));
        engine = moduleInfo.plugin().getEngine();
    }

    /**
     * Static because it runs inside the super(...) call, before the engine field is assigned, so
     * it reads the engine from the plugin itself.
     */
    private static PhantomEchogramSettings createSettings(PromusPlugin promus) {
        PromusConfig config = promus.getEngine().getConfig();
        return new PhantomEchogramSettings(promus.getLSSS(),
                config.getEchogramParameters(),
                config.getTimeOffset().getTimeOffsetAsNanos());
    }

    @Override
    public ViewHolder<? extends BasePhantomEchogramView> getViewHolder() {
        return viewHolder;
    }

    @Override
    protected FileParameter getPhantomDirParameter() {
        // The phantom directory is read from the engine config on every call rather than kept in a
        // field.
        return engine.getConfig().getDir(PromusPlugin.PHANTOM_DIR);
    }

    @Override
    public void doEchogramSelection(EchogramSelection selection) {
        // Selections made in this echogram are passed on to the engine, which does all the
        // handling.
        engine.handleEchogramSelection(selection);
    }

    PromusEngine getEngine() {
        return engine;
    }

}
