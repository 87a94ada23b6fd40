package no.privenix.trawl.settings;

import com.google.common.collect.ImmutableList;

import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.stream.Stream;

import javax.swing.Box;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JSeparator;

import no.torteno.lsss.app.core.UserRight;
import no.torteno.lsss.app.core.gui.DirectorySetting;
import no.torteno.lsss.app.core.gui.settings.SettingsPanel;
import no.torteno.tools.config.Bounds;
import no.torteno.tools.config.ChoiceSetting;
import no.torteno.tools.config.FloatSetting;
import no.torteno.tools.config.IntegerSetting;
import no.torteno.tools.config.PropertyKey;
import no.torteno.tools.config.SettingsSource;
import no.torteno.tools.config.Unit;
import no.torteno.tools.config.form.Form;
import no.torteno.tools.config.form.fields.FieldFactory;
import no.torteno.tools.config.form.fields.FieldStyle;
import no.torteno.tools.swing.PanelBuilder;
import no.torteno.tools.swing.SwingUtil;
import no.privenix.trawl.TrawlPlugin;

/**
 * Settings panel for both trawl data sources. The file readers copy these values when created, and
 * changes to most of them make the loaders reread every file.
 */
public class TrawlSettings extends SettingsPanel {
  /**
   * Allowed upper and lower sensor types; the chosen value must equal column 3 of an SM2 line for
   * a depth to be read.
   */
  private static final List<String> depthSensorTypes =
      Arrays.asList("DP", "DIDP", "DPTM", "TLDP", "DVTLAM", "DVTLAS", "CVTLAM", "CVTLAS", "VTLX");
  /**
   * Allowed opening sensor types, matched against column 3 of SM2 opening records.
   */
  private static final List<String> openingSensorTypes = Arrays.asList("TEY", "TS");

  public final DirectorySetting marportDirectory = new DirectorySetting(
          "Select base directory for Marport files", TrawlPlugin.marportDescriptor, getStore());
  /**
   * Only MSD lines whose gear column equals the chosen constant's name are read.
   */
  public final ChoiceSetting<GearType> marportGearType = new ChoiceSetting<>(new PropertyKey("MarportGear", "Marport Gear"),
      GearType.T, "Marport gear type and position", GearType.values());
  /**
   * Sensor IDs are empty by default, and an empty ID means that sensor is never read. Loading
   * starts only when at least two of upper ID, lower ID, and opening ID or nominal opening are
   * set.
   */
  public final IntegerSetting marportUpperSensorId = new IntegerSetting(
          new PropertyKey("MarportUpperSensorId", "Upper sensor ID for marport"), Optional.empty(),
      Unit.NONE, "Sensor ID for upper depth sensor");
  public final IntegerSetting marportLowerSensorId = new IntegerSetting(
          new PropertyKey("MarportLowerSensorId", "Lower sensor ID for marport"),
      Optional.empty(), Unit.NONE, "Sensor ID for upper depth sensor");
  public final IntegerSetting marportOpeningSensorId = new IntegerSetting(
          new PropertyKey("MarportOpeningSensorId", "Opening sensor ID for marport"), Optional.empty(),
      Unit.NONE, "Sensor ID for upper depth sensor");
  /**
   * Must not be negative. When set, it is used before a measured opening to derive a missing rope
   * depth, and on its own it fills the opening slot in the loading check.
   */
  public final FloatSetting marportNominalOpening =
      new FloatSetting(new PropertyKey("MarportNominalOpening",
              "Nominal trawl opening for marport"), Optional.empty(),
          Unit.METERS, "Nominal trawl opening for scanmar",
          Bounds.min(0f));

  public final DirectorySetting scanmarDirectory =
      new DirectorySetting("Select base directory for Scanmar files", TrawlPlugin.scanmarDescriptor,
          getStore());
  public final ChoiceSetting<String> scanmarUpperSensorType = new ChoiceSetting<>(
      new PropertyKey("ScanmarUpperSensorType",
          "Upper sensor type for scanmar"), "DP", "Upper sensor type for " + "scanmar",
      depthSensorTypes);
  public final IntegerSetting scanmarUpperSensorId =
      new IntegerSetting(new PropertyKey("ScanmarUpperSensorId",
          "Upper sensor ID for scanmar"), Optional.empty(), Unit.NONE, "Sensor ID for upper depth " +
          "sensor");
  public final ChoiceSetting<String> scanmarLowerSensorType = new ChoiceSetting<>(
      new PropertyKey("ScanmarLowerSensorType",
          "Lower sensor type for scanmar"), "DP", "Lower sensor type for " + "scanmar",
      depthSensorTypes);
  public final IntegerSetting scanmarLowerSensorId =
      new IntegerSetting(new PropertyKey("ScanmarLowerSensorId",
          "Lower sensor ID for scanmar"), Optional.empty(), Unit.NONE, "Sensor ID for lower depth " +
          "sensor");
  public final ChoiceSetting<String> scanmarOpeningSensorType = new ChoiceSetting<>(
      new PropertyKey("ScanmarOpeningSensorType",
          "Trawl opening sensor type for " + "scanmar"), "TEY",
      "Trawl opening sensor for " + "scanmar", openingSensorTypes);
  public final IntegerSetting scanmarOpeningSensorId = new IntegerSetting(
          new PropertyKey("ScanmarOpeningSensorId", "Opening sensor ID for scanmar"), Optional.empty(),
      Unit.NONE, "Sensor ID for trawl opening sensor");
  public final FloatSetting scanmarNominalOpening =
      new FloatSetting(new PropertyKey("ScanmarNominalOpening",
              "Nominal trawl opening for scanmar"), Optional.empty(),
          Unit.METERS, "Nominal trawl opening for scanmar",
          Bounds.min(0f));


  public TrawlSettings(TrawlPlugin module) {
    super(module, new PropertyKey("TrawlDataConf", "Trawl data files"));
  }

  @Override
  public List<DirectorySetting> getDirectories() {
    return ImmutableList.of(marportDirectory, scanmarDirectory);
  }

  @Override
  public JComponent createPanel() {
    PanelBuilder mainBuilder = new PanelBuilder();
    mainBuilder.setResizable(false);
    FieldFactory fieldFactory = new FieldFactory(new FieldStyle());
    // Directory fields draw on the same settings that getDirectories returns.
    fieldFactory.setDirectories(this::getDirectories);

    Form form = new Form(mainBuilder.getPanel(), fieldFactory,
        new SettingsSource(this).create());

    PanelBuilder marportBuilder = new PanelBuilder();
    marportBuilder.nextRow();
    marportBuilder.getConstraints().insets = new Insets(1, 3, 1, 3);
    marportBuilder.getConstraints().anchor = GridBagConstraints.WEST;
    marportBuilder.addRow(new JLabel("Gear"), Box.createHorizontalStrut(10),
        form.createField(marportGearType),
        Box.createGlue());
    marportBuilder.addRow(new JLabel("Headrope depth sensor ID"),
        Box.createHorizontalStrut(10), form.createField(marportUpperSensorId), Box.createGlue());
    marportBuilder.addRow(new JLabel("Footrope depth sensor ID"),
        Box.createHorizontalStrut(10), form.createField(marportLowerSensorId), Box.createGlue());
    marportBuilder.addRow(new JLabel("Trawl opening sensor ID"),
        Box.createHorizontalStrut(10), form.createField(marportOpeningSensorId), Box.createGlue());
    marportBuilder.addRow(new JLabel("Nominal trawl opening"),
        Box.createHorizontalStrut(10), form.createField(marportNominalOpening),
        new JLabel("[m]"));

    // The <html> prefix makes JLabel render the text as an HTML heading.
    mainBuilder.add(new JLabel("<html><h2>Marport</h2>"));
    mainBuilder.add(createSettingsForm(marportDirectory).getComponent());
    mainBuilder.add(Box.createVerticalStrut(10));
    mainBuilder.indent();
    mainBuilder.add(marportBuilder.getPanel());
    mainBuilder.nextRow();

    mainBuilder.add(Box.createVerticalStrut(20));
    mainBuilder.add(new JSeparator());

    PanelBuilder scanmarBuilder = new PanelBuilder();
    scanmarBuilder.nextRow();
    scanmarBuilder.getConstraints().insets = new Insets(1, 3, 1, 3);
    scanmarBuilder.getConstraints().anchor = GridBagConstraints.WEST;
    scanmarBuilder.addRow(new JLabel("Upper depth sensor"),
        Box.createHorizontalStrut(10), new JLabel("Type:"),
        form.createField(scanmarUpperSensorType), Box.createHorizontalStrut(10),
        new JLabel("ID:"), form.createField(scanmarUpperSensorId), Box.createGlue());
    scanmarBuilder.addRow(new JLabel("Lower depth sensor"),
        Box.createHorizontalStrut(10), new JLabel("Type:"),
        form.createField(scanmarLowerSensorType), Box.createHorizontalStrut(10),
        new JLabel("ID:"), form.createField(scanmarLowerSensorId), Box.createGlue());
    scanmarBuilder.addRow(new JLabel("Opening sensor"),
        Box.createHorizontalStrut(10), new JLabel("Type:"),
        form.createField(scanmarOpeningSensorType), Box.createHorizontalStrut(10),
        new JLabel("ID:"), form.createField(scanmarOpeningSensorId), Box.createGlue());
    // Fillers keep eight cells per row as in the sensor rows above, so the opening field lands in
    // the ID column. The vertical strut gives the row a 25-pixel minimum height.
    scanmarBuilder.addRow(new JLabel("Nominal trawl opening"),
        Box.createHorizontalStrut(10), Box.createGlue(), Box.createVerticalStrut(25),
        Box.createGlue(), Box.createGlue(), form.createField(scanmarNominalOpening),
        new JLabel("[m]"));

    mainBuilder.add(new JLabel("<html><h2>Scanmar</h2>"));
    mainBuilder.add(createSettingsForm(scanmarDirectory).getComponent());
    mainBuilder.add(Box.createVerticalStrut(10));
    mainBuilder.indent();
    mainBuilder.add(scanmarBuilder.getPanel());
    mainBuilder.nextRow();

    // Without EDIT_SETTINGS every component inside the two sensor panels is disabled. The
    // directory forms are added outside those panels and are not touched here.
    if (!getUserRights().has(UserRight.EDIT_SETTINGS)) {
      Stream.of(marportBuilder.getPanel(), scanmarBuilder.getPanel())
          .flatMap(SwingUtil::descendants)
          .forEach(component -> component.setEnabled(false));
    }
    return wrap(mainBuilder.getPanel());
  }
}
