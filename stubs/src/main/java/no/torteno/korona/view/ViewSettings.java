// Stand-in for the processing engine's settings of a view of Sv data: its colour scale, transfer function and panel.
package no.torteno.korona.view;

import java.awt.Color;

import no.torteno.korona.color.Colormap;
import no.torteno.korona.color.scale.ColorScale;
import no.torteno.tools.range.FloatInterval;

import java.util.List;

/**
 * What a colour bar and the views it serves share: the Sv colours and opacities.
 */
public class ViewSettings implements ViewManager {
    /** How a panel of the view is drawn. */
    public record PanelSettings(Color background) {
    }

    private final ColorScale colorScale = new ColorScale(
            new Colormap("gray", List.of(0xff000000, 0xffffffff)), FloatInterval.of(-80f, -30f));
    private final TransferFunction transferFunction = new TransferFunction();
    private final PanelSettings panelSettings = new PanelSettings(Color.WHITE);

    public ColorScale getColorScale() {
        return colorScale;
    }

    public TransferFunction getTransferFunction() {
        return transferFunction;
    }

    public PanelSettings getPanelSettings() {
        return panelSettings;
    }

    /** The view in front: its display shows the colour scale's Sv range. */
    @Override
    public View getActiveView() {
        return () -> () -> new no.torteno.korona.view.display.DisplayInfo(colorScale.getRange());
    }
}
