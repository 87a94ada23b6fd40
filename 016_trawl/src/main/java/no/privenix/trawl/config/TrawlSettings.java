/*
 * Holds the user-editable trawl configuration for the two sensor makes: a base directory, sensor
 * IDs and a nominal opening for each, plus a gear choice for Marport and sensor types for Scanmar.
 * MarportLoader and ScanmarLoader watch these fields and reload when they change, and the file
 * parsers copy their current values when they are constructed. n() builds a Swing panel with one
 * section per make. Each section has a directory chooser above a grid of labelled editors bound to
 * these fields, and the two grids are disabled when the check at the end of n() fails.
 */
package no.privenix.trawl.config;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.util.List;
import java.util.Optional;
import java.util.stream.Stream;

import javax.swing.Box;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;

import no.torteno.lsss.a.b.b.b.I;
import no.torteno.lsss.a.b.b.e;
import no.torteno.lsss.a.b.n;
import no.torteno.tools.m.B;
import no.torteno.tools.m.C;
import no.torteno.tools.m.F;
import no.torteno.tools.m.G;
import no.torteno.tools.m.J;
import no.torteno.tools.m.V;
import no.torteno.tools.m.Z;
import no.torteno.tools.m.a.a.f;
import no.torteno.tools.m.a.k;
import no.torteno.tools.s.q;
import no.privenix.trawl.TrawlPlugin;

public class TrawlSettings extends I {
    /**
     * Choices for the Scanmar upper and lower sensor types, default "DP"; ScanmarFileParser
     * compares the chosen code with field 3 of SM2 records.
     */
    private static final List<String> sensorTypes = List.of(
            "DP", "DIDP", "DPTM", "TLDP", "DVTLAM", "DVTLAS", "CVTLAM", "CVTLAS", "VTLX");
    /**
     * Choices for the Scanmar opening sensor type, default "TEY"; it is matched against the same
     * field as the depth types, but only on records marked "O".
     */
    private static final List<String> openingSensorTypes = List.of(
            "TEY", "TS");

    /**
     * While this is empty, MarportLoader publishes an empty list, even when enough sensors are
     * configured.
     */
    public final e marportDirectory =
            new e(
                    "Select base directory for Marport files",
                    TrawlPlugin.marportSource, c());
    /**
     * Default T. MarportFileParser compares the constant's name() with field 1 of MSD records, so
     * renaming a GearType constant changes which records match.
     */
    public final C<GearType> marportGear =
            new C(
                    new B("MarportGear", "Marport Gear"),
                    GearType.T, GearType.values(), "Marport gear type and position");
    /**
     * Empty by default. The upper ID, the lower ID and the opening-or-nominal pair count as three
     * groups, and MarportLoader reads files only when at least two of them are set.
     */
    public final G marportUpperSensorId =
            new G(
                    new B("MarportUpperSensorId", "Upper sensor ID for marport"),
                    Optional.empty(), V.a, "Sensor ID for upper depth sensor");
    public final G marportLowerSensorId =
            new G(
                    new B("MarportLowerSensorId", "Lower sensor ID for marport"),
                    Optional.empty(), V.a, "Sensor ID for upper depth sensor");
    public final G marportOpeningSensorId =
            new G(
                    new B("MarportOpeningSensorId", "Opening sensor ID for marport"),
                    Optional.empty(), V.a, "Sensor ID for upper depth sensor");
    /**
     * When set, TrawlSeriesBuilder uses it in preference to a measured opening to fill in a
     * missing depth.
     */
    public final F marportNominalOpening =
            new F(
                    new B("MarportNominalOpening", "Nominal trawl opening for marport"),
                    Optional.empty(), V.o,
                    Z.b(0.0F), "Nominal trawl opening for scanmar");

    public final e scanmarDirectory =
            new e(
                    "Select base directory for Scanmar files",
                    TrawlPlugin.scanmarSource, c());
    /**
     * Type and ID together select the records: a record matches only if field 3 equals this type
     * and field 4 parses to the ID.
     */
    public final C<String> scanmarUpperSensorType =
            new C(
                    new B("ScanmarUpperSensorType", "Upper sensor type for scanmar"),
                    "DP", sensorTypes, "Upper sensor type for scanmar");
    public final G scanmarUpperSensorId =
            new G(
                    new B("ScanmarUpperSensorId", "Upper sensor ID for scanmar"),
                    Optional.empty(), V.a, "Sensor ID for upper depth sensor");
    public final C<String> scanmarLowerSensorType =
            new C(new B("ScanmarLowerSensorType", "Lower sensor type for scanmar"),
                    "DP", sensorTypes, "Lower sensor type for scanmar");
    public final G scanmarLowerSensorId =
            new G(
                    new B("ScanmarLowerSensorId", "Lower sensor ID for scanmar"),
                    Optional.empty(), V.a, "Sensor ID for lower depth sensor");
    public final C<String> scanmarOpeningSensorType =
            new C(new B("ScanmarOpeningSensorType", "Trawl opening sensor type for scanmar"),
                    "TEY", openingSensorTypes, "Trawl opening sensor for scanmar");
    public final G scanmarOpeningSensorId =
            new G(
                    new B("ScanmarOpeningSensorId", "Opening sensor ID for scanmar"),
                    Optional.empty(), V.a, "Sensor ID for trawl opening sensor");
    /**
     * Shown in metres in the panel, and preferred over the measured opening in the same way as the
     * Marport value.
     */
    public final F scanmarNominalOpening =
            new F(
                    new B("ScanmarNominalOpening", "Nominal trawl opening for scanmar"),
                    Optional.empty(), V.o,
                    Z.b(0.0F), "Nominal trawl opening for scanmar");

    public TrawlSettings(TrawlPlugin plugin) {
        super(plugin, new B("TrawlDataConf", "Trawl data files"), "Configuration of Trawl data");
    }

    /**
     * Returns both directory fields, Marport first.
     */
    public List<e> a() {
        return List.of(marportDirectory, scanmarDirectory);
    }

    public JComponent n() {
        final q panel = new q().a(false);

        final f options = new f();
        options.a(this::a);

        final k binding =
                new k(panel.b(), options, new J(this).b());

        final q marportPanel = new q();
        marportPanel.a();
        // Set before any row is added, so each row of this grid gets 1-pixel vertical and 3-pixel
        // horizontal insets and is anchored to the left.
        marportPanel.c().insets = new Insets(1, 3, 1, 3);
        marportPanel.c().anchor = GridBagConstraints.WEST;
        marportPanel.a(new JLabel("Gear"), Box.createHorizontalStrut(10), binding.a(marportGear), Box.createGlue());
        marportPanel.a(new JLabel("Headrope depth sensor ID"), Box.createHorizontalStrut(10), binding.a(marportUpperSensorId), Box.createGlue());
        marportPanel.a(new JLabel("Footrope depth sensor ID"), Box.createHorizontalStrut(10), binding.a(marportLowerSensorId), Box.createGlue());
        marportPanel.a(new JLabel("Trawl opening sensor ID"), Box.createHorizontalStrut(10), binding.a(marportOpeningSensorId), Box.createGlue());
        // This row ends with a "[m]" unit label where the other rows end with glue.
        marportPanel.a(new JLabel("Nominal trawl opening"), Box.createHorizontalStrut(10), binding.a(marportNominalOpening), new JLabel("[m]"));
        panel.a(new JLabel("<html><h2>Marport</h2>"));
        // The directory chooser sits above its sensor grid, so it is not part of marportPanel and
        // is not affected by the disabling at the end.
        panel.a(a(List.of(marportDirectory)).b());
        panel.a(Box.createVerticalStrut(10));
        panel.e();
        panel.a(marportPanel.b());
        panel.a();

        panel.a(Box.createVerticalStrut(20));
        panel.a(new JSeparator());

        final q scanmarPanel = new q();
        scanmarPanel.a();
        scanmarPanel.c().insets = new Insets(1, 3, 1, 3);
        scanmarPanel.c().anchor = GridBagConstraints.WEST;
        // Each Scanmar row puts a type chooser next to an ID field, because the parser needs both
        // values to match a record.
        scanmarPanel.a(new JLabel("Upper depth sensor"), Box.createHorizontalStrut(10), new JLabel("Type:"),
                binding.a(scanmarUpperSensorType), Box.createHorizontalStrut(10), new JLabel("ID:"), binding.a(scanmarUpperSensorId),
                Box.createGlue());
        scanmarPanel.a(new JLabel("Lower depth sensor"), Box.createHorizontalStrut(10), new JLabel("Type:"),
                binding.a(scanmarLowerSensorType), Box.createHorizontalStrut(10), new JLabel("ID:"), binding.a(scanmarLowerSensorId),
                Box.createGlue());
        scanmarPanel.a(new JLabel("Opening sensor"), Box.createHorizontalStrut(10), new JLabel("Type:"),
                binding.a(scanmarOpeningSensorType), Box.createHorizontalStrut(10), new JLabel("ID:"), binding.a(scanmarOpeningSensorId),
                Box.createGlue());
        // The glue and strut cells pad this row to eight cells like the rows above, which places
        // the nominal-opening editor in the seventh cell, the same column as the ID editors.
        scanmarPanel.a(new JLabel("Nominal trawl opening"), Box.createHorizontalStrut(10), Box.createGlue(), Box.createVerticalStrut(25),
                Box.createGlue(), Box.createGlue(), binding.a(scanmarNominalOpening), new JLabel("[m]"));
        panel.a(new JLabel("<html><h2>Scanmar</h2>"));
        panel.a(a(List.of(scanmarDirectory)).b());
        panel.a(Box.createVerticalStrut(10));
        panel.e();
        panel.a(scanmarPanel.b());
        panel.a();

        // Disable all components of both sensor panels
        if (!d().b(n.b)) {
            // Only the components that B.k yields for the two sensor grids are disabled; the
            // headings and directory choosers are added to the outer panel and keep their state.
            Stream.of(marportPanel.b(), scanmarPanel.b())
                    .flatMap(no.torteno.tools.s.B::k)
                    .forEach(c -> c.setEnabled(false));
        }

        return no.torteno.tools.s.B.e(panel.b());
    }
}
