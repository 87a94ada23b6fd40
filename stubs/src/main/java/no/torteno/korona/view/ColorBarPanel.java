// Stand-in for the processing engine's colour bar (no.torteno.korona.view): shows a camera's colour scale and lets the user pick its colormap.
package no.torteno.korona.view;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Graphics;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import no.torteno.korona.color.Colormap;
import no.torteno.korona.color.scale.ColorScale;
import no.torteno.korona.view.render.Camera;

/**
 * A vertical bar of the colour scale's colours, the highest value at the top, labelled with the range's
 * ends, over a choice of colormaps; choosing one gives it to the colour scale.
 */
public final class ColorBarPanel {

    private final ColorScale scale;
    private final JPanel panel = new JPanel(new BorderLayout());
    private final JComboBox<Colormap> choice = new JComboBox<>();
    private final JLabel high = new JLabel();
    private final JLabel low = new JLabel();
    private List<Colormap> colormaps = new ArrayList<>();

    public ColorBarPanel(Camera camera) {
        this.scale = camera.getColorScale();
        JComponent bar = new JComponent() {
            @Override
            protected void paintComponent(Graphics g) {
                Colormap colormap = scale.getColorMap();
                if (colormap == null || getHeight() == 0) {
                    return;
                }
                int[] colors = new int[getHeight()];
                colormap.fill(colors, true);
                for (int y = 0; y < colors.length; y++) {
                    g.setColor(new java.awt.Color(colors[y]));
                    g.drawLine(0, y, getWidth(), y);
                }
            }
        };
        bar.setPreferredSize(new Dimension(24, 100));
        JPanel barPanel = new JPanel(new BorderLayout());
        barPanel.add(high, BorderLayout.NORTH);
        barPanel.add(bar);
        barPanel.add(low, BorderLayout.SOUTH);
        panel.add(barPanel);
        panel.add(choice, BorderLayout.SOUTH);
        choice.addActionListener(_ -> {
            Colormap selected = (Colormap) choice.getSelectedItem();
            if (selected != null && selected != scale.getColorMap()) {
                scale.setColorMap(selected);
            }
        });
        scale.changes().addListener(() -> SwingUtilities.invokeLater(this::update));
        setColormaps(colormaps);
    }

    public JComponent getComponent() {
        return panel;
    }

    /** The colormaps offered; the engine's own ones are not here, so none until some are set. */
    public List<Colormap> getColormaps() {
        return colormaps;
    }

    public void setColormaps(List<Colormap> colormaps) {
        this.colormaps = colormaps;
        choice.setModel(new DefaultComboBoxModel<>(colormaps.toArray(new Colormap[0])));
        update();
    }

    private void update() {
        choice.setSelectedItem(scale.getColorMap());
        high.setText(String.format("%.0f", scale.getRange().hi));
        low.setText(String.format("%.0f", scale.getRange().lo));
        panel.repaint();
    }
}
