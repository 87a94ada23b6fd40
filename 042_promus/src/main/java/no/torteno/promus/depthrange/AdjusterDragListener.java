/*
 * Lets the user grab and drag the editor's min and max handles. mouseMoved picks the handle near
 * the pointer and shows a resize cursor. mouseDragged moves that handle's value, clamped so the
 * handles never cross and stay within the editor's minValue and maxValue. Only the bar is
 * repainted while dragging; the grid itself is updated on release by AdjusterClickListener.
 */
package no.torteno.promus.depthrange;

import java.awt.Cursor;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;

class AdjusterDragListener implements MouseMotionListener {

    final DepthRangeEditor owner;

    AdjusterDragListener(DepthRangeEditor owner) {
        this.owner = owner;
    }

    @Override
    public void mouseDragged(MouseEvent e) {
        // On a horizontal editor the pointer's x is used, otherwise its y, and the editor turns it
        // into a range value.
        float value = owner.pixelToValue(owner.horizontal ? (float) e.getX() : e.getY());
        if (owner.activeAdjuster != null) {
            if (owner.activeAdjuster == owner.minAdjuster) {
                // Example: with minValue 0 and the max handle at 50, dragging the min handle to 70
                // gives min(70, 50) = 50, then max(0, 50) = 50.
                value = Math.min(value, owner.maxAdjuster.getValue());
                value = Math.max(owner.minValue, value);
            }
            if (owner.activeAdjuster == owner.maxAdjuster) {
                value = Math.max(value, owner.minAdjuster.getValue());
                value = Math.min(owner.maxValue, value);

            }
            owner.activeAdjuster.setValue(value);
            owner.barPanel.repaint();
        }
    }

    @Override
    public void mouseMoved(MouseEvent e) {
        float value = owner.pixelToValue(owner.horizontal ? (float) e.getX() : e.getY());
        // The 10 is measured in range units after pixelToValue, not in pixels. The min handle is
        // checked first, so it wins when both handles are within 10.
        if (Math.abs(owner.minAdjuster.getValue() - value) < 10) {
            owner.barPanel.setCursor(Cursor.getPredefinedCursor(owner.horizontal ? Cursor.E_RESIZE_CURSOR : Cursor.N_RESIZE_CURSOR));
            owner.activeAdjuster = owner.minAdjuster;
        } else if (Math.abs(owner.maxAdjuster.getValue() - value) < 10) {
            owner.barPanel.setCursor(Cursor.getPredefinedCursor(owner.horizontal ? Cursor.E_RESIZE_CURSOR : Cursor.N_RESIZE_CURSOR));
            owner.activeAdjuster = owner.maxAdjuster;
        } else {
            owner.barPanel.setCursor(Cursor.getDefaultCursor());
            owner.activeAdjuster = null;
        }
    }

}
