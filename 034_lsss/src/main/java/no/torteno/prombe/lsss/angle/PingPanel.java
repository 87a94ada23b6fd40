/*
 * Builds the Swing panel for the ping display: the camera canvas in the centre and a toolbar for
 * stepping, jumping to selected schools and animated playback. The canvas receives a context menu,
 * focus on click, keys, a selection handler, a mouse handler, hover tracking and a tooltip driven
 * by PingTooltipBuilder. A PingAnimator moves the engine's ping tracker; both play toggles share
 * one listener that keeps at most one selected. refreshControls rereads the owner's snapshot and
 * the school selection to enable buttons, set the label and repaint, and is called from the
 * owner's bindings as well as at the end of construction.
 */
package no.torteno.prombe.lsss.angle;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JSpinner;
import javax.swing.JToggleButton;
import javax.swing.KeyStroke;
import javax.swing.SpinnerListModel;

import no.torteno.korona.data.animation.PingAnimator;
import no.torteno.korona.data.ping.Ping;
import no.torteno.korona.data.ping.PingIndex;
import no.torteno.lsss.tooltip.TooltipController;
import no.torteno.lsss.gui.ModulePanel;
import no.torteno.lsss.view.menus.PingMenuItems;
import no.torteno.prombe.lsss.engine.PrombeEngine;
import no.torteno.prombe.lsss.engine.schools.School;
import no.torteno.prombe.lsss.engine.grow.PingPoint;
import no.torteno.prombe.lsss.engine.grow.GrowParameters;
import no.torteno.prombe.lsss.engine.grow.filter.ReasonCollector;
import no.torteno.prombe.lsss.visualizer.VisualizerPanels;
import no.torteno.tools.graphics.SelectionHandler;
import no.torteno.tools.render.scene.OrthoCamera;
import no.torteno.tools.util.HtmlBuilder;
import no.torteno.tools.param.BooleanParameter;
import no.torteno.tools.param.ValueParameter;
import no.torteno.tools.param.gui.ParameterDialog;
import no.torteno.tools.param.gui.ParameterEditor;
import no.torteno.tools.swing.FocusOnClick;
import no.torteno.tools.swing.PopupMouseListener;
import no.torteno.tools.ui.BusyDialog;
import no.torteno.tools.ui.ProgressTask;
import no.torteno.tools.ui.Dialogs;
import no.torteno.prombe.common.resources.Icons;

import org.jetbrains.annotations.Nullable;

final class PingPanel extends ModulePanel {
  final PingDisplay owner;
  final PrombeEngine engine;
  private final TooltipController tooltip;
  private final JPanel panel = new JPanel(new BorderLayout());
  private final JLabel infoLabel = new JLabel();
  private final JButton prevButton =
      Icons.PREVIOUS.applyTo(new JButton());
  private final JButton nextButton =
      Icons.NEXT.applyTo(new JButton());
  private final JButton firstButton =
      Icons.FIRST.applyTo(new JButton());
  private final JButton lastButton =
      Icons.LAST.applyTo(new JButton());
  private final JToggleButton playBackwardButton =
      Icons.PLAY_BACKWARD.applyTo(new JToggleButton());
  private final JToggleButton playForwardButton =
      Icons.PLAY_FORWARD.applyTo(new JToggleButton());
  /**
   * Only these values can be chosen; the spinner's value is passed as a float speed to the
   * animator.
   */
  private final JSpinner speedSpinner = new JSpinner(
      new SpinnerListModel(
          new Number[]{
              0.01f,
              0.02f,
              0.03f,
              0.06f,
              0.12f,
              0.25f,
              0.33f,
              0.5f,
              0.67f,
              1,
              1.5f,
              2,
              3,
              4,
              6,
              10,
              15,
              20,
              25,
              50,
              60,
              75,
              100,
              150,
              200,
              250,
              300,
              400,
              500,
              600,
              750,
              999
          }));
  final SelectionHandler selectionHandler;
  private final PingAnimator animator;

  PingPanel(PingDisplay owner) {
    super(owner);
    this.owner = owner;
    engine = owner.getEngine();

    // The animator reads the data set and current position, moves the tracker, and calls
    // clearPlayToggles, whose name suggests it runs when playback ends.
    animator = new PingAnimator(
        engine.getSession()::getDataSet,
        engine.getPingTracker()::getCurrentPosition,
        engine.getPingTracker()::setPosition,
        this::clearPlayToggles);

    Insets padding = new Insets(0, 0, 0, 0);

    prevButton.setMargin(padding);
    prevButton.setToolTipText("Go to previous ping");
    prevButton.addActionListener(e -> owner.selectPing(-1));
    nextButton.setMargin(padding);
    nextButton.setToolTipText("Go to next ping");
    nextButton.addActionListener(e -> owner.selectPing(1));

    // selectExtreme(false) goes to the earliest start and selectExtreme(true) to the latest end of
    // the selected schools.
    final boolean backwards = false;

    firstButton.setMargin(padding);
    firstButton.setToolTipText("Go to first ping of selected schools");
    firstButton.addActionListener(e -> owner.selectExtreme(backwards));

    final boolean forward = true;

    lastButton.setMargin(padding);
    lastButton.setToolTipText("Go to last ping of selected schools");
    lastButton.addActionListener(e -> owner.selectExtreme(forward));

    ActionListener playToggleListener = this::onPlayToggled;

    playBackwardButton.setMargin(padding);
    playBackwardButton.setToolTipText("Play backward");
    playBackwardButton.addActionListener(playToggleListener);
    playForwardButton.setMargin(padding);
    playForwardButton.setToolTipText("Play forward");
    playForwardButton.addActionListener(playToggleListener);
    // SpinnerListModel accepts only values equal to a list entry; the Integer 1 matches the list's
    // Integer 1.
    speedSpinner.setValue(1);
    speedSpinner.setToolTipText("Realtime to animation speed");
    speedSpinner.setPreferredSize(new Dimension(42, 22));
    speedSpinner.addChangeListener(listener -> animator.setSpeed(
        ((Number) speedSpinner.getValue()).floatValue()));

    JPanel toolPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
    toolPanel.setBackground(Color.WHITE);
    toolPanel.add(playBackwardButton);
    toolPanel.add(firstButton);
    toolPanel.add(prevButton);
    toolPanel.add(infoLabel);
    toolPanel.add(nextButton);
    toolPanel.add(lastButton);
    toolPanel.add(playForwardButton);
    toolPanel.add(speedSpinner);

    OrthoCamera projector = owner.getProjection();
    JComponent component = projector.getCanvas();

    component.addMouseListener(new PopupMouseListener(this::createContextMenu));
    component.addMouseListener(new FocusOnClick(component));
    // The key listener asks the selection handler first, so selection keys take precedence over
    // Home.
    component.addKeyListener(new PingKeyListener(this));

    // Added before the panel's own mouse handler, so it receives each mouse event first.
    selectionHandler = new SelectionHandler(owner.getMouseHandler(), projector);
    component.addMouseListener(selectionHandler);
    component.addMouseMotionListener(selectionHandler);

    PingMouseHandler mouseHandler = new PingMouseHandler(
        this);

    component.addMouseListener(mouseHandler);
    component.addMouseWheelListener(mouseHandler);

    Dialogs.trackMousePosition(
        owner.getHoverPoint()::setValue,
        component);
    panel.setTransferHandler(engine.getPreprocessingSettings().createTransferHandler());
    panel.setBackground(Color.WHITE);
    panel.add(component);
    panel.add(toolPanel, BorderLayout.SOUTH);
    PingTooltipBuilder tooltipBuilder = new PingTooltipBuilder(owner);
    tooltip = new TooltipController(
        owner.getContext(),
        component,
        tooltipBuilder::buildTooltip);
    // Sets button states and label for whatever snapshot the owner already holds.
    refreshControls();
  }

  @Override
  public JComponent getComponent() {
    return panel;
  }

  private JPopupMenu createContextMenu(MouseEvent e) {
    JPopupMenu popupMenu = new JPopupMenu();

    for (BooleanParameter ld : owner.getLayerParameters()) {
      // One checkable item per layer that flips its visibility flag.
      JMenuItem item = popupMenu.add("Show " + ld.getName());
      JMenuItem toggleItem = Icons.check(ld.getValue()).applyTo(item);

      toggleItem.addActionListener(
          action -> ld.setValue(!ld.getValue()));
    }
    popupMenu.addSeparator();

    JMenuItem resetItem = popupMenu.add("Reset zoom");
    JMenuItem zoomItem = Icons.ZOOM_RESET.applyTo(resetItem);

    // The Home accelerator is only shown here; the key itself is handled by PingKeyListener.
    zoomItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_HOME, 0));
    zoomItem.addActionListener(action -> owner.fitView());
    popupMenu.addSeparator();

    Ping ping = engine.getPingTracker().getCurrent();
    // pingIndex holds the current ping id, or null when there is no ping.
    PingIndex pingIndex = (ping != null) ? ping.getPingIndex() : null;

    JMenuItem optionsItem = popupMenu.add("Edit grow parameters...");

    Icons.EDIT.applyTo(optionsItem).addActionListener(action -> {
      GrowParameters parameters = engine.getGrowParameters();
      // The form edits the grow parameters; typed text is committed when the dialog is accepted.
      ParameterEditor growPanel = new ParameterEditor((List<? extends ValueParameter<?>>) List.copyOf(parameters.getParameterCollection()));
      ParameterDialog dialog = new ParameterDialog(panel, "Grow parameters", parameters);

      dialog
          .content(growPanel.getEditorComponent())
          .show();
    });
    // The channel and sample under the right-click point, or null if there is no ping or no hit.
    PingPoint selection = owner.findSchoolAt(e.getPoint());
    JMenuItem schoolItem = popupMenu.add("Grow school");
    JMenuItem growItem = Icons.GROW.applyTo(schoolItem);

    // Growing is disabled without a ping, without a hit, or when the session layer excludes this
    // ping.
    if (pingIndex == null ||
        selection == null ||
        engine.getSession().getLayer().isExcluded(pingIndex)) {
      growItem.setEnabled(false);
    } else {
      growItem.addActionListener(action -> {
        ReasonCollector reasons = new ReasonCollector();
        // A one-slot array because the task lambda cannot assign a local; it is read after
        // runWithProgress returns.
        School[] grown = new School[1];
        ProgressTask task = progress -> grown[0] =
            engine.findSchool(
                pingIndex,
                selection,
                reasons,
                progress);

        new BusyDialog(
            panel,
            "Growing school...").runWithProgress(task);
        School school = grown[0];

        // A null result shows every collected reason, each escaped and on its own line.
        if (school == null) {
          HtmlBuilder str = new HtmlBuilder()
              .appendEscaped("Could not grow school: ");
          reasons.getReasons().
              forEach(message -> str
                  .appendRaw("<br>")
                  .appendEscaped(message));
          String msg = str.toString();
          JOptionPane.showMessageDialog(panel, msg);
        }
      });
    }
    JMenuItem growAllItem = popupMenu.add("Grow all schools");

    growAllItem.addActionListener(action ->
        VisualizerPanels.showGrowDialog(
            panel,
            engine));
    popupMenu.addSeparator();

    // The school registered at the clicked ping point in the current ping, or null, which disables
    // Delete.
    School school = findSchoolAt(e.getPoint());
    JMenuItem deleteSchoolItem = popupMenu.add("Delete school");
    JMenuItem deleteItem = Icons.DELETE.applyTo(deleteSchoolItem);

    if (school == null) {
      deleteItem.setEnabled(false);
    } else {
      deleteItem.addActionListener(action -> {
        engine.getSchoolRegistry().removeSchool(school);
      });
    }
    JMenuItem deleteAllItem = popupMenu.add("Delete all schools");

    deleteAllItem.addActionListener(action -> {
      String title = "Question";
      String message = "Delete all schools?";
      String[] options = {
          "Delete",
          "Cancel"
      };

      // Index 0 is "Delete"; Cancel or closing the dialog returns another value and nothing is
      // deleted.
      if (JOptionPane.showOptionDialog(panel, message, title, JOptionPane.DEFAULT_OPTION, JOptionPane.QUESTION_MESSAGE, null, options, options[0]) == 0) {
        engine.getSchoolRegistry().clearSchools();
      }
    });
    popupMenu.addSeparator();

    JMenuItem psItem = popupMenu.add("Edit PROMBE transducer...");

    psItem.setMnemonic('T');
    psItem.addActionListener(action -> VisualizerPanels.editTransducer(engine));

    PingMenuItems.addTo(popupMenu, ping, engine.getPreprocessing());
    return popupMenu;
  }

  void refreshControls() {
    PingState state = owner.getState();
    // The canvas is repainted on every refresh so a new snapshot is drawn.
    owner.getProjection().repaint();

    // Only when we have a "previous" ping can we
    // step backwards
    prevButton.setEnabled(state.hasPrevious);

    // Only when we have a "next" ping can we step
    // forwards
    nextButton.setEnabled(state.hasNext);

    // Play buttons
    playBackwardButton.setEnabled(state.hasPrevious);
    playForwardButton.setEnabled(state.hasNext);

    // First and last act on the selected schools, so they are enabled only while at least one is
    // selected.
    boolean hasSchools = !engine.getSelection()
        .getSchools()
        .isEmpty();

    // Set first and last state enabled of first and
    // last if there are selected schools
    firstButton.setEnabled(hasSchools);
    lastButton.setEnabled(hasSchools);
    Ping ping = state.ping;

    infoLabel.setText((ping != null) ?
        ("Ping " + ping.getPingNumber()) :
        "No ping");
    updateTooltip();
  }

  void updateTooltip() {
    tooltip.update();
  }

  void stopAnimation() {
    animator.stop();
  }

  private void clearPlayToggles() {
    playBackwardButton.setSelected(false);
    playForwardButton.setSelected(false);
  }

  private void onPlayToggled(ActionEvent e) {
    // Both toggles share this listener, so the source tells which was pressed.
    JToggleButton toggle = (JToggleButton) e.getSource();

    // Clear the other play toggle
    for (JToggleButton t : new JToggleButton[]{
        playBackwardButton,
        playForwardButton
    }) {
      if (t != toggle) {
        t.setSelected(false);
      }
    }

    // Unselecting the pressed toggle stops playback; otherwise it starts in that toggle's
    // direction.
    if (!toggle.isSelected()) {
      animator.stop();
      return;

    }
    // Time to start animation
    // in the correct direction
    animator.setForward((toggle == playForwardButton));
    animator.start();
  }

  private @Nullable School
  findSchoolAt(Point e) {
    // Null without a current position, and also when no ping point lies under the given screen
    // point.
    PingIndex pingIndex = engine.getPingTracker().getCurrentPosition();

    if (pingIndex == null) {
      return null;
    }
    PingPoint selection = owner.findSchoolAt(e);

    if (selection == null) {
      return null;
    }
    return engine.getSchoolRegistry().findSchool(
        pingIndex,
        selection);
  }
}
