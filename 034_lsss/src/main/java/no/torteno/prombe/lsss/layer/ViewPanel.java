/*
 * Lays out the GL canvas in the centre of a white panel, with the histogram and an opacity button
 * on its east side. It then attaches camera mouse control, the Home key listener and a popup
 * overlay menu to the canvas. The button's label follows the opacity parameter, and clicking it
 * opens the host's settings editor. The popup menu is rebuilt on each request from the host's
 * current overlay flags.
 */
package no.torteno.prombe.lsss.layer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.KeyStroke;

import no.torteno.lsss.gui.ModulePanel;
import no.torteno.prombe.lsss.histogram.HistogramLayer;
import no.torteno.tools.graphics.CameraMouseController;
import no.torteno.tools.param.BooleanParameter;
import no.torteno.tools.render.scene.PerspectiveCamera;
import no.torteno.tools.swing.PopupMouseListener;
import no.torteno.prombe.common.resources.Icons;

/**
 * Swing canvas wrapper : owns the JPanel that hosts the GL view, the histogram
 * with a button on the right and a popup menu toggling the visibility of every
 * overlay. Also wires the rotation mouse controller {@link ViewerControl} and the
 * Home key to the view.
 */
final class ViewPanel extends ModulePanel {
  final OverlayHost viewer;
  private final JPanel contentPanel = new JPanel(new BorderLayout());

  ViewPanel(OverlayHost viewer) {
    super(viewer);
    this.viewer = viewer;
    // The transfer handler is taken from the main frame when one exists, so drops on the panel are
    // handled as the frame handles them; otherwise the handler is set to null.
    contentPanel.setTransferHandler(viewer.getMainFrame() != null ? viewer.getMainFrame().getTransferHandler() : null);
    contentPanel.setBackground(Color.WHITE);

    // Viewport
    final PerspectiveCamera view = viewer.getView();
    contentPanel.add(view.getCanvas());

    // Right-hand column : histogram + button
    JPanel east = new JPanel(new BorderLayout());
    east.add(viewer.getApplication().getComponents().lookup(HistogramLayer.class).getPanels().getComponent());
    JButton button = new JButton("O=" + viewer.opacityParameter.getValue());
    // The listener ignores its argument and rereads the parameter, keeping the label in step with
    // later changes.
    viewer.opacityParameter.addListener(alpha -> button.setText("O=" + viewer.opacityParameter.getValue()));
    button.setBorder(BorderFactory.createEmptyBorder());
    button.addActionListener(event -> viewer.editSettings());
    east.add(button, BorderLayout.SOUTH);

    contentPanel.add(east, BorderLayout.EAST);

    // Rotation control
    final CameraMouseController controller = new CameraMouseController(view, new ViewerControl(this, viewer, view));
    view.getCanvas().addMouseListener(controller);
    view.getCanvas().addMouseMotionListener(controller);
    view.getCanvas().addMouseWheelListener(controller);
    view.getCanvas().addKeyListener(new HomeKeyListener(this));
    view.getCanvas().addMouseListener(new PopupMouseListener(event -> {
      JPopupMenu popup = new JPopupMenu();
      for (BooleanParameter overlay : viewer.getOverlays()) {
        // Each entry flips its overlay's flag. The check icon shows the value at the moment the
        // menu is built.
        Icons.check(overlay.getValue()).applyTo(popup.add("Show " + overlay.getTitle()))
          .addActionListener(action -> overlay.setValue(!overlay.getValue()));
      }
      popup.addSeparator();

      JMenuItem item = Icons.ZOOM_RESET.applyTo(popup.add("Reset viewpoint"));
      // Shows the Home shortcut in the menu, matching the key that HomeKeyListener handles.
      item.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_HOME, 0));
      item.addActionListener(action -> viewer.resetViewpoint());
      return popup;
    }));
    refreshView();
  }

  public JComponent getComponent() {
    return contentPanel;
  }

  void refreshView() {
    viewer.getView().repaint();
  }
}
