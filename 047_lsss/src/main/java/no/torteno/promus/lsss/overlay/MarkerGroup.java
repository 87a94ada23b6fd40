/*
 * Links one PingSnapshot to the screen ellipses built for its pings and the fill colour that
 * MarkerLayer uses when it paints them.
 */
package no.torteno.promus.lsss.overlay;

import java.awt.Color;
import java.util.List;

import no.torteno.promus.lsss.session.PingSnapshot;

/**
 * shapes of one snapshot
 */
class MarkerGroup
{
    final PingSnapshot key;
    final List<MarkerShape> shapes;
    /**
     * selectEntries switches this between the highlight colour and the default colour.
     */
    Color color = MarkerLayer.DEFAULT_COLOR;

    MarkerGroup(PingSnapshot key,
                List<MarkerShape> shapes)
    {
        this.key = key;
        this.shapes = shapes;
    }
}
