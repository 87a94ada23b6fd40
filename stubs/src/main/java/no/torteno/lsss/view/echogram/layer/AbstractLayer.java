// Stand-in for the desktop host's phantom echogram module: an echogram view of a plug-in's phantom echogram files,
// with its settings, popup menu and the time it is told to show.
package no.torteno.lsss.view.echogram.layer;

import javax.swing.JMenuItem;

import no.torteno.korona.filter.FilterEvent;
import no.torteno.lsss.echogram.OverlayContext;
import no.torteno.lsss.echogram.view.EchogramView;
import no.torteno.lsss.plugins.Plugin;
import no.torteno.tools.param.Parameter;
import no.torteno.tools.ui.LazyValue;

/**
 * Shows the phantom pings across 800 by 400 pixels, 0 to 100 m down, and follows each new read of the phantom files.
 * Overlays registered on the module's type are drawn over it.
 */
public abstract class AbstractLayer extends EchogramView {
    private final Plugin plugin;
    private final OverlayContext<?> context;
    private final RenderContext render;
    private final LazyValue<Parameter<?>> settings = new LazyValue<>(this::createSettings);

    protected AbstractLayer(Plugin plugin, OverlayContext<?> context, RenderContext render) {
        super(render.getData(), 800, 400, 0, 100);
        this.plugin = plugin;
        this.context = context;
        this.render = render;
        render.fileManager().getStore().getChanges().addListener(this::setDataFileSet);
    }

    public Plugin getPlugin() {
        return plugin;
    }

    public OverlayContext<?> getContext() {
        return context;
    }

    public RenderContext getRenderContext() {
        return render;
    }

    /** The module's popup menu, made on first use. */
    public abstract LazyValue<? extends LayerMenu> getMenuCache();

    protected abstract Parameter<?> createSettings();

    public Parameter<?> getSettings() {
        return settings.get();
    }

    /** New settings at their start values. */
    public Parameter<?> getDefaultSettings() {
        return createSettings();
    }

    /** Shows the time (epoch milliseconds), as the host asks when the user picks one in the phantom echogram. */
    public abstract void setTime(long time);

    /** A selection filter the user applied in the module. */
    public abstract void handleEvent(FilterEvent event);

    /** The module's name, as the first item of its menu. */
    public JMenuItem getTitleItem() {
        JMenuItem title = new JMenuItem(plugin.pluginName() + " phantom echogram");
        title.setEnabled(false);
        return title;
    }

    /** The time axis: this view across its width. */
    public AbstractLayer getAxis() {
        return this;
    }

    /** The time (epoch milliseconds) of the ping at a pixel column. */
    public long timeAt(double x) {
        return pingAt(x).getInstant().toEpochMilli();
    }
}
