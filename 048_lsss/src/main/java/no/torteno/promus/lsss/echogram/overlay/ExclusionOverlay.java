package no.torteno.promus.lsss.echogram.overlay;

import no.torteno.lsss.modules.ModuleInfo;
import no.torteno.lsss.util.phantom.echogram.BasePhantomEchogramModule;
import no.torteno.lsss.util.phantom.echogram.overlays.ExclusionPhantomOverlay;
import no.torteno.promus.lsss.PromusPlugin;

/**
 * Marks in the echogram the time ranges which are excluded in the engine's
 * exclusions.
 */
public final class ExclusionOverlay
        extends ExclusionPhantomOverlay {
    
    /**
     * Create an overlay to control exclusion of time periods.
     * 
     * @param moduleInfo overall information about the application
     * @param module echogram this overlay is bound to
     */
    public ExclusionOverlay(ModuleInfo<PromusPlugin> moduleInfo,
            BasePhantomEchogramModule module) {
        // Marks the engine's exclusions, the same object the echogram popup's exclude and include
        // items obtain from the engine.
        super(moduleInfo, module,
                moduleInfo.plugin().getEngine().getExclusions());
    }
}
