/*
 * Fills two prebuilt dot paths for its owning TargetLayer, unselected in one colour and selected
 * in another.
 */
package no.torteno.b.c.d.layer;

import java.awt.Graphics2D;
import java.awt.geom.Path2D;

import no.torteno.lsss.gui.map.layer.LayerPainter;
import no.torteno.profos.playback.Colors;

class TargetPainter extends LayerPainter {
    private final Path2D.Float unselectedPath, selectedPath;

    final TargetLayer owner;


    TargetPainter(TargetLayer owner, Path2D.Float unselected,
            Path2D.Float selected) {
        super(owner);

        this.owner = owner;
        this.unselectedPath = unselected;
        this.selectedPath = selected;
    }


    /**
     * The selected path is filled last, so selected dots are painted over any unselected dots they
     * overlap.
     */
    public void paintTargets(Graphics2D g2) {
        g2.setColor(Colors.TARGET_UNSELECTED);
        g2.fill(unselectedPath);

        g2.setColor(Colors.TARGET_SELECTED);
        g2.fill(selectedPath);
    }

}
