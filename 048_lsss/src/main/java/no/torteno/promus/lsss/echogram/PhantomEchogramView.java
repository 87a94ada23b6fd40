package no.torteno.promus.lsss.echogram;

import java.awt.Point;

import javax.swing.JPopupMenu;

import no.torteno.korona.data.ping.Ping;
import no.torteno.korona.data.ping.PingRange;
import no.torteno.lsss.framework.config.survey.preprocessing.PreprocessingConf;
import no.torteno.lsss.modules.echogram.EchogramModuleUtils;
import no.torteno.lsss.util.phantom.echogram.BasePhantomEchogramView;

/**
 * Echogram view whose popup menu adds items that act on the engine of the owning module.
 */
final class PhantomEchogramView
        extends BasePhantomEchogramView {
    
    private final PhantomEchogramModule module;

    PhantomEchogramView(PhantomEchogramModule module) {
        super(module);
        this.module = module;
    }

    @Override
    protected JPopupMenu getDefaultPopupMenu(Point point) {
        JPopupMenu menu = new JPopupMenu();
        menu.add(module.createConfigureMenuItem());

        addDisableOverlaysItems(point, menu);
        
        menu.add(createChannelMenu());

        menu.addSeparator();
        EchogramModuleUtils.addZoomItems(menu, module.getLSSS(),
                module.getZSettings());

        // Ping under the click, used by the view-preprocessing item together with the engine's
        // preprocessing configuration.
        Ping ping = module.getPhantomEchogramSettings()
                .xToAvailablePing(point.getX());
        PreprocessingConf phantomPre = module.getEngine().getPreprocessingConf();
        
        menu.addSeparator();

        addExcludeIncludeItems(menu);

        menu.addSeparator();
        EchogramModuleUtils.addViewPreprocessingMenuItem(menu, ping,
                phantomPre);

        return menu;
    }

    /**
     * The visible range is read inside each listener, so it is the range shown when the item is
     * chosen, not when the menu was built.
     */
    private void addExcludeIncludeItems(JPopupMenu menu) {

        menu.add("Exclude visible range").addActionListener(event -> {
            PingRange range = module.getPingSettings().getPingRange();
            module.getEngine().getExclusions().excludeRange(range);
        });

        menu.add("Include visible range").addActionListener(event -> {
            PingRange range = module.getPingSettings().getPingRange();
            module.getEngine().getExclusions().includeRange(range);
        });

    }

}
