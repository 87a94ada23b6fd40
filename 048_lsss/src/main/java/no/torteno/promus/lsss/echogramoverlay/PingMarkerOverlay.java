/*
 * Draws the selected ping as a blue vertical line on an echogram and lets the user drag that line
 * to pick another ping. The ping selection is kept in the other system's time, so
 * recomputeDisplayData converts it to LSSS time before mapping it to an x pixel, and mouseDragged
 * does the reverse conversion. A recompute runs whenever the echogram area, the selected ping or
 * the line width changes. On pelagic echograms, the line width is linked to every other
 * PingMarkerOverlay the first time the overlay is enabled.
 */
package no.torteno.promus.lsss.echogramoverlay;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.event.MouseEvent;
import java.time.Duration;
import java.time.Instant;
import java.util.List;

import no.torteno.korona.data.ping.PingIndex;
import no.torteno.lsss.modules.ModuleInfo;
import no.torteno.lsss.modules.OverlayDisplayData;
import no.torteno.lsss.modules.echogram.EchogramModule;
import no.torteno.lsss.modules.echogram.PelagicEchogramModule;
import no.torteno.lsss.modules.echogram.overlays.BaseEchogramOverlay;
import no.torteno.lsss.util.overlays.PingMarkerDisplayData;
import no.torteno.promus.lsss.PromusPlugin;
import no.torteno.promus.lsss.engine.PromusEngine;
import no.torteno.tools.listening.Listener;
import no.torteno.tools.listening.ListenerRegistry;
import no.torteno.tools.parameter.BaseParameter;
import no.torteno.tools.parameter.IntParameter;
import no.torteno.tools.parameter.Name;
import no.torteno.tools.parameter.Unit;
import no.torteno.tools.swing.GuiUtils;
import no.privenix.lsss.api.util.parameters.ValueConstraints;

import org.jspecify.annotations.Nullable;

/**
 * Shows the selected ping as a vertical line.
 */
public final class PingMarkerOverlay extends BaseEchogramOverlay {

    public final IntParameter lineWidth = new IntParameter(new Name("LineWidth", "Line width"), 3, Unit.COUNT,
            ValueConstraints.gteLte(1, 10), "With of marker line");

    private final PromusEngine model;

    /**
     * Created once, so each enable registers the same listener instance.
     */
    private final Listener recomputeListener = createRecomputeListener();

    /**
     * Guards connectLineWidths so the widths are linked only on the first enable, not again after
     * each disable and enable cycle.
     */
    private boolean initialized;

    public PingMarkerOverlay(ModuleInfo<PromusPlugin> module, EchogramModule echogramModule) {
        super(module, echogramModule);
        model = module.plugin().getEngine();
    }

    @Override
    public List<? extends BaseParameter<?>> getParameters() {
        return List.of(lineWidth);
    }

    @Override
    public boolean isConfigurable() {
        return true;
    }

    /**
     * Only applies to pelagic echograms, and links this overlay's lineWidth with the lineWidth of
     * every other PingMarkerOverlay the module manager knows, skipping itself.
     */
    private void connectLineWidths() {
        EchogramModule echogramModule = getEchogramModule();

        if (echogramModule instanceof PelagicEchogramModule) {
            getModuleManager().getModules(PingMarkerOverlay.class).forEach(other -> {
                if (this != other) {
                    GuiUtils.connect(other.lineWidth, lineWidth);
                }
            });
        }
    }

    @Override
    protected void onEnable(ListenerRegistry registry) {
        if (!initialized) {
            initialized = true;
            connectLineWidths();
        }

        // Any of these three sources triggers a recompute, so a new ping, a scroll or zoom, or a
        // width change all move or redraw the line.
        registry.add(recomputeListener, List.of(
                getEchogramModule().echogramArea(),
                model.getPingSelection().pingChanges(),
                lineWidth
        ));
    }

    @Override
    protected @Nullable OverlayDisplayData recomputeDisplayData() {
        PingIndex pingIndex = model.getPingSelection().getPingIndex();
        if (pingIndex == null) {
            return null; // Nothing to display
        }

        Instant otherInstant = pingIndex.getInstant();
        // The ping time belongs to the other system and must be mapped into LSSS time, because the
        // echogram's x axis is in LSSS time.
        Instant lsssInstant = model.getLsssConnection().getTimeConverter().otherTimeToLsssTime(otherInstant);
        float x = getPingSettings().instantToX(lsssInstant);

        // x is a pixel column, so anything left of 0 or right of the width would fall outside the
        // visible echogram.
        if (x < 0f || x > getWidth()) {
            return null; // Outside area
        }

        return new PingMarkerDisplayData(x, lineWidth.getIntValue(), getHeight(), Color.BLUE);
    }

    @Override
    public void onActivate() {
        setCursor(Cursor.getPredefinedCursor(Cursor.W_RESIZE_CURSOR));
    }

    @Override
    public void mouseDragged(MouseEvent e) {
        // The time under the cursor is in LSSS time; the selection holds the other system's time.
        Instant lsssInstant = getPingSettings().xToInstant(e.getX());
        // The offset is converted minus raw; if the converter adds 2 s, the offset is 2 s, and an
        // LSSS time of 10:00:02 is stored as 10:00:00.
        Duration offset = Duration.between(lsssInstant,
                model.getLsssConnection().getTimeConverter().otherTimeToLsssTime(lsssInstant));
        model.getPingSelection().setInstant(lsssInstant.minus(offset));
    }
}
