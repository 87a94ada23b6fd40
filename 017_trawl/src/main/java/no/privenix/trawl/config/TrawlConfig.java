/*
 * Settings page holding the editable parameters for both sensor file formats. Each format has a
 * directory, sensor IDs and a nominal opening; Marport adds a gear choice, and Scanmar adds a type
 * choice for each sensor role. The loaders watch these fields directly and reload whenever one
 * changes, and each file reader copies their values once when it is created. getParameters fixes
 * the order and grouping on the page, and getDirectoryPickers lists the two pickers on their own.
 */
package no.privenix.trawl.config;

import java.util.List;
import java.util.Optional;

import no.torteno.lsss.core.settings.pages.DirectoryPicker;
import no.torteno.lsss.core.settings.pages.base.SettingsPage;
import no.torteno.tools.params.ChoiceParameter;
import no.torteno.tools.params.Constraint;
import no.torteno.tools.params.FloatParameter;
import no.torteno.tools.params.IntParameter;
import no.torteno.tools.params.NameKey;
import no.torteno.tools.params.Parameter;
import no.torteno.tools.params.Parameters;
import no.torteno.tools.params.SectionHeader;
import no.torteno.tools.params.Unit;
import no.privenix.trawl.TrawlPlugin;

/**
 * Trawl data file configuration parameters.
 */
public final class TrawlConfig extends SettingsPage {

    /**
     * Type codes offered for the Scanmar upper and lower depth roles; ScanmarFileReader compares
     * field 3 of each record with the chosen code exactly.
     */
    private static final List<String> depthSensorTypes = List.of(
            "DP", "DIDP", "DPTM", "TLDP", "DVTLAM", "DVTLAS", "CVTLAM", "CVTLAS",
            "VTLX");
    /**
     * Type codes offered for the Scanmar opening role.
     */
    private static final List<String> openingSensorTypes = List.of(
            "TEY", "TS");

    // ---- Marport parameters --------------------------------------------------------------------

    public final DirectoryPicker marportDirPicker =
            new DirectoryPicker("Select base directory for Marport files", TrawlPlugin.marportSource, this.getContext());
    /**
     * Defaults to T. The Marport reader compares the chosen constant's name with field 1 of each
     * MSD line, so only records for that gear are used.
     */
    public final ChoiceParameter<TrawlType> marportGear = new ChoiceParameter<>(new NameKey("MarportGear", "Gear"),
            TrawlType.T, TrawlType.values(), "");
    /**
     * Every sensor ID starts empty. A loader reads nothing until at least two of these are set:
     * upper ID, lower ID, and opening ID or nominal opening. For example, an upper ID plus a
     * nominal opening is enough, but an upper ID alone is not.
     */
    public final IntParameter marportUpperSensorId = new IntParameter(
            new NameKey("MarportUpperSensorId", "Headrope depth sensor ID"),
            Optional.empty(), Unit.NONE, "");
    public final IntParameter marportLowerSensorId = new IntParameter(
            new NameKey("MarportLowerSensorId", "Footrope depth sensor ID"),
            Optional.empty(), Unit.NONE, "");
    public final IntParameter marportOpeningSensorId = new IntParameter(
            new NameKey("MarportOpeningSensorId", "Opening sensor ID"),
            Optional.empty(), Unit.NONE, "");
    /**
     * Must be non-negative metres. When set, SampleAccumulator uses it instead of a measured
     * opening to derive a missing depth; for example, upper 12.0 with nominal 8.0 gives lower
     * 20.0.
     */
    public final FloatParameter marportNominalOpening = new FloatParameter(
            new NameKey("MarportNominalOpening", "Nominal trawl opening"),
            Optional.empty(), Unit.METER, Constraint.atLeast(0.0F), "");

    // ---- Scanmar parameters --------------------------------------------------------------------

    public final DirectoryPicker scanmarDirPicker =
            new DirectoryPicker("Select base directory for Scanmar files", TrawlPlugin.scanmarSource, this.getContext());
    /**
     * Both depth roles default to DP. A record is used only when its type field equals this choice
     * and its ID field equals the matching sensor ID.
     */
    public final ChoiceParameter<String> scanmarUpperSensorType = new ChoiceParameter<>(
            new NameKey("ScanmarUpperSensorType", "Uper depth sensor type"),
            "DP", depthSensorTypes, "");
    public final IntParameter scanmarUpperSensorId = new IntParameter(
            new NameKey("ScanmarUpperSensorId", "Upper depth sensor ID"),
            Optional.empty(), Unit.NONE, "");
    public final ChoiceParameter<String> scanmarLowerSensorType = new ChoiceParameter<>(
            new NameKey("ScanmarLowerSensorType", "Lower depth sensor type"),
            "DP", depthSensorTypes, "");
    public final IntParameter scanmarLowerSensorId = new IntParameter(
            new NameKey("ScanmarLowerSensorId", "Lower depth sensor ID"),
            Optional.empty(), Unit.NONE, "");
    public final ChoiceParameter<String> scanmarOpeningSensorType = new ChoiceParameter<>(
            new NameKey("ScanmarOpeningSensorType", "Opening sensor type"),
            "TEY", openingSensorTypes, "");
    public final IntParameter scanmarOpeningSensorId = new IntParameter(
            new NameKey("ScanmarOpeningSensorId", "Opening sensor ID"),
            Optional.empty(), Unit.NONE, "");
    public final FloatParameter scanmarNominalOpening = new FloatParameter(
            new NameKey("ScanmarNominalOpening", "Nominal trawl opening"),
            Optional.empty(), Unit.METER, Constraint.atLeast(0.0F), "");

    public TrawlConfig(TrawlPlugin plugin) {
        super(plugin, new NameKey("TrawlDataConf", "Trawl data files"), "Configuration of Trawl data");
    }

    @Override
    public List<? extends Parameter<?>> getParameters() {
        // This list sets the order shown on the page; the separators keep each Scanmar type next
        // to its sensor ID.
        return List.of(
                new SectionHeader("Marport"),
                marportDirPicker,
                marportGear,
                marportUpperSensorId,
                marportLowerSensorId,
                marportOpeningSensorId,
                marportNominalOpening,
                new SectionHeader("Scanmar"),
                scanmarDirPicker,
                Parameters.separator(),
                scanmarUpperSensorType,
                scanmarUpperSensorId,
                Parameters.separator(),
                scanmarLowerSensorType,
                scanmarLowerSensorId,
                Parameters.separator(),
                scanmarOpeningSensorType,
                scanmarOpeningSensorId,
                Parameters.separator(),

                scanmarNominalOpening
        );
    }

    /**
     * Returns only the two pickers, in the same Marport-then-Scanmar order as
     * TrawlPlugin.getDataSources.
     */
    @Override
    public List<DirectoryPicker> getDirectoryPickers() {
        return List.of(marportDirPicker, scanmarDirPicker);
    }
}
