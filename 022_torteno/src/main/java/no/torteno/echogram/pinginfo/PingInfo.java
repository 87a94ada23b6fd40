/*
 * Panel module that shows, and publishes as structured Info, the current ping's file, time,
 * navigation and sector values. registerBindings hooks refreshText to active-layer changes and
 * runs it once, so the text is current as soon as bindings exist. refreshText caches the text and
 * pushes it to the lazily created panel; a new panel pulls the cached text through updatePanels.
 * buildText and buildPingInfo read the same values, one as tab-aligned lines and one as nested
 * Info entries.
 */
package no.torteno.echogram.pinginfo;

import no.torteno.lsss.echogram.OverlayContext;
import no.torteno.lsss.gui.ModulePanel;
import no.torteno.lsss.gui.PanelModule;
import no.torteno.lsss.module.info.Info;
import no.torteno.lsss.module.info.InfoBuilder;
import no.torteno.lsss.module.info.InfoSource;
import no.torteno.profos.model.Ping;
import no.torteno.profos.model.PingCache;
import no.torteno.profos.data.model.Sector;
import no.torteno.profos.plugin.ProfosPlugin;
import no.torteno.profos.core.ProfosSession;
import no.torteno.tools.Utils;
import no.torteno.tools.geo.GeoPoint;
import no.torteno.tools.event.ListenerRegistry;
import no.torteno.tools.ui.LazyView;
import no.torteno.tools.param.Unit;

public final class PingInfo extends PanelModule implements InfoSource {

    /**
     * The panel is created only when first needed, and the constructor passes itself so the panel
     * can ask for the current text.
     */
    private final LazyView<PingInfoPanel> panels = new LazyView<>(() -> new PingInfoPanel(this));
    private final ProfosSession session;
    private final Runnable pingListener = createListener(this::refreshText);
    /**
     * Last built text, kept so a panel created later can show it; reset and the no-ping case clear
     * it to "".
     */
    private String text = "";

    public PingInfo(OverlayContext<ProfosPlugin> source) {
        super(source);
        session = source.getPlugin().getProfosData();
    }

    @Override
    public LazyView<? extends ModulePanel> getPanels() {
        return panels;
    }

    @Override
    protected void registerBindings(ListenerRegistry r) {
        r.register(pingListener, session.getPlayback().getActiveLayerChanges());
        // Runs once right after registering, so the text reflects the ping that was already
        // loaded.
        pingListener.run();
    }

    @Override
    protected void reset() {
        text = "";
        panels.reset();
    }

    private void refreshText() {
        text = buildText();
        updatePanels();
    }

    void updatePanels() {
        // accessLater defers the update to the panel; the cached text field is what a panel
        // created afterwards will receive.
        panels.accessLater((var p) -> p.showText(text));
    }

    private String buildText() {
        Ping ping = session.getPlayback().getCurrentLayerData();
        if (ping == null) {
            return "";
        }
        var schedule = session.getPlayback().getScene();
        // describePing starts with two newlines, so a blank line separates the file line from the
        // ping block.
        return describeFile(ping)
                + describePing(ping, schedule);
    }

    public Info buildPingInfo() {
        Ping ping = session.getPlayback().getCurrentLayerData();
        if (ping == null) {
            return Info.empty();
        }
        var schedule = session.getPlayback().getScene();
        var builder = Info.builder(getName());
        // The file and ping entries are each built as child Info objects and then merged into the
        // top-level builder named after this module.
        return builder.merge(addFileEntry(builder, ping))
                .merge(addPingEntry(builder, ping, schedule))
                .build();
    }

    private static String describeFile(Ping ping) {
        return "File: " + ping.getEntry().getPath().getFileName();
    }

    private static Info addFileEntry(InfoBuilder builder, Ping ping) {
        var path = ping.getEntry().getPath();
        return builder.child()
                .put("file", path.getFileName().toString())
                .build();
    }

    private static String describePing(Ping ping, PingCache schedule) {
        Sector sector = ping.sector();

        var navigation = ping.getPosition();
        // A ping without a position shows NaN coordinates.
        GeoPoint position = navigation.getPosition() != null ? navigation.getPosition() : new GeoPoint(Double.NaN, Double.NaN);

        // Speed over ground is computed from this ping's entry against the playback scene, not
        // read from a stored field.
        double speedOverGround = navigation.computeSpeed(ping.getEntry(), schedule);
        return "\n\nPing: " + ping.getInstant()
                + "\nSpeed over ground [m/s]\t" + Utils.format("%.2f", speedOverGround)
                + "\nHeading [deg]\t\t" + Utils.format("%.2f", navigation.getHeading())
                + "\nLongitude [deg]\t\t" + Utils.format("%.6f", position.getLongitude())
                + "\nLatitude [deg]\t\t" + Utils.format("%.6f", position.getLatitude())
                + "\nSector type\t\t" + sector.type()
                + "\nSector heading [deg]\t" + Utils.format("%.2f", sector.headingDegrees())
                + "\nTilt [deg]\t\t" + Utils.format("%.2f", sector.tilt())
                + "\nSound speed [m/s]\t" + sector.soundSpeed()
                + "\nFrequency [Hz]\t\t" + sector.frequency();
    }

    /**
     * The keys match the text labels. Each numeric value carries its Unit; the sector type
     * uses Unit.NONE.
     */
    private static Info addPingEntry(InfoBuilder builder, Ping ping, PingCache schedule) {
        Sector sector = ping.sector();

        var navigation = ping.getPosition();
        // A ping without a position shows NaN coordinates.
        GeoPoint position = navigation.getPosition() != null ? navigation.getPosition() : new GeoPoint(Double.NaN, Double.NaN);

        double speedOverGround = navigation.computeSpeed(ping.getEntry(), schedule);

        return builder.child()
                .put("ping", builder.child()
                        .put("time", ping.getInstant().toString())
                        .put("speedOverGround", Unit.METRES_PER_SECOND, speedOverGround)
                        .put("heading", Unit.DEGREES, navigation.getHeading())
                        .put("longitude", Unit.DEGREES, position.getLongitude())
                        .put("latitude", Unit.DEGREES, position.getLatitude())
                        .put("sectorType", Unit.NONE, sector.type())
                        .put("sectorHeading", Unit.DEGREES, sector.headingDegrees())
                        .put("tilt", Unit.DEGREES, sector.tilt())
                        .put("soundSpeed", Unit.METRES_PER_SECOND, sector.soundSpeed())
                        .put("frequency", Unit.HERTZ, sector.frequency())
                        .build())
                .build();
    }

}
