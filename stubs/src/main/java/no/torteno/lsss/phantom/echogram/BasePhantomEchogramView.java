// Stand-in for the desktop host's phantom echogram view: the echogram of a plug-in's phantom pings (pings across, range down).
package no.torteno.lsss.phantom.echogram;

import java.awt.Point;

import javax.swing.JPopupMenu;

import no.torteno.korona.data.datamanager.DataFileSet;
import no.torteno.korona.data.ping.PingRange;
import no.torteno.lsss.echogram.view.EchogramView;

/**
 * Shows no pings until {@link #setPings} hands it the phantom pings; the overlays of its module draw on it.
 */
public class BasePhantomEchogramView extends EchogramView {
    private final PhantomEchogramSettings settings = new PhantomEchogramSettings();

    public BasePhantomEchogramView(int width, int height, float topRange, float bottomRange) {
        super(new DataFileSet(new long[0], 0), width, height, topRange, bottomRange);
    }

    /**
     * Shows these phantom pings (all of them until scrolled).
     */
    public void setPings(DataFileSet pings) {
        setDataFileSet(pings);
    }

    public PhantomEchogramSettings getSettings() {
        return settings;
    }

    @Override
    public PingRange getVisibleRange() {
        return getDataFileSet().isEmpty() ? PingRange.EMPTY : super.getVisibleRange();
    }

    /**
     * The menu the view shows at a point where no overlay has one of its own; empty by default.
     */
    protected JPopupMenu getDefaultPopupMenu(Point point) {
        return new JPopupMenu();
    }
}
