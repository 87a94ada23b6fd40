/*
 * Mouse listener for the editor that acts only when the button is released. If a handle is active,
 * its value is written into the editor's depth source grid and the ruler and bar panels are
 * repainted; all other events do nothing.
 */
package no.torteno.promus.depthrange;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

class AdjusterClickListener implements MouseListener {

    final DepthRangeEditor owner;

    AdjusterClickListener(DepthRangeEditor owner) {
        this.owner = owner;
    }

    @Override
    public void mouseClicked(MouseEvent e) {
    }

    @Override
    public void mousePressed(MouseEvent e) {
    }

    @Override
    public void mouseReleased(MouseEvent e) {
        // AdjusterDragListener.mouseMoved sets or clears activeAdjuster, so a release away from
        // both handles leaves the grid unchanged.
        if (owner.activeAdjuster != null) {
            owner.activeAdjuster.applyTo(owner.depthSource);
            owner.rulerPanel.repaint();
            owner.barPanel.repaint();
        }
    }

    @Override
    public void mouseEntered(MouseEvent e) {
    }

    @Override
    public void mouseExited(MouseEvent e) {
    }

}
