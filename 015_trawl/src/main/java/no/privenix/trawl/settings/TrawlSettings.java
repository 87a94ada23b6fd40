/*
 * Holds the trawl plugin's editable parameters for Marport and Scanmar sources and builds the
 * settings panel that edits them. The public parameter fields are read by the file readers when
 * they are created, and by the data loaders, which also listen to them to trigger reloads.
 * createPanel lays the fields out in two groups, one per source, each under its directory
 * selector, and disables the sensor fields for users without the right to edit settings.
 */
package no.privenix.trawl.settings;

import com.google.common.collect.ImmutableList;

import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.stream.Stream;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JSeparator;

import no.torteno.lsss.app.core.UserRight;
import no.torteno.lsss.app.core.gui.DirectorySetting;
import no.torteno.lsss.app.core.gui.settings.SettingsPanel;
import no.torteno.tools.config.form.Form;
import no.torteno.tools.config.form.fields.FieldFactory;
import no.torteno.tools.config.form.fields.FieldStyle;
import no.torteno.tools.param.ChoiceParameter;
import no.torteno.tools.param.FloatParameter;
import no.torteno.tools.param.IntParameter;
import no.torteno.tools.param.ParameterName;
import no.torteno.tools.param.ParameterSet;
import no.torteno.tools.param.Unit;
import no.torteno.tools.param.Validators;
import no.torteno.tools.ui.Dialogs;
import no.torteno.tools.ui.GridBagHelper;
import no.privenix.trawl.TrawlPlugin;

public class TrawlSettings extends SettingsPanel {
  /**
   * Choices offered for the Scanmar upper and lower sensor types; the chosen text must equal the
   * type column of SM2 records for a depth to match.
   */
  private static final List<String> depthSensorTypes =
      Arrays.asList("DP", "DIDP", "DPTM", "TLDP", "DVTLAM", "DVTLAS", "CVTLAM", "CVTLAS", "VTLX");
  /**
   * Choices for the Scanmar opening sensor type, matched the same way against opening records.
   */
  private static final List<String> openingSensorTypes = Arrays.asList("TEY", "TS");

  /**
   * Built on the plugin's descriptor and this panel's store; listed by getDirectories.
   */
  public final DirectorySetting marportDirectory = new DirectorySetting(
          "Select base directory for Marport files", TrawlPlugin.marportDescriptor, getStore());
  /**
   * Defaults to a single trawl; the enum constant name is what the Marport reader compares with
   * the gear column.
   */
  public final ChoiceParameter<GearType> marportGearType = new ChoiceParameter<>(new ParameterName("MarportGear", "Marport Gear"),
      GearType.T, "Marport gear type and position", GearType.values());
  /**
   * No ID by default; an empty value disables that sensor in the reader and does not count toward
   * the two values the loader needs before reading files.
   */
  public final IntParameter marportUpperSensorId = new IntParameter(
          new ParameterName("MarportUpperSensorId", "Upper sensor ID for marport"), Optional.empty(),
      Unit.NONE, "Sensor ID for upper depth sensor");
  public final IntParameter marportLowerSensorId = new IntParameter(
          new ParameterName("MarportLowerSensorId", "Lower sensor ID for marport"),
      Optional.empty(), Unit.NONE, "Sensor ID for upper depth sensor");
  public final IntParameter marportOpeningSensorId = new IntParameter(
          new ParameterName("MarportOpeningSensorId", "Opening sensor ID for marport"), Optional.empty(),
      Unit.NONE, "Sensor ID for upper depth sensor");
  /**
   * Optional, and at least zero when set; SampleBuilder prefers it over a measured opening when
   * deriving a missing depth, so headrope 50 and nominal 20 give footrope 70.
   */
  public final FloatParameter marportNominalOpening =
      new FloatParameter(new ParameterName("MarportNominalOpening",
              "Nominal trawl opening for marport"), Optional.empty(),
          Unit.METRES, "Nominal trawl opening for scanmar",
          Validators.atLeast(0f));

  public final DirectorySetting scanmarDirectory =
      new DirectorySetting("Select base directory for Scanmar files", TrawlPlugin.scanmarDescriptor,
          getStore());
  /**
   * Defaults to DP, the first depth type.
   */
  public final ChoiceParameter<String> scanmarUpperSensorType = new ChoiceParameter<>(
      new ParameterName("ScanmarUpperSensorType",
          "Upper sensor type for scanmar"), "DP", "Upper sensor type for " + "scanmar",
      depthSensorTypes);
  public final IntParameter scanmarUpperSensorId =
      new IntParameter(new ParameterName("ScanmarUpperSensorId",
          "Upper sensor ID for scanmar"), Optional.empty(), Unit.NONE, "Sensor ID for upper depth " +
          "sensor");
  public final ChoiceParameter<String> scanmarLowerSensorType = new ChoiceParameter<>(
      new ParameterName("ScanmarLowerSensorType",
          "Lower sensor type for scanmar"), "DP", "Lower sensor type for " + "scanmar",
      depthSensorTypes);
  public final IntParameter scanmarLowerSensorId =
      new IntParameter(new ParameterName("ScanmarLowerSensorId",
          "Lower sensor ID for scanmar"), Optional.empty(), Unit.NONE, "Sensor ID for lower depth " +
          "sensor");
  public final ChoiceParameter<String> scanmarOpeningSensorType = new ChoiceParameter<>(
      new ParameterName("ScanmarOpeningSensorType",
          "Trawl opening sensor type for " + "scanmar"), "TEY",
      "Trawl opening sensor for " + "scanmar", openingSensorTypes);
  public final IntParameter scanmarOpeningSensorId = new IntParameter(
          new ParameterName("ScanmarOpeningSensorId", "Opening sensor ID for scanmar"), Optional.empty(),
      Unit.NONE, "Sensor ID for trawl opening sensor");
  /**
   * Counts toward the loader's sensor total together with the opening ID, as one value.
   */
  public final FloatParameter scanmarNominalOpening =
      new FloatParameter(new ParameterName("ScanmarNominalOpening",
              "Nominal trawl opening for scanmar"), Optional.empty(),
          Unit.METRES, "Nominal trawl opening for scanmar",
          Validators.atLeast(0f));


  public TrawlSettings(TrawlPlugin module) {
    super(module, new ParameterName("TrawlDataConf", "Trawl data files"));
  }

  @Override
  public List<DirectorySetting> getDirectories() {
    // Both directories, also handed to the field factory in createPanel.
    return ImmutableList.of(marportDirectory, scanmarDirectory);
  }

  @Override
  public JComponent createPanel() {
    GridBagHelper mainBuilder = new GridBagHelper();
    mainBuilder.addRow(false);
    FieldFactory fieldFactory = new FieldFactory(new FieldStyle());
    // The field factory gets the directory list lazily, through a method reference.
    fieldFactory.setDirectories(this::getDirectories);

    // The form is built over the parameter set of this object, grouped by name; each createField
    // call below makes the editor for one of those parameters.
    Form form = new Form(mainBuilder.getPanel(), fieldFactory,
        new ParameterSet(this).childrenByName());

    GridBagHelper marportBuilder = new GridBagHelper();
    // Small insets and left anchoring for every cell of the Marport grid; each row is label,
    // spacer, field and trailing glue or unit.
    marportBuilder.getConstraints().insets = new Insets(1, 3, 1, 3);
    marportBuilder.getConstraints().anchor = GridBagConstraints.WEST;
    marportBuilder.addAll(new JLabel("Gear"), Box.createHorizontalStrut(10),
        form.createField(marportGearType),
        Box.createGlue());
    marportBuilder.addAll(new JLabel("Headrope depth sensor ID"),
        Box.createHorizontalStrut(10), form.createField(marportUpperSensorId), Box.createGlue());
    marportBuilder.addAll(new JLabel("Footrope depth sensor ID"),
        Box.createHorizontalStrut(10), form.createField(marportLowerSensorId), Box.createGlue());
    marportBuilder.addAll(new JLabel("Trawl opening sensor ID"),
        Box.createHorizontalStrut(10), form.createField(marportOpeningSensorId), Box.createGlue());
    marportBuilder.addAll(new JLabel("Nominal trawl opening"),
        Box.createHorizontalStrut(10), form.createField(marportNominalOpening),
        new JLabel("[m]"));

    // Each source group is a heading, the directory form made by createSettingsForm, a spacer and
    // the indented sensor grid.
    mainBuilder.add(new JLabel("<html><h2>Marport</h2>"));
    mainBuilder.add(createSettingsForm(marportDirectory).getComponent());
    mainBuilder.add(Box.createVerticalStrut(10));
    // Indents the sensor grid by 20 pixels under its heading.
    marportBuilder.getPanel().setBorder(BorderFactory.createEmptyBorder(0, 20, 0, 0));
    mainBuilder.add(marportBuilder.getPanel());

    mainBuilder.add(Box.createVerticalStrut(20));
    mainBuilder.add(new JSeparator());

    GridBagHelper scanmarBuilder = new GridBagHelper();
    scanmarBuilder.getConstraints().insets = new Insets(1, 3, 1, 3);
    scanmarBuilder.getConstraints().anchor = GridBagConstraints.WEST;
    scanmarBuilder.addAll(new JLabel("Upper depth sensor"),
        Box.createHorizontalStrut(10), new JLabel("Type:"),
        form.createField(scanmarUpperSensorType), Box.createHorizontalStrut(10),
        new JLabel("ID:"), form.createField(scanmarUpperSensorId), Box.createGlue());
    scanmarBuilder.addAll(new JLabel("Lower depth sensor"),
        Box.createHorizontalStrut(10), new JLabel("Type:"),
        form.createField(scanmarLowerSensorType), Box.createHorizontalStrut(10),
        new JLabel("ID:"), form.createField(scanmarLowerSensorId), Box.createGlue());
    scanmarBuilder.addAll(new JLabel("Opening sensor"),
        Box.createHorizontalStrut(10), new JLabel("Type:"),
        form.createField(scanmarOpeningSensorType), Box.createHorizontalStrut(10),
        new JLabel("ID:"), form.createField(scanmarOpeningSensorId), Box.createGlue());
    // Padding cells make this row eight wide like the rows above, so the opening field lands in
    // the seventh cell under the ID fields, and the 25 pixel strut gives the row a height of at
    // least 25 pixels.
    scanmarBuilder.addAll(new JLabel("Nominal trawl opening"),
        Box.createHorizontalStrut(10), Box.createGlue(), Box.createVerticalStrut(25),
        Box.createGlue(), Box.createGlue(), form.createField(scanmarNominalOpening),
        new JLabel("[m]"));

    mainBuilder.add(new JLabel("<html><h2>Scanmar</h2>"));
    mainBuilder.add(createSettingsForm(scanmarDirectory).getComponent());
    mainBuilder.add(Box.createVerticalStrut(10));
    scanmarBuilder.getPanel().setBorder(BorderFactory.createEmptyBorder(0, 20, 0, 0));
    mainBuilder.add(scanmarBuilder.getPanel());

    // Without EDIT_SETTINGS every component inside the two sensor grids is disabled; the directory
    // forms from createSettingsForm are not part of this stream.
    if (!getUserRights().has(UserRight.EDIT_SETTINGS)) {
      Stream.of(marportBuilder.getPanel(), scanmarBuilder.getPanel())
          .flatMap(Dialogs::descendants)
          .forEach(component -> component.setEnabled(false));
    }
    // The finished panel is returned through the base class's wrap.
    return wrap(mainBuilder.getPanel());
  }
}
