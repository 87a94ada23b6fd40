// Stand-in for the processing engine's render panel: a Swing panel that draws its painters in turn.
package no.torteno.korona.render;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JComponent;
import javax.swing.JPanel;

import no.torteno.korona.view.ViewSettings;
import no.torteno.lsss.ui.Painter;

public class RenderPanel {
    private final List<Painter> painters = new CopyOnWriteArrayList<>();
    private final JPanel component;

    public RenderPanel(ViewSettings.PanelSettings settings) {
        component = new JPanel() {
            @Override
            protected void paintComponent(Graphics g) {
                super.paintComponent(g);
                Graphics2D g2 = (Graphics2D) g.create();
                try {
                    g2.setClip(0, 0, getWidth(), getHeight());
                    painters.forEach(p -> p.paint(g2));
                } finally {
                    g2.dispose();
                }
            }
        };
        component.setBackground(settings.background());
    }

    public void addPainter(Painter painter) {
        painters.add(painter);
        component.repaint();
    }

    public JComponent getComponent() {
        return component;
    }
}
