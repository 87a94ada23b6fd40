package no.torteno.prombe.lsss.layer;

import java.awt.BorderLayout;
import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.KeyStroke;

import no.torteno.lsss.ui.EditorView;
import no.torteno.prombe.lsss.histogram.HistogramLayer;
import no.torteno.tools.gl.OrbitController;
import no.torteno.tools.gl.scene.GlView;
import no.torteno.tools.model.Setting;
import no.torteno.tools.swing.PopupMouseListener;
import no.torteno.tools.swing.menu.MenuStyle;

/**
 * Swing canvas wrapper : owns the JPanel that hosts the GL view, the histogram
 * with a button on the right and a popup menu toggling the visibility of every
 * overlay. Also wires the rotation mouse controller {@link ViewerControl} and the
 * Home key to the view.
 */
final class ViewPanel extends EditorView {
  final OverlayHost viewer;
  private final JPanel contentPanel = new JPanel(new BorderLayout());

  ViewPanel(OverlayHost viewer) {
    super(viewer);
    this.viewer = viewer;
    // Uses the main frame's transfer handler, so drops on this panel are handled the same way as
    // drops on the main frame.
    contentPanel.setTransferHandler(viewer.getWorkbench().getMainFrame().getTransferHandler());
    contentPanel.setBackground(Color.WHITE);

    // Viewport
    final GlView view = viewer.getView();
    contentPanel.add(view.getComponent());

    // Right-hand column : histogram + button
    JPanel east = new JPanel(new BorderLayout());
    // Requires the editor's layers to contain a HistogramLayer; the cast has no fallback.
    east.add(((HistogramLayer) viewer.getEditor().getLayers().find(HistogramLayer.class)).getPanel());
    JButton button = new JButton("O=" + viewer.model.getValue());
    // Keeps the label in step with the model on every value change.
    viewer.model.getValueChanged().addListener(alpha -> button.setText("O=" + viewer.model.getValue()));
    button.setBorder(BorderFactory.createEmptyBorder());
    // Clicking the button opens the settings action.
    button.addActionListener(event -> viewer.getWorkbench().getActions().getSettingsAction().perform());
    east.add(button, BorderLayout.SOUTH);

    contentPanel.add(east, BorderLayout.EAST);

    // Rotation control
    final OrbitController controller = new OrbitController(view, new ViewerControl(this, viewer, view));
    view.getComponent().addMouseListener(controller);
    view.getComponent().addMouseMotionListener(controller);
    view.getComponent().addMouseWheelListener(controller);
    view.getComponent().addKeyListener(new HomeKeyListener(this));
    // The menu is built anew on each popup, so every item's style shows the overlay's current
    // visibility.
    view.getComponent().addMouseListener(new PopupMouseListener(event -> {
      JPopupMenu popup = new JPopupMenu();
      for (Setting overlay : viewer.getOverlays()) {
        ((JMenuItem) MenuStyle.of(overlay.isVisible()).apply(popup.add("Show " + overlay.getName())))
          .addActionListener(action -> overlay.setVisible(!overlay.isVisible()));
      }
      popup.addSeparator();

      JMenuItem item = (JMenuItem) MenuStyle.RESET.apply(popup.add("Reset viewpoint"));
      // Key code 36 with no modifiers is KeyEvent.VK_HOME, so the menu shows the same shortcut
      // that HomeKeyListener handles.
      item.setAccelerator(KeyStroke.getKeyStroke(36, 0));
      item.addActionListener(action -> viewer.resetViewpoint());
      return popup;
    }));
    // Initial refresh so the view is drawn once the panel is built.
    refreshView();
  }

  public JComponent getComponent() {
    return contentPanel;
  }

  void refreshView() {
    viewer.getView().refresh();
  }
}
