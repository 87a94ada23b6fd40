package no.torteno.promus.lsss.echogram.overlay;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.event.MouseEvent;
import java.time.Instant;
import java.util.List;
import java.util.function.Supplier;

import no.torteno.korona.data.ping.PingIndex;
import no.torteno.lsss.modules.ModuleInfo;
import no.torteno.lsss.modules.OverlayDisplayData;
import no.torteno.lsss.util.overlays.PingMarkerDisplayData;
import no.torteno.lsss.util.phantom.echogram.BasePhantomEchogramModule;
import no.torteno.lsss.util.phantom.echogram.overlays.BasePhantomOverlay;
import no.torteno.promus.lsss.PromusPlugin;
import no.torteno.promus.lsss.engine.PromusEngine;
import no.torteno.promus.lsss.echogramoverlay.PingMarkerOverlay;
import no.torteno.tools.listening.Listener;
import no.torteno.tools.listening.ListenerRegistry;

import org.jspecify.annotations.Nullable;

/**
 * Display a line to mark a ping/time and drag it to navigate in time/pings.
 */
public final class PingCursorOverlay
        extends BasePhantomOverlay {
    /**
     * Engine reference to get marker position and to set it.
     */
    private final PromusEngine engine;
    /**
     * To recompute when parameters or position change.
     */
    private final Listener recomputeListener = createRecomputeListener();
    /**
     * Display settings for reading marker width.
     */
    private final Supplier<PingMarkerOverlay> markerSettings
            = moduleSupplier(PingMarkerOverlay.class);

    /**
     * Create an overlay to display a vertical line and drag it to navigate in time.
     * 
     * @param moduleInfo overall information about the application
     * @param module echogram this overlay is bound to
     */
    public PingCursorOverlay(ModuleInfo<PromusPlugin> moduleInfo, BasePhantomEchogramModule module) {
        super(moduleInfo, module);
        engine = moduleInfo.plugin().getEngine();
    }

    @Override
    protected void onEnable(ListenerRegistry registry) {
        // The overlay recomputes on ping settings changes, cursor moves and changes to the marker
        // line width taken from the PingMarkerOverlay module.
        registry.add(recomputeListener, List.of(
                getPingSettings().getChangeManager(),
                engine.getPingCursor().getChangeManager(),
                markerSettings.get().lineWidth
        ));
    }

    @Override
    protected @Nullable OverlayDisplayData recomputeDisplayData() {
        PingIndex pingIndex = engine.getPingCursor().getPingIndex();
        // Nothing is drawn while the cursor has no ping.
        if (pingIndex == null) return null;

        float x = getPingSettings().instantToX(pingIndex.getInstant());
        // A cursor outside the visible width is not drawn. x = 0 and x = width are still drawn.
        if (x < 0 || x > getWidth()) return null;
        
        return new PingMarkerDisplayData(x,markerSettings.get().lineWidth.getIntValue(),
                getHeight(),
                Color.BLUE);
    }

    @Override
    public void onActivate() {
        // The horizontal resize cursor hints that the marker is dragged sideways.
        setCursor(Cursor.getPredefinedCursor(Cursor.W_RESIZE_CURSOR));
    }
    
    @Override
    public void mouseDragged(MouseEvent e) {
        // The engine cursor moves to the time under the mouse. The line is redrawn through the
        // cursor's change manager.
        Instant instant = getPingSettings().xToInstant(e.getX());
        engine.getPingCursor().moveTo(instant);
    }
}
