// Stand-in for the desktop host's phantom echogram image overlay: the pings' Sv drawn as the echogram image.
package no.torteno.lsss.phantom.echogram.gui.overlays;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import no.torteno.korona.data.ping.acoustic.echogram.ChannelData;
import no.torteno.korona.data.ping.Ping;
import no.torteno.korona.data.ping.PingIndex;
import no.torteno.lsss.echogram.OverlayContext;
import no.torteno.lsss.phantom.echogram.BasePhantomEchogramModule;
import no.torteno.lsss.phantom.echogram.BasePhantomOverlay;
import no.torteno.lsss.plugins.Plugin;
import no.torteno.lsss.ui.Painter;
import no.torteno.tools.event.ListenerRegistry;

/**
 * Each pixel column shows the ping at it, each row the Sv of the ping's first channel at that range, in grey from
 * {@link #MIN_SV} (white) to {@link #MAX_SV} (black).
 */
public class PhantomEchogramImageOverlay extends BasePhantomOverlay {
    static final float MIN_SV = -90;
    static final float MAX_SV = -30;

    public PhantomEchogramImageOverlay(Plugin plugin, OverlayContext<?> context, BasePhantomEchogramModule module) {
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
        BufferedImage image = new BufferedImage(getView().getWidth(), getView().getHeight(), BufferedImage.TYPE_INT_ARGB);
        for (int x = 0; x < image.getWidth(); x++) {
            PingIndex index = getView().pingAt(x);
            Ping ping = index == null ? null : getView().getDataFileSet().getPing(index);
            ChannelData channel = ping == null || ping.getRecords().isEmpty() ? null : ping.getFirstChannelData();
            if (channel == null) {
                continue;
            }
            for (int y = 0; y < image.getHeight(); y++) {
                int sample = channel.getSampleIndex(getView().rangeAt(y + 0.5));
                if (sample < 0 || sample >= channel.getSampleCount()) {
                    continue;
                }
                float sv = ChannelData.toDecibels(channel.getValues()[sample]);
                float unit = Math.clamp((sv - MIN_SV) / (MAX_SV - MIN_SV), 0f, 1f);
                int grey = Math.round(255 * (1 - unit));
                image.setRGB(x, y, 0xFF000000 | grey << 16 | grey << 8 | grey);
            }
        }
        return new Painter() {
            @Override
            public void paint(Graphics2D g) {
                g.drawImage(image, 0, 0, null);
            }
        };
    }
}
