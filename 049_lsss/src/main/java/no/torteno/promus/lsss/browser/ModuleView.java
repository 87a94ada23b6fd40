/*
 * Panel module that shows an editor for the school aspect parameters in a scroll pane and adds
 * those parameters to the module's parameter group. The aspects come from the engine's school
 * session when the module is built.
 */
package no.torteno.promus.lsss.browser;

import java.util.List;

import javax.swing.JComponent;
import javax.swing.JScrollPane;

import no.torteno.lsss.echogram.OverlayContext;
import no.torteno.lsss.gui.ModulePanel;
import no.torteno.lsss.gui.PanelModule;
import no.torteno.promus.lsss.PromusPlugin;
import no.torteno.promus.lsss.c.a.render.SchoolAspects;
import no.torteno.tools.param.BasicParameterGroup;
import no.torteno.tools.param.ParameterGroup;
import no.torteno.tools.param.ParameterName;
import no.torteno.tools.param.gui.ParameterEditor;
import no.torteno.tools.ui.LazyView;

/**
 * Module view showing the parameters of the school aspects.
 */
public final class ModuleView extends PanelModule {

    private final SchoolAspects method;

    /**
     * The module's panel holds the component made by createComponent, made when first shown.
     */
    private final LazyView<ModulePanel> panel = new LazyView<>(() -> new ModulePanel(this) {
        // Built once per panel, when the lazy view first creates it, and returned on every
        // getComponent call.
        private final JComponent component = createComponent();

        @Override
        public JComponent getComponent() {
            return component;
        }
    });

    public ModuleView(PromusPlugin plugin, OverlayContext<?> descriptor) {
        super(plugin, descriptor);
        this.method = plugin.getEngine().getSchools().getSchoolAspects();
    }

    @Override
    public LazyView<? extends ModulePanel> getPanels() {
        return panel;
    }

    public boolean isExpandable() {
        return true;
    }

    public JComponent createComponent() {
        JComponent view = new ParameterEditor(method.getMembers()).getEditorComponent();

        return new JScrollPane(view);
    }

    @Override
    public ParameterGroup getParameterGroup() {
        // A new group named module is built on each call, nesting the base group before the
        // aspects.
        return new BasicParameterGroup(new ParameterName("module"), List.of(super.getParameterGroup(), method));
    }
}
