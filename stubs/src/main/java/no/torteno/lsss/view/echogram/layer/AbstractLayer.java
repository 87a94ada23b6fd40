// Stand-in for the desktop host's phantom echogram module of a plug-in's phantom echogram files, with its settings,
// popup menu, the time it is told to show and the filters applied in it.
package no.torteno.lsss.view.echogram.layer;

import javax.swing.JMenuItem;

import no.torteno.korona.filter.FilterEvent;
import no.torteno.lsss.echogram.OverlayContext;
import no.torteno.lsss.phantom.echogram.BasePhantomEchogramModule;
import no.torteno.lsss.phantom.echogram.BasePhantomEchogramView;
import no.torteno.lsss.plugins.Plugin;
import no.torteno.tools.param.Parameter;
import no.torteno.tools.ui.LazyValue;

import org.dom4j.Element;

/**
 * Its view shows the phantom pings across 800 by 400 pixels, 0 to 100 m down, and follows each new read of the phantom
 * files. Overlays registered on the module's type are drawn over it.
 */
public abstract class AbstractLayer extends BasePhantomEchogramModule {
    private final Plugin plugin;
    private final RenderContext render;
    private final BasePhantomEchogramView view = new BasePhantomEchogramView(800, 400, 0, 100);
    private final LazyValue<Parameter<?>> settings = new LazyValue<>(this::createSettings);

    protected AbstractLayer(Plugin plugin, OverlayContext<?> context, RenderContext render) {
        super(plugin, context);
        this.plugin = plugin;
        this.render = render;
        view.setPings(render.getData());
        render.fileManager().getStore().getChanges().addListener(view::setPings);
    }

    @Override
    public BasePhantomEchogramView getEchogramView() {
        return view;
    }

    public RenderContext getRenderContext() {
        return render;
    }

    /** The module's popup menu, made on first use. */
    public abstract LazyValue<? extends LayerMenu> getMenuCache();

    protected abstract Parameter<?> createSettings();

    /** The module's settings, as the host keeps them. */
    @Override
    public Element getSettings() {
        return settings.get().toElement();
    }

    @Override
    public void setSettings(Element element) {
        settings.get().fromElement(element);
    }

    /** The settings at their start values. */
    public Element getDefaultSettings() {
        return createSettings().toElement();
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

    /** The time axis: the view across its width. */
    public AbstractLayer getAxis() {
        return this;
    }

    /** The time (epoch milliseconds) of the ping at a pixel column of the view. */
    public long timeAt(double x) {
        return view.pingAt(x).getInstant().toEpochMilli();
    }
}
