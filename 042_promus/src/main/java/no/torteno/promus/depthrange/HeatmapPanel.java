/*
 * JPanel that shows a HeatmapRenderer's image. If its size matches the size the renderer last
 * stored, it redraws the existing buffer. Otherwise it stores the new size, allocates a fresh
 * white buffer and notifies the grid's listeners so the image is rendered again at the new size.
 */
package no.torteno.promus.depthrange;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.LayoutManager;

import javax.swing.JPanel;

class HeatmapPanel extends JPanel {

    final HeatmapRenderer renderer;
    final SampleGrid pose;

    HeatmapPanel(HeatmapRenderer renderer, LayoutManager layout, SampleGrid pose) {
        super(layout);
        this.renderer = renderer;
        this.pose = pose;
    }

    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        Graphics2D g2 = (Graphics2D) g;

        // The renderer starts at 1×1, so the first paint always takes the allocation branch.
        if (renderer.width == getWidth() && renderer.height == getHeight()) {
            renderer.drawBuffer(g2);
        } else {
            renderer.width = getWidth();
            renderer.height = getHeight();
            renderer.paintBuffer(g2);
            pose.notifyListeners();
        }
    }
}
