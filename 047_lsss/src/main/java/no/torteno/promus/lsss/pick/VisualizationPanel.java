/*
 * Builds the Swing view of a ping visualization module and wires it to the shared PingViewModule
 * session. The view holds the 3D scene with a toolbar, an info pane, a gray-opacity slider,
 * fan-cutoff sliders, a line-tool side panel and a south status bar. Most controls write session
 * state, such as fix and grid modes, exclusions, fan cutoffs and settings, then call
 * session.refresh() to redraw. A listener on the echogram source enables the ping-dependent
 * buttons only while a current ping exists. Schools are grown on the current ping (Grow all) or
 * across the echogram's ping range inside a progress task (Batch grow).
 */
package no.torteno.promus.lsss.pick;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Insets;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;
import javax.swing.JSlider;
import javax.swing.JSpinner;
import javax.swing.JTextPane;
import javax.swing.JToggleButton;
import javax.swing.KeyStroke;
import javax.swing.SpinnerNumberModel;

import no.torteno.korona.data.ping.Ping;
import no.torteno.korona.data.ping.PingLookup;
import no.torteno.korona.data.ping.PingRange;
import no.torteno.korona.data.ping.PingRef;
import no.torteno.korona.data.source.DataSet;
import no.torteno.korona.data.util.projection.DefaultPingProjector;
import no.torteno.korona.data.util.projection.PingProjector;
import no.torteno.lsss.action.school.SchoolActions;
import no.torteno.lsss.view.ModuleView;
import no.torteno.lsss.view.menu.PingMenu;
import no.torteno.promus.data.attributes.ExcludedMarker;
import no.torteno.promus.data.attributes.GridSpec;
import no.torteno.promus.geometry.PingGeometry;
import no.torteno.promus.geometry.ViewRotation;
import no.torteno.promus.lsss.PromusModule;
import no.torteno.promus.lsss.growth.BatchGrowSession;
import no.torteno.promus.lsss.growth.BatchProcessor;
import no.torteno.promus.lsss.grow.GrowParameters;
import no.torteno.promus.lsss.growth.GrowSeed;
import no.torteno.promus.lsss.growth.school.GrownSchool;
import no.torteno.promus.lsss.school.School;
import no.torteno.promus.lsss.growth.school.aspect.PingAspect;
import no.torteno.promus.lsss.growth.school.aspect.SampleAspect;
import no.torteno.promus.lsss.aspects.SchoolAspects;
import no.torteno.promus.lsss.project.ProjectContext;
import no.torteno.promus.lsss.session.ExclusionRanges;
import no.torteno.promus.lsss.view.RayProbeView;
import no.torteno.promus.lsss.ui.fan.FanCutoffSettings;
import no.torteno.promus.lsss.echogram.storage.GrowController;
import no.torteno.promus.lsss.e.edit.LineToolPanel;
import no.torteno.promus.lsss.echogram.selection.PingRangeSelector;
import no.torteno.tools.concurrent.Cancellation;
import no.torteno.tools.event.Listener;
import no.torteno.tools.math.geom.Rotation;
import no.torteno.tools.settings.BooleanSetting;
import no.torteno.tools.settings.Setting;
import no.torteno.tools.settings.SettingsCollector;
import no.torteno.tools.swing.PopupListener;
import no.torteno.tools.swing.ProgressMonitor;
import no.torteno.tools.swing.ProgressTask;
import no.torteno.tools.swing.SwingThreads;
import no.torteno.tools.swing.ToolbarLayout;
import no.torteno.tools.swing.WindowUtil;
import no.torteno.tools.swing.icons.MenuIcons;

import org.jetbrains.annotations.Nullable;

class VisualizationPanel extends ModuleView {
  private final JPanel mainPanel = new JPanel(new BorderLayout());
  private final ToolbarController toolbar;
  private final JLabel statusLabel = new JLabel();
  private final JToggleButton fixSchoolButton = new JToggleButton("Fix school");
  private final JToggleButton editSchoolButton = new JToggleButton("Edit school");
  private final JButton excludeButton =  new JButton();
  private final JButton growAllButton = new JButton("Grow all");
  /**
   * Starts at 5 and allows 1 to 9 in steps of 1; its value is the number of seeds Grow all asks
   * GridSearch.findFirst for.
   */
  private final JSpinner growCountSpinner = new JSpinner(new SpinnerNumberModel(5, 1, 9, 1));
  private final JButton batchGrowButton = new JButton("Batch grow");
  private final JButton offsetButton;
  private final JComponent opacitySlider;
  private final JSlider lowerFanSlider;
  private final JSlider upperFanSlider;
  private final JLabel excludedLabel = new JLabel();
  private final JTextPane infoPane = new JTextPane();
  /**
   * Package-visible so KeyShortcutHandler can flip settings on it directly.
   */
  final PingViewModule session;

  VisualizationPanel(PingViewModule session) {
    super(session);
    this.session = session;
    this.toolbar = new ToolbarController(session);
    JPanel p = new JPanel(new BorderLayout());
    p.add(session.getScene().getPanel());
    p.add(createToolbar(), BorderLayout.NORTH);

    // Create status panel
    JPanel statusPanel = new JPanel(new BorderLayout());
    this.infoPane.setEditable(false);
    statusPanel.add(this.infoPane, BorderLayout.CENTER);
    this.opacitySlider = createOpacitySlider();
    statusPanel.add(this.opacitySlider, BorderLayout.SOUTH);
    p.add(statusPanel, BorderLayout.SOUTH);
    // Both fan sliders span 0 to 20 and start from the stored cutoffs; they must be assigned
    // before createFanPanel, which reads and wires them.
    this.lowerFanSlider = new JSlider(JSlider.VERTICAL, 0, 20, session.lowFanCutoff.get());
    this.upperFanSlider = new JSlider(JSlider.VERTICAL, 0, 20, session.highFanCutoff.get());
    p.add(createFanPanel(), BorderLayout.EAST);
    mainPanel.add(p);

    JPanel lineToolPanel = new JPanel(new BorderLayout());
    LineToolPanel linePanel = session.components().get(LineToolPanel.class);
    lineToolPanel.add(linePanel.getComponent());
    // The label shows the stored offset; clicking it opens the offset dialog.
    this.offsetButton = new JButton("O=" + session.offset.get());
    this.offsetButton.setBorder(BorderFactory.createEmptyBorder());
    this.offsetButton.addActionListener(e -> session.dialogs.offsetDialog().show());
    lineToolPanel.add(this.offsetButton, BorderLayout.SOUTH);
    
    mainPanel.add(lineToolPanel, BorderLayout.EAST);
    mainPanel.add(createSouthPanel(), BorderLayout.SOUTH);

    final FanCutoffSettings fanSettings = session.components().get(FanCutoffSettings.class);
    final GrowController growController = session.components().get(GrowController.class);
    // Clicks on the scene canvas go to PointPicker, which receives the fan-cutoff model, echogram
    // source, data ranges, transducer, dialogs and grow controller.
    session.getScene().getCanvas().getComponent().addMouseListener(new PointPicker(fanSettings.getModel(), session.getScene(), session.echogramSource, session.dataRanges, session.transducer, session.dialogs, growController));
    // Keys typed on the scene panel reach the shortcut handler, which calls back into this panel's
    // package-visible methods.
    session.getScene().getPanel().addKeyListener(new KeyShortcutHandler(this));

    // Runs last because the update methods read the buttons and labels created above.
    initState();
  }

  private JComponent createToolbar() {
    // Entering fix mode aligns the camera to the current ping through selectPing; leaving it
    // restores a free rotation and clears the rendered ping samples.
    fixSchoolButton.addActionListener(e -> {
      session.setFixMode(fixSchoolButton.isSelected());
      if (session.isFixMode()) {
        Ping ping = session.echogramSource.getCurrentPing();
        // With no current ping the listener returns before session.refresh(), although fix mode
        // has already been set on the session.
        if (ping == null) {
          return;
        }
        selectPing(ping);
      } else {
        // The current camera rotation is multiplied by the rotation between the scene target and
        // the camera.
        Rotation currentViewRot = session.getScene().getCamera().getRotation();
        Rotation cameraRot = ViewRotation.of(session.getScene().getTarget(), session.getScene().getCamera());
        session.getScene().getCamera().setRotation(currentViewRot.multiply(cameraRot));
        session.renderer.clear();
      }
      session.refresh();
    });
    fixSchoolButton.setEnabled(false);
    
    // A single selector instance is used for both adding and removing listeners, so the object
    // detached on exit is the same one attached on entry.
    final PingRangeSelector selector = new PingRangeSelector(session.editLayer, session.surveyModel, session.echogramSource);
    editSchoolButton.addActionListener(e -> {
      session.setGridMode(editSchoolButton.isSelected());
      if (session.isGridMode()) {        
        session.setGridMode(true);
        session.editLayer.enable();
        // Navigation is turned off in grid mode so mouse drags on the canvas go to the selector
        // instead of moving the camera.
        session.getScene().setNavigationEnabled(false);

        session.getScene().getCanvas().getComponent().addMouseListener(selector);
        session.getScene().getCanvas().getComponent().addMouseMotionListener(selector);
        session.getScene().getCanvas().getComponent().addKeyListener(selector);
      } else {
        session.setGridMode(false);
        session.editLayer.disable();
        session.getScene().setNavigationEnabled(true);
        session.getScene().getCanvas().getComponent().removeMouseListener(selector);
        session.getScene().getCanvas().getComponent().removeMouseMotionListener(selector);
        session.getScene().getCanvas().getComponent().removeKeyListener(selector);
      }
      session.refresh();
    });
    editSchoolButton.setEnabled(false);
    // After an edit, the edited area is subtracted from the active school and the school renderer
    // is updated; with no active school nothing happens.
    selector.schoolEdited().add(() -> {
      School curSchool = session.surveyModel.getActiveSchool();
      if (curSchool == null) {
        return;
      }
      // Whether the subtraction resets the school comes from that school's own grow parameters.
      boolean resetOnSubtract = curSchool.getGrowParams().resetOnSubtract.get();
      curSchool.subtract(session.surveyModel.getAspects(), resetOnSubtract);
      session.schoolRenderer.update();
    });
    excludeButton.addActionListener(e -> toggleExcluded());
    excludeButton.setEnabled(false);
    // Runs on every ping change: the fix, exclude and grow-all buttons are enabled only when a
    // current ping reference exists. If getCurrentPing() is null, the listener returns before the
    // exclude and grow-all buttons are enabled.
    this.session.echogramSource.pingChanged().add(() -> {
      if (this.session.echogramSource.getCurrentPingRef() != null) {
        fixSchoolButton.setEnabled(true);
        if (fixSchoolButton.isSelected()) {
          Ping ping = session.echogramSource.getCurrentPing();
          if (ping == null) {
            return;
          }
          // The first ping in fix mode builds the sampler through selectPing; later pings reuse
          // it, so neighbours stay projected relative to the ping that built it.
          if (session.pingSampler == null) {
            selectPing(ping);
          } else {
            session.renderer.show(session.pingSampler.collectSamples(ping.getRef(), session.dataRanges.getSeries(), session.pingSpan.get()));
          }
        }
        excludeButton.setEnabled(true);
        growAllButton.setEnabled(true);
      } else {
        fixSchoolButton.setEnabled(false);
        excludeButton.setEnabled(false);
        growAllButton.setEnabled(false);
      }
    });

    // Grow all runs on the current ping and needs both a ping and its GridSpec, otherwise it does
    // nothing. GridSearch finds up to the spinner's count of seeds, and each seed becomes a
    // GrownSchool that is added to the survey model. The new schools are then selected and handed
    // to the grow controller.
    growAllButton.addActionListener(e -> {
      Ping ping = session.echogramSource.getCurrentPing();
      // This controller is fetched from the application's views, while the other handlers get
      // GrowController from session.components().
      GrowController growController = session.application().getViews().get(GrowController.class);

      if (ping == null) {
        return;
      }
      // The GridSpec converts the seed's grid cell coordinates into a seed position below.
      GridSpec gridSpec = ping.getAttributes().get(GridSpec.class);
      if (gridSpec == null) {
        return;
      }
      PingProjector projector = new DefaultPingProjector(session.dataRanges.getDataSet(), ping.getRef().getPing());
      PingGeometry positionCalculator = new PingGeometry(projector, session.transducer.getGeometry());
      GrowParameters growParams = new GrowParameters(growController.getDefaultParameters());
      GridSearch gridSearch = new GridSearch(session.surveyModel, ping, growParams, positionCalculator, null);
      // The search runs on the calling thread with a fresh Cancellation that nothing else holds.
      List<GrowSeed> newSchools = gridSearch.findFirst(new Cancellation(), (Integer)growCountSpinner.getValue());
      List<GrownSchool> added = new ArrayList<>();
      for (GrowSeed newSchool : newSchools) {
        GrowParameters params = new GrowParameters(growParams);
        params.pingNumber.setValue(ping.getNumber());
        // Each seed gets its own parameters object carrying the ping number, the position of its
        // grid cell and its seed value.
        params.seedPosition.set(gridSpec.toPosition(newSchool.x, newSchool.y));
        params.seedValue.set(newSchool.value);
        GrownSchool school = new GrownSchool(session.application(), session.surveyModel.getAspects(), session.dataRanges.getDataSet(), session.schoolSettings.get(), params);
        added.add(school);
        session.surveyModel.addSchool(school);
      }
      // Selection is set once with all added schools, after every school is in the model.
      session.surveyModel.setSelection(added);
      growController.addSchools(added);
    });
    growAllButton.setEnabled(false);
    growAllButton.setToolTipText("Grow all schools in current ping");

    // Batch grow maps the echogram's ping range into the data set's range, drops excluded pings
    // and processes the rest inside a cancellable progress task.
    batchGrowButton.addActionListener(e -> {
      ExclusionRanges exclusions = session.exclusions;
      PingRange rangeInPingRange = session.application().getEchogram().getPingRange();
      PingRange pingRange = session.dataRanges.getSource().getRangeMapper().map(rangeInPingRange);
      DataSet dataSource = session.dataRanges.getDataSet();
      // The exclusion filter is applied once when the button is pressed; exclusions changed during
      // the run do not affect the list.
      List<PingRef> pings = dataSource.pingsIn(pingRange).filter(ref -> !exclusions.contains(ref)).collect(Collectors.toList());

      JLabel progressLabel = new JLabel("Growing schools...");
      // The AtomicInteger counts grown schools from whichever thread calls the listener, and the
      // label text is set through SwingThreads.runLater.
      AtomicInteger counter = new AtomicInteger();
      Listener updateLabelCount = () -> {
        counter.incrementAndGet();
        SwingThreads.runLater(progressLabel, () -> progressLabel.setText("Growing schools... (" + counter.get() + ")"));
      };
      // The monitor's total is the number of pings left after exclusion.
      ProgressMonitor monitor = new ProgressMonitor(progressLabel, pings.size()).cancellable().detailed().start();
      ProgressTask progressTask = new ProgressTask(mainPanel, monitor.getHandle());
      progressTask.run(task -> {
        ProjectContext projectCtx = session.getModule(PromusModule.class).getProjectContext();
        GrowController growController = session.components().get(GrowController.class);
        // setBatchRunning(true) and setBatchRunning(false) bracket processAll and closing the
        // BatchGrowSession.
        growController.setBatchRunning(true);
        BatchGrowSession search = new BatchGrowSession(session.components(), projectCtx, dataSource, updateLabelCount);
        BatchProcessor processor = new BatchProcessor(search);
        processor.processAll(pings, dataSource, monitor.getCounter(), task);
        search.close();
        growController.setBatchRunning(false);
      });
    });
    batchGrowButton.setToolTipText("Grow all schools for all pings in ping range");

    JPanel toolbarPanel = new JPanel(new ToolbarLayout(0));
    toolbarPanel.setBackground(Color.WHITE);

    // Set margin to zero
    Insets noMargin = new Insets(0, 0, 0, 0);
    fixSchoolButton.setMargin(noMargin);
    editSchoolButton.setMargin(noMargin);
    excludeButton.setMargin(noMargin);
    growAllButton.setMargin(noMargin);
    batchGrowButton.setMargin(noMargin);
    toolbarPanel.add(fixSchoolButton);
    toolbarPanel.add(editSchoolButton);
    toolbarPanel.add(excludeButton);
    toolbarPanel.add(this.excludedLabel);
    toolbarPanel.add(growAllButton);
    toolbarPanel.add(growCountSpinner);
    toolbarPanel.add(batchGrowButton);

    return toolbarPanel;
  }

  // Rotates the view to the given ping and shows its neighbouring pings
  private void selectPing(Ping ping) {
    // The ping view is updated first. The camera rotation is then divided by the ping's rotation
    // so the view lines up with the ping.
    session.updatePingView(ping);
    Rotation currentViewRot = session.getScene().getCamera().getRotation();
    Rotation pingRot = new PingGeometry(session.pingProjector, session.transducer.getGeometry())
        .rotationOf(ping);
    session.getScene().getCamera().setRotation(currentViewRot.divide(pingRot));
    // The sampler is stored on the session so the ping-change listener can reuse it; the shown
    // samples cover 2*pingSpan+1 ping indices around this ping.
    session.pingSampler = new PingSampler(ping, session.dataRanges.getSeries());
    session.renderer.show(session.pingSampler.collectSamples(ping.getRef(), session.dataRanges.getSeries(), session.pingSpan.get()));
  }

  private JComponent createOpacitySlider() {
    // The slider starts at 0, and the render setting is forced to 0.0 so the two agree before any
    // change.
    JSlider opacity = new JSlider(JSlider.HORIZONTAL, 0, 255, 0);
    session.getScene().getRenderSettings().setGrayOpacity(0.0f);
    opacity.setBackground(Color.WHITE);
    opacity.setToolTipText("Slider for adjusting the opacity of the grayscale");
    opacity.addChangeListener(evt -> {
      int value = opacity.getValue();
      // Maps 0 to 255 onto 0.0 to 1.0; for example 128 gives about 0.502.
      session.getScene().getRenderSettings().setGrayOpacity(value / 255.0f);
      session.refresh();
    });
    return opacity;
  }

  private Component createFanPanel() {
    this.lowerFanSlider.setBackground(Color.WHITE);
    this.lowerFanSlider.setToolTipText("Lower fan cutoff");
    this.upperFanSlider.setBackground(Color.WHITE);
    this.upperFanSlider.setToolTipText("Upper fan cutoff");
    final FanCutoffSettings fanSettings = session.components().get(FanCutoffSettings.class);
    // Applies the initial slider values once so render settings, fan settings and session values
    // match the sliders before any change.
    applyLowerCutoff(this.lowerFanSlider.getValue(), fanSettings);
    applyUpperCutoff(this.upperFanSlider.getValue(), fanSettings);
    this.lowerFanSlider.addChangeListener(e -> applyLowerCutoff(this.lowerFanSlider.getValue(), fanSettings));
    this.upperFanSlider.addChangeListener(e -> applyUpperCutoff(this.upperFanSlider.getValue(), fanSettings));

    JPanel fanPanel = new JPanel(new BorderLayout());
    fanPanel.add(this.lowerFanSlider);
    fanPanel.add(this.upperFanSlider, BorderLayout.EAST);
    return fanPanel;
  }

  /**
   * Pushes the lower cutoff to the render and fan settings, then keeps lower <= upper. Example:
   * upper at 5 and lower moved to 8 sets upper to 8. That fires applyUpperCutoff(8), where min(8,
   * 8) leaves lower unchanged, so the two calls settle.
   */
  private void applyLowerCutoff(int value, final FanCutoffSettings fanSettings) {
    session.getScene().getRenderSettings().setLowerCutoff(value);
    fanSettings.getCutoffs().setLower(value);
    fanSettings.update();
    // Both slider values are saved to the session afterwards, including the one this call may have
    // raised.
    this.upperFanSlider.setValue(Math.max(this.upperFanSlider.getValue(), value));
    session.lowFanCutoff.set(this.lowerFanSlider.getValue());
    session.highFanCutoff.set(this.upperFanSlider.getValue());
    session.refresh();
  }

  /**
   * Mirror of applyLowerCutoff: moving upper below lower pulls lower down to it, so lower <= upper
   * holds after either slider moves.
   */
  private void applyUpperCutoff(int value, final FanCutoffSettings fanSettings) {
    session.getScene().getRenderSettings().setUpperCutoff(value);
    fanSettings.getCutoffs().setUpper(value);
    fanSettings.update();
    this.lowerFanSlider.setValue(Math.min(this.lowerFanSlider.getValue(), value));
    session.lowFanCutoff.set(this.lowerFanSlider.getValue());
    session.highFanCutoff.set(this.upperFanSlider.getValue());
    session.refresh();
  }

  private JPanel createSouthPanel() {
    JPanel statusPanel = new JPanel(new BorderLayout());
    statusPanel.add(toolbar.getComponent(), BorderLayout.WEST);
    statusPanel.add(this.statusLabel, BorderLayout.EAST);
    ((RayProbeView)session.rayProbe.getView()).setShowGrowDepth(session.showGrowDepth.get());
    // The menu is rebuilt on each popup trigger, so it reflects the current ping and school-mask
    // state.
    session.getScene().getPanel().addMouseListener(new PopupListener(e -> createContextMenu()));
    return statusPanel;
  }

  private void initState() {
    updateEditState();
    updateVisualizationState();
    updateExcludeState();
  }
  
  /**
   * Editing is possible only while the survey model has an active school.
   */
  final void updateEditState() {
    if (this.session.surveyModel.getActiveSchool() != null) {
      this.editSchoolButton.setEnabled(true);
    } else {
      this.editSchoolButton.setEnabled(false);
    }
  }

  final void updateVisualizationState() {
    // The label is only ever set here, never cleared, when pings are shown again.
    if (session.getScene().getRenderSettings().isPingHidden()) {
      this.statusLabel.setText("Ping visualization disabled");
    }
  }

  private void setOffsetText(float offset) {
    this.offsetButton.setText("O=" + offset);
  }

  /**
   * Flips the current ping between excluded and included; the button text and label change only
   * when updateExcludeState is called, which this method does not do.
   */
  final void toggleExcluded() {
    PingRef ping = session.echogramSource.getCurrentPingRef();
    if (ping == null) {
      return;
    }
    ExclusionRanges exclusions = session.exclusions;
    if (exclusions.contains(ping)) {
      exclusions.includePingAt(ping);
    } else {
      exclusions.excludePingAt(ping);
    }
  }

  /**
   * With no current ping the button and label keep their previous text.
   */
  final void updateExcludeState() {
    PingRef ping = session.echogramSource.getCurrentPingRef();
    if (ping == null) {
      return;
    }
    ExclusionRanges exclusions = session.exclusions;
    if (exclusions.contains(ping)) {
        this.excludeButton.setText("Include");
        this.excludedLabel.setText("Ping is excluded");
        this.excludedLabel.setForeground(Color.RED);
      } else {
        this.excludeButton.setText("Exclude");
        this.excludedLabel.setText("");
        this.excludedLabel.setForeground(Color.BLACK);
      }
  }

  final void resetToolbar() {
    this.toolbar.reset();
  }

  private void updateToolbarPing(@Nullable Ping ping) {
    this.toolbar.update(ping);
  }

  private void setInfoText(String text) {
    this.infoPane.setText(text);
  }

  private void setOpacityEnabled(boolean enabled) {
    this.opacitySlider.setEnabled(enabled);
  }

  private void endEditing() {
    this.toolbar.endEditing();
  }

  final void reloadToolbar() {
    this.toolbar.reload();
  }

  private void setUpperFanValue(int value) {
    this.upperFanSlider.setValue(value);
  }

  private void setLowerFanValue(int value) {
    this.lowerFanSlider.setValue(value);
  }

  public JComponent getPanel() {
    return this.mainPanel;
  }

  private JPopupMenu createContextMenu() {
    JPopupMenu menu = new JPopupMenu();
    ((JMenuItem) MenuIcons.SETTINGS.apply(menu.add("Open visualization settings..."))).addActionListener(e -> showVisualizationSettings());

    // These accelerators show the same keys that KeyShortcutHandler handles on the scene panel.
    JMenuItem resetViewpoint = (JMenuItem) MenuIcons.RESET_VIEW.apply(menu.add("Reset viewpoint"));
    resetViewpoint.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_HOME, 0));
    resetViewpoint.addActionListener(e -> resetViewpoint());
    menu.addSeparator();

    final JMenuItem growNew = (JMenuItem) MenuIcons.GROW.apply(menu.add("Grow new school"));
    growNew.setAccelerator(KeyStroke.getKeyStroke('G', 0));
    growNew.addActionListener(e -> growNewSchool());
    final BooleanSetting useSchoolMask = session.useSchoolMask;
    JMenuItem p = (JMenuItem) MenuIcons.forState(useSchoolMask.get()).apply(menu.add("Use school mask"));
    p.setAccelerator(KeyStroke.getKeyStroke('S', 0));
    p.addActionListener(e -> useSchoolMask.toggle());
    menu.addSeparator();
    menu.add(SchoolActions.deleteAction(session.echogramPanel.getSelection().schools)).setAccelerator(KeyStroke.getKeyStroke(127, 0));
    menu.addSeparator();
    // Mark pings from data as excluded and add all to session exclude ranges
    menu.add("Exclude bad pings from processed data").addActionListener(e -> markExcludedPings());
    menu.add("Include all excluded pings in current echogram ping range").addActionListener(e -> includeExcludedInRange());
    menu.addSeparator();
    // Adds ping items for the current ping, which can be null, using the project context's
    // settings.
    PingMenu.addItems(menu, session.echogramSource.getCurrentPing(), session.application().getModules().get(PromusModule.class).getProjectContext().getSettings());
    return menu;
  }

  final void resetViewpoint() {
      // In fix mode the view is first realigned to the current ping and focused on it; the scene
      // view is reset in every case.
      if (session.isFixMode()) {
        Ping ping = session.echogramSource.getCurrentPing();
        if (ping != null) {
          selectPing(ping);
          session.focusPing(ping);
        }
      }
        session.getScene().resetView();
  }
  
  private void showVisualizationSettings() {
    JPanel panel = new JPanel();
    panel.setLayout(new BoxLayout(panel, BoxLayout.PAGE_AXIS));
    // Each group of settings that produced at least one checkbox is followed by a separator;
    // groups with no boolean settings add nothing.
    boolean first = addSettingCheckboxes(panel, new SettingsCollector(this));
    if (first) {
      panel.add(new JSeparator());
    }
    SchoolAspects aspects = this.session.surveyModel.getAspects();
    for (SampleAspect group : aspects.getSampleAspects()) {
      first = addSettingCheckboxes(panel, new SettingsCollector(group));
      if (first) {
        panel.add(new JSeparator());
      }
    }
    for (PingAspect group : aspects.getPingAspects()) {
      first = addSettingCheckboxes(panel, new SettingsCollector(group));
      if (first) {
        panel.add(new JSeparator());
      }
    }

    JDialog dia = new JDialog(WindowUtil.windowOf(this.getPanel()),
              "Visualization settings",
              Dialog.ModalityType.DOCUMENT_MODAL);
    // The dialog is document-modal, so setVisible blocks until it is closed. Checkbox changes
    // apply at once through their listeners, not when the dialog closes.
    dia.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
    dia.add(panel);
    dia.pack();
    dia.setLocationRelativeTo(this.getPanel());
    dia.setVisible(true);
  }

  private static boolean addSettingCheckboxes(final JComponent comp, SettingsCollector collector) {
    // Returns true when at least one BooleanSetting produced a checkbox; other setting types are
    // skipped.
    boolean first = false;
    for (Setting s : collector.getSettings()) {
      if (s instanceof BooleanSetting) {
        final BooleanSetting set = (BooleanSetting) s;
        final JCheckBox cbox = new JCheckBox(set.getLabel(), set.get());
        cbox.addActionListener(e -> set.set(cbox.isSelected()));
        comp.add(cbox);
        first = true;
      }
    }
    return first;
  }

  final void growNewSchool() {
    // Delegates to the grow controller with this panel as parent and false as the flag.
    GrowController controller = session.components().get(GrowController.class);
    controller.growNew(getPanel(), false);
  }

  private void markExcludedPings() {
    // Reads the ExcludedMarker metadata of every ping in the data set in parallel, resolves each
    // marked raw ping and adds it to the session exclusions.
    List<PingRef> pings = session.dataRanges.getDataSet().allPings();

    AtomicInteger counter = new AtomicInteger();
    ProgressMonitor monitor = new ProgressMonitor("Reading excluded pings from processed data", pings.size()).start();
    ProgressTask progressTask = new ProgressTask(getPanel(), monitor.getHandle());
    progressTask.run(task -> {
      ExclusionRanges exclusions = session.exclusions;
      // After cancellation the remaining pings are still visited but skip their work.
      pings.parallelStream().forEach(ping -> {
        if (task.isCancelled()) {
          return;
        }

          // A ping can carry several markers, each naming several pings. The counter counts every
          // resolved reference, so a ping marked twice counts twice.
          ping.getMetadata()
                  .findAll(ExcludedMarker.class)
                  .flatMap(mark -> mark.getPings().stream())
                  .map(raw -> ping.resolve(PingLookup.keyOf(raw), PingLookup.DEFAULT_MODE))
                  .forEach(ref -> {
                    exclusions.excludePingAt(ref);
                    counter.incrementAndGet();
                  });
          // One step per ping, which matches the monitor's total of pings.size().
          monitor.step("");
      });
    });
    JOptionPane.showMessageDialog(getPanel(), "Marked " + counter.get() + " pings as excluded");
  }

  private void includeExcludedInRange() {
    // The echogram's ping range is mapped through the data ranges' mapper, and every exclusion
    // inside the mapped range is removed.
    final PingRange pingsOfInterest = session.application().getEchogram().getPingRange();
    final PingRange geographicRange = session.dataRanges.getRangeMapper().map(pingsOfInterest);
    session.exclusions.removePingRange(geographicRange);
  }
  
  
}
