// Stand-in for the desktop host's panel module: a view, colour bar or numeric module a plug-in registers, shown in a
// panel the host makes when the module is first opened.
package no.torteno.lsss.gui;

import java.util.List;

import no.torteno.lsss.LsssContext;
import no.torteno.lsss.echogram.OverlayContext;
import no.torteno.lsss.interaction.MouseTracker;
import no.torteno.lsss.plugins.Plugin;
import no.torteno.tools.event.ChangeSignal;
import no.torteno.tools.event.ListenerRegistry;
import no.torteno.tools.param.Parameter;
import no.torteno.tools.param.ParameterGroup;
import no.torteno.tools.param.ParameterName;
import no.torteno.tools.param.ValueParameter;
import no.torteno.tools.ui.LazyView;

import org.dom4j.Element;
import org.jetbrains.annotations.Nullable;

/**
 * The host calls {@link #install} once, then shows {@link #getPanels}; it stores the module's settings with the
 * project.
 */
public abstract class PanelModule {
    private final Plugin plugin;
    private final OverlayContext<?> context;
    private final ChangeSignal shownChanges = new ChangeSignal();
    private volatile boolean shown;

    protected PanelModule(Plugin plugin, OverlayContext<?> context) {
        this.plugin = plugin;
        this.context = context;
    }

    /** A module of the plug-in its context names. */
    protected PanelModule(OverlayContext<?> context) {
        this(context.getPlugin(), context);
    }

    public LsssContext getApplication() {
        return plugin.getLsssContext();
    }

    public OverlayContext<?> getContext() {
        return context;
    }

    /** The module's name, as the host's window lists it. */
    public String getName() {
        return getClass().getSimpleName();
    }

    /** The module's panel, made when first shown. */
    public abstract LazyView<? extends ModulePanel> getPanels();

    /** Where the mouse points in the host's views, which this module's view sets while the mouse is over it. */
    public MouseTracker getCursor() {
        return context.getMouseTracker();
    }

    /** Whether the host shows the module's panel. */
    public boolean isShown() {
        return shown;
    }

    /** The host calls this when it shows or hides the module's panel. */
    public void setShown(boolean shown) {
        this.shown = shown;
        shownChanges.fire();
        if (!shown) {
            reset();
        }
    }

    /** Drops what the module shows when the host hides its panel; nothing by default. */
    protected void reset() {
    }

    /** Fires each time the host shows or hides the panel. */
    public ChangeSignal shownChanges() {
        return shownChanges;
    }

    /** A listener for {@link #registerBindings} that runs the task on each change. */
    protected Runnable createListener(Runnable task) {
        return task;
    }

    public boolean isVisible() {
        return true;
    }

    /** Whether the host offers the module's view; true by default. */
    public boolean isEnabled() {
        return true;
    }

    /** The module's parameters the host shows in its settings; none by default. */
    public List<? extends Parameter<?>> getParameters() {
        return List.of();
    }

    /** The module's value parameters as one group, named by the module. */
    public ParameterGroup<ValueParameter<?>> getParameterGroup() {
        ParameterGroup<ValueParameter<?>> group = new ParameterGroup<>(new ParameterName(getName()));
        for (Parameter<?> parameter : getParameters()) {
            if (parameter instanceof ValueParameter<?> value) {
                group.addParameter(value);
            }
        }
        return group;
    }

    /** The settings stored with the project, or null when the module has none. */
    @Nullable
    public Element getSettings() {
        return null;
    }

    public void setSettings(Element settings) {
    }

    /** Registers the sources after whose changes the module updates its panel. */
    protected void registerBindings(ListenerRegistry binder) {
    }

    public void install(ListenerRegistry binder) {
        registerBindings(binder);
    }

    /** Called once when the host closes the module; nothing by default. */
    protected void onDispose() {
    }

    public void dispose() {
        onDispose();
    }
}
