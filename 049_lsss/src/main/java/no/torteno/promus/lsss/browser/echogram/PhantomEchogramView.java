/*
 * Browser echogram view whose popup menu excludes or includes the currently visible ping range in
 * the engine's data file labels. Its size and depth ranges come from PhantomEchogram's constants.
 */
package no.torteno.promus.lsss.browser.echogram;

import java.awt.Point;

import javax.swing.JPopupMenu;

import no.torteno.korona.data.ping.PingRange;
import no.torteno.lsss.phantom.echogram.BasePhantomEchogramView;
import no.torteno.tools.range.FloatInterval;

final class PhantomEchogramView
        extends BasePhantomEchogramView {
    
    private final PhantomEchogram module;

    PhantomEchogramView(PhantomEchogram module) {
        super(PhantomEchogram.WIDTH, PhantomEchogram.HEIGHT, PhantomEchogram.TOP_RANGE, PhantomEchogram.BOTTOM_RANGE);
        this.module = module;
    }

    @Override
    protected JPopupMenu getDefaultPopupMenu(Point point) {
        JPopupMenu menu = new JPopupMenu();

        addExcludeIncludeItems(menu);

        return menu;
    }

    private void addExcludeIncludeItems(JPopupMenu menu) {

        // The range is read when the item is chosen, so it matches the view at that moment, not
        // when the menu was built.
        menu.add("Exclude visible range").addActionListener(event -> {
            module.getEngine().getDataFileLabels().exclude(toPingNumbers(getVisibleRange()));
        });

        menu.add("Include visible range").addActionListener(event -> {
            module.getEngine().getDataFileLabels().include(toPingNumbers(getVisibleRange()));
        });

    }

    /**
     * The exclusions keep ranges of ping numbers.
     */
    private static FloatInterval toPingNumbers(PingRange range) {
        // Converts the range's lower and upper ping indices to their ping numbers as float
        // interval bounds.
        return FloatInterval.of(range.lower.getPingNumber(), range.upper.getPingNumber());
    }

}
