package no.torteno.promus.lsss.browser;

import java.util.List;

import javax.swing.JComponent;
import javax.swing.JScrollPane;

import no.torteno.lsss.module.BasicModule;
import no.torteno.lsss.module.ModuleDescriptor;
import no.torteno.promus.lsss.PromusPlugin;
import no.torteno.promus.lsss.c.a.render.SchoolAspects;
import no.torteno.tools.param.BasicParameterGroup;
import no.torteno.tools.param.ParameterGroup;
import no.torteno.tools.param.ParameterName;
import no.torteno.tools.param.ui.ParameterPanelBuilder;

/**
 * Module view showing the parameters of the school aspects.
 */
public final class ModuleView extends BasicModule {

    private final SchoolAspects method;

    public ModuleView(PromusPlugin plugin, ModuleDescriptor descriptor) {
        super(plugin, descriptor);
        this.method = plugin.getEngine().getSchoolProcessor().getSchoolAspects();
    }

    public boolean isExpandable() {
        return true;
    }

    public JComponent createComponent() {
        JComponent view = new ParameterPanelBuilder().build(
                new BasicParameterGroup(method.getName(), method.getMembers()));

        // Wrapped in a scroll pane so that a long parameter list stays reachable.
        return new JScrollPane(view);
    }

    /**
     * Combines the module's own parameter group and the school aspects under one "module" group.
     */
    @Override
    public ParameterGroup getParameterGroup() {
        return new BasicParameterGroup(new ParameterName("module"), List.of(super.getParameterGroup(), method));
    }
}
