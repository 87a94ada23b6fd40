// Stand-in for the desktop host's module panel: the Swing view of a panel module.
package no.torteno.lsss.gui;

import no.torteno.tools.ui.View;

public abstract class ModulePanel implements View {
    private final PanelModule module;

    protected ModulePanel(PanelModule module) {
        this.module = module;
    }

    public PanelModule getModule() {
        return module;
    }
}
