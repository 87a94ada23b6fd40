/*
 * Hosts the survey layer's shared scene canvas in a white panel and wires up its input. Mouse,
 * motion and wheel events go to a NavigationHandler, which works on the scene through ViewHandler.
 * A key listener and a popup listener are also attached, and the panel accepts transfers through
 * the engine importer's handler. The popup menu is rebuilt on each popup from the layer's display
 * toggles, so its checkmarks show the current values.
 */
package no.torteno.prombe.lsss.ping2;

import java.awt.BorderLayout;
import java.awt.Color;

import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;

import no.torteno.lsss.display.DisplayPanel;
import no.torteno.tools.gui.PopupListener;
import no.torteno.tools.gui.menu.MenuItemStyles;
import no.torteno.tools.parameters.BooleanParameter;
import no.torteno.tools.scene.NavigationHandler;
import no.torteno.tools.scene.graph.SceneCanvas;

class SurveyPanel extends DisplayPanel {

    final SurveyLayer layer;
    private final JPanel panel;

    SurveyPanel(SurveyLayer layer) {
        super(layer);
        this.layer = layer;
        panel = new JPanel(new BorderLayout());
        panel.setTransferHandler(this.layer.getEngine().getImporter().createTransferHandler());
        panel.setBackground(Color.WHITE);
        SceneCanvas canvas = this.layer.getCanvas();
        panel.add(canvas.getComponent());
        // Navigation works on the layer's model node and origin through ViewHandler.
        NavigationHandler handler = new NavigationHandler(canvas,
                new ViewHandler(this, canvas));
        canvas.getComponent().addMouseListener(handler);
        canvas.getComponent().addMouseMotionListener(handler);
        canvas.getComponent().addMouseWheelListener(handler);
        canvas.getComponent().addKeyListener(new HomeKeyResetListener(this));

        // Add context menu
        canvas.getComponent().addMouseListener(new PopupListener(event -> createContextMenu()));

        // Requests an initial repaint of the shared canvas.
        refreshCanvas();
    }

    private JPopupMenu createContextMenu() {
        JPopupMenu menu = new JPopupMenu();
        // One toggle per display node
        for (BooleanParameter toggle : layer.getDisplayParameters()) {
            ((JMenuItem) MenuItemStyles.checked(toggle.getValue())
                    .apply(menu.add("Show " + toggle.getDisplayName())))
                    .addActionListener(event -> toggle.setValue(!toggle.getValue()));
        }
        return menu;
    }

    @Override
    public JComponent getComponent() {
        return panel;
    }

    void refreshCanvas() {
        layer.getCanvas().requestRepaint();
    }
}
