// Stand-in for the desktop host's phantom echogram channel info: which channel of the phantom pings the echogram shows.
package no.torteno.lsss.phantom.echogram.gui.overlays;

import java.awt.Color;
import java.awt.Graphics2D;

import no.torteno.korona.data.ping.acoustic.echogram.ChannelData;
import no.torteno.korona.data.ping.Ping;
import no.torteno.lsss.echogram.OverlayContext;
import no.torteno.lsss.phantom.echogram.BasePhantomEchogramModule;
import no.torteno.lsss.phantom.echogram.BasePhantomOverlay;
import no.torteno.lsss.plugins.Plugin;
import no.torteno.lsss.ui.Painter;
import no.torteno.tools.event.ListenerRegistry;

/**
 * The first channel (the one the image shows) of the first visible ping, in the top right corner.
 */
public class PhantomChannelInfoOverlay extends BasePhantomOverlay {

    public PhantomChannelInfoOverlay(Plugin plugin, OverlayContext<?> context, BasePhantomEchogramModule module) {
        super(context, module);
    }

    @Override
    protected void registerListeners(ListenerRegistry registry) {
        registry.register(getRepaint(), getView().getChanges());
    }

    @Override
    protected Painter createPainter() {
        if (getView().getDataFileSet().isEmpty()) {
            return EMPTY_PAINTER;
        }
        Ping ping = getView().getDataFileSet().getPing(getView().getVisibleRange().lower);
        if (ping == null || ping.getRecords().isEmpty()) {
            return EMPTY_PAINTER;
        }
        ChannelData channel = ping.getFirstChannelData();
        String text = "Channel " + channel.getChannel() + ", " + Math.round(channel.getFrequency() / 1000) + " kHz";
        return new Painter() {
            @Override
            public void paint(Graphics2D g) {
                g.setColor(Color.BLACK);
                g.drawString(text, getView().getWidth() - g.getFontMetrics().stringWidth(text) - 4,
                        g.getFontMetrics().getAscent() + 2);
            }
        };
    }
}
