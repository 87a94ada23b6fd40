/*
 * Holds every user setting for both sensor families and builds the Swing page that edits them.
 * Directory, gear, sensor type, sensor ID and nominal opening parameters are public final fields.
 * MarportLoader and ScanmarLoader pass them by k() and read presence through l(), and the parsers
 * read their values through l(). getParameters lists all fourteen and a() returns the two
 * directories. n() lays out one section per family and disables the sensor editors when d().b(n.b)
 * is false.
 */
package no.privenix.trawl.settings;

import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.util.List;
import java.util.Optional;
import java.util.stream.Stream;

import javax.swing.Box;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JSeparator;

import no.torteno.lsss.a.b.b.b.I;
import no.torteno.lsss.a.b.b.e;
import no.torteno.lsss.a.b.n;
import no.torteno.tools.m.B;
import no.torteno.tools.m.C;
import no.torteno.tools.m.F;
import no.torteno.tools.m.G;
import no.torteno.tools.m.U;
import no.torteno.tools.m.X;
import no.torteno.tools.m.a.a.f;
import no.torteno.tools.m.a.j;
import no.torteno.tools.s.A;
import no.torteno.tools.s.q;
import no.privenix.trawl.TrawlPlugin;

public final class TrawlSettings extends I {

  /**
   * Choices for the three scanmar type parameters. ScanmarParser compares the chosen string for
   * exact equality with field 3 of each SM2 line, so the spelling must match the file.
   */
  private static final List<String> depthSensorTypes = List.of("DP", "DIDP", "DPTM", "TLDP",
      "DVTLAM", "DVTLAS", "CVTLAM", "CVTLAS", "VTLX");

  /**
   * Choices for the opening sensor type; "TEY" is the default set below.
   */
  private static final List<String> openingSensorTypes = List.of("TEY", "TS");

  public final e marportDirectory;
  /**
   * MarportParser compares this enum constant's name() with field 1 of each MSD line, so renaming
   * a TrawlGear constant changes which lines are kept.
   */
  public final C<TrawlGear> marportGearType;
  /**
   * Sensor IDs start empty. An empty ID counts 0 in the loaders' two-of-three check and becomes
   * null in the parser, which then matches no line for that sensor.
   */
  public final G marportUpperSensorId;
  public final G marportLowerSensorId;
  public final G marportOpeningSensorId;
  /**
   * Empty by default. When set, SampleBuilder uses it ahead of a measured opening whenever only
   * one depth is known.
   */
  public final F marportNominalOpening;

  public final e scanmarDirectory;

  public final C<String> scanmarUpperSensorType;
  public final G scanmarUpperSensorId;
  public final C<String> scanmarLowerSensorType;
  public final G scanmarLowerSensorId;
  public final C<String> scanmarOpeningSensorType;
  public final G scanmarOpeningSensorId;
  public final F scanmarNominalOpening;

  public TrawlSettings(TrawlPlugin plugin) {
    super(plugin,
        new B("TrawlDataConf", "Trawl data files"),
        "Configuration of Trawl data");

    // Uses the same descriptor instance that TrawlPlugin.d() returns.
    marportDirectory = new e(
        "Select base directory for Marport files", TrawlPlugin.marportDescriptor, c());
    // Default is TrawlGear.T, and every constant of the enum is offered.
    marportGearType = new C<>(new B("MarportGear", "Marport Gear"), TrawlGear.T,
        TrawlGear.values(),
        "Marport gear type and position");
    marportUpperSensorId = new G(new B("MarportUpperSensorId",
        "Upper sensor ID for marport"), Optional.empty(), U.a,
        "Sensor ID for upper depth sensor");
    marportLowerSensorId = new G(new B("MarportLowerSensorId",
        "Lower sensor ID for marport"), Optional.empty(), U.a,
        "Sensor ID for upper depth sensor");
    marportOpeningSensorId = new G(new B("MarportOpeningSensorId",
        "Opening sensor ID for marport"), Optional.empty(), U.a,
        "Sensor ID for upper depth sensor");
    marportNominalOpening = new F(new B("MarportNominalOpening",
        "Nominal trawl opening for marport"), Optional.empty(), U.o, 
        X.b(0.0f), "Nominal trawl opening for scanmar");

    scanmarDirectory = new e(
        "Select base directory for Scanmar files", TrawlPlugin.scanmarDescriptor, c());
    // Both depth type parameters default to "DP" from depthSensorTypes.
    scanmarUpperSensorType = new C<>(
        new B("ScanmarUpperSensorType", "Upper sensor type for scanmar"), "DP",
        depthSensorTypes,
        "Upper sensor type for scanmar");
    scanmarUpperSensorId = new G(new B("ScanmarUpperSensorId",
        "Upper sensor ID for scanmar"), Optional.empty(), U.a,
        "Sensor ID for upper depth sensor");
    scanmarLowerSensorType = new C<>(
        new B("ScanmarLowerSensorType", "Lower sensor type for scanmar"), "DP",
        depthSensorTypes,
        "Lower sensor type for scanmar");
    scanmarLowerSensorId = new G(new B("ScanmarLowerSensorId",
        "Lower sensor ID for scanmar"), Optional.empty(), U.a,
        "Sensor ID for lower depth sensor");
    scanmarOpeningSensorType = new C<>(
        new B("ScanmarOpeningSensorType", "Trawl opening sensor type for scanmar"),
        "TEY", openingSensorTypes,
        "Trawl opening sensor for scanmar");
    scanmarOpeningSensorId = new G(new B("ScanmarOpeningSensorId",
        "Opening sensor ID for scanmar"), Optional.empty(), U.a,
        "Sensor ID for trawl opening sensor");
    scanmarNominalOpening = new F(new B("ScanmarNominalOpening",
        "Nominal trawl opening for scanmar"), Optional.empty(), U.o, 
        X.b(0.0f), "Nominal trawl opening for scanmar");    
  }

  /**
   * n() hands this list to j before asking it for single editors. A new parameter belongs here
   * and, if a loader reads it, in that loader's k() list next to reload.
   */
  @Override
  public List<? extends no.torteno.tools.m.a_2<?>> getParameters() {
    return List.of(
        marportDirectory,
        marportGearType,
        marportUpperSensorId,
        marportLowerSensorId,
        marportOpeningSensorId,
        marportNominalOpening,
        scanmarDirectory,
        scanmarUpperSensorType,
        scanmarUpperSensorId,
        scanmarLowerSensorType,
        scanmarLowerSensorId,
        scanmarOpeningSensorType,
        scanmarOpeningSensorId,
        scanmarNominalOpening);
  }

  /**
   * Only the two directory parameters; n() also builds each directory editor from a one-item list
   * through a(...).
   */
  @Override
  public List<e> a() {
    return List.of(marportDirectory, scanmarDirectory);
  }

  @Override
  public JComponent n() {
    var content = new q().f();

    var binder = new f();
    binder.a(this::a);
    // Every editor below comes from this one j, built over content.b(), the binder and the full
    // parameter list.
    var editors = new j(content.b(), binder, this.getParameters());

    var marportPanel = new q();
    marportPanel.a();
    // Insets of 1 pixel top and bottom and 3 left and right, plus west anchoring, are set on c()
    // before any a(...) call on the panel.
    marportPanel.c().insets = new Insets(1, 3, 1, 3);
    marportPanel.c().anchor = GridBagConstraints.WEST;
    // Each call passes a label, a 10-pixel strut, the editor and a trailing glue, or a "[m]" unit
    // label in the nominal opening row.
    marportPanel.a(
        new JLabel("Gear"), Box.createHorizontalStrut(10),
        editors.a(marportGearType), Box.createGlue());
    marportPanel.a(
        new JLabel("Headrope depth sensor ID"), Box.createHorizontalStrut(10),
        editors.a((no.torteno.tools.m.a_2<?>) marportUpperSensorId), Box.createGlue());
    marportPanel.a(
        new JLabel("Footrope depth sensor ID"), Box.createHorizontalStrut(10),
        editors.a((no.torteno.tools.m.a_2<?>) marportLowerSensorId), Box.createGlue());
    marportPanel.a(
        new JLabel("Trawl opening sensor ID"), Box.createHorizontalStrut(10),
        editors.a((no.torteno.tools.m.a_2<?>) marportOpeningSensorId), Box.createGlue());
    marportPanel.a(
        new JLabel("Nominal trawl opening"), Box.createHorizontalStrut(10),
        editors.a((no.torteno.tools.m.a_2<?>) marportNominalOpening), new JLabel("[m]"));

    // Section order: an HTML heading, the directory editor from a(...).c(), a 10-pixel gap, then
    // the sensor grid between content.e() and content.a().
    content.a(new JLabel("<html><h2>Marport</h2>"));
    content.a(a(List.of(marportDirectory)).c());
    content.a(Box.createVerticalStrut(10));
    content.e();
    content.a(marportPanel.b());
    content.a();

    // A 20-pixel gap and a separator split the two sections.
    content.a(Box.createVerticalStrut(20));
    content.a(new JSeparator());

    var scanmarPanel = new q();
    scanmarPanel.a();
    scanmarPanel.c().insets = new Insets(1, 3, 1, 3);
    scanmarPanel.c().anchor = GridBagConstraints.WEST;
    // Each scanmar sensor row has eight entries: label, strut, "Type:", type editor, strut, "ID:",
    // ID editor and glue.
    scanmarPanel.a(
        new JLabel("Upper depth sensor"),
        Box.createHorizontalStrut(10),
        new JLabel("Type:"),
        editors.a(scanmarUpperSensorType),
        Box.createHorizontalStrut(10),
        new JLabel("ID:"),
        editors.a((no.torteno.tools.m.a_2<?>) scanmarUpperSensorId),
        Box.createGlue());
    scanmarPanel.a(
        new JLabel("Lower depth sensor"),
        Box.createHorizontalStrut(10),
        new JLabel("Type:"),
        editors.a(scanmarLowerSensorType),
        Box.createHorizontalStrut(10),
        new JLabel("ID:"),
        editors.a((no.torteno.tools.m.a_2<?>) scanmarLowerSensorId),
        Box.createGlue());
    scanmarPanel.a(
        new JLabel("Opening sensor"),
        Box.createHorizontalStrut(10),
        new JLabel("Type:"),        
        editors.a(scanmarOpeningSensorType),
        Box.createHorizontalStrut(10),
        new JLabel("ID:"),
        editors.a((no.torteno.tools.m.a_2<?>) scanmarOpeningSensorId),
        Box.createGlue());
    // Also eight entries, padded with glue and a 25-pixel vertical strut, so the nominal opening
    // editor is the seventh entry, like the ID editors above.
    scanmarPanel.a(
        new JLabel("Nominal trawl opening"), 
        Box.createHorizontalStrut(10),
        Box.createGlue(),
        Box.createVerticalStrut(25),
        Box.createGlue(),
        Box.createGlue(),        
        editors.a((no.torteno.tools.m.a_2<?>) scanmarNominalOpening), new JLabel("[m]"));
    
    content.a(new JLabel("<html><h2>Scanmar</h2>"));
    content.a(a(List.of(scanmarDirectory)).c());
    content.a(Box.createVerticalStrut(10));
    content.e();
    content.a(scanmarPanel.b());
    content.a();

    // When d().b(n.b) is false, every component that A.k yields from both sensor panels is
    // disabled. The directory editors are added straight to content, not to these panels, so they
    // keep their state.
    if (!d().b(n.b)) {
      Stream.of(marportPanel.b(), scanmarPanel.b()).flatMap(A::k)
          .forEach(c -> c.setEnabled(false));
    }

    // The finished page is passed through A.e before it is returned.
    return A.e(content.b());
  }
}
