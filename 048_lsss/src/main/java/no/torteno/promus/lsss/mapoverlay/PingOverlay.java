/*
 * Map overlay that draws the survey line of the engine's current data file set and lets a click
 * select a ping. The base recompute listener rebuilds the display data whenever the map area, the
 * data source, the ping exclusion ranges or the angle setting change. recomputeDisplayData builds
 * a SurveyLineDisplayData, which reads exclusion and angleSetting from this overlay. Clicks are
 * resolved against the builder kept inside that display data.
 */
package no.torteno.promus.lsss.mapoverlay;

import java.awt.Cursor;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.util.List;

import no.torteno.korona.data.ping.PingIndex;
import no.torteno.lsss.modules.ModuleInfo;
import no.torteno.lsss.modules.OverlayDisplayData;
import no.torteno.lsss.modules.map.MapModule;
import no.torteno.lsss.modules.map.overlays.BaseMapOverlay;
import no.torteno.lsss.util.PingExclusion;
import no.torteno.promus.lsss.PromusPlugin;
import no.torteno.promus.lsss.engine.PromusEngine;
import no.torteno.promus.lsss.engine.state.DataSource;
import no.torteno.promus.lsss.engine.state.PingSelection;
import no.torteno.promus.lsss.settings.AngleSetting;
import no.torteno.tools.listening.ListenerRegistry;

import org.jspecify.annotations.Nullable;

public final class PingOverlay extends BaseMapOverlay
{
    private final DataSource dataSource;
    private final PingSelection pingSelector;
    /**
     * Package-private so SurveyLineDisplayData can read the exclusion ranges and the angle when it
     * builds its paths.
     */
    final PingExclusion exclusion;
    final AngleSetting angleSetting;

    public PingOverlay(ModuleInfo<PromusPlugin> info, MapModule mapModule)
    {
        super(info, mapModule);
        final PromusEngine engine = info.plugin().getEngine();
        dataSource = engine.getDataSource();
        pingSelector = engine.getPingSelection();
        exclusion = engine.getPingExclusion();
        angleSetting = engine.getAngleSetting();
    }

    @Override
    protected void onEnable(ListenerRegistry listeners)
    {
        // Each source feeds into SurveyLineDisplayData: the map area changes the screen geometry,
        // the data source changes the pings, and exclusion and angle change the side paths and
        // stroke width.
        listeners.add(createRecomputeListener(), List.of(
                getMapModule().getGeographicalAreaChangeManager(),
                dataSource.getChangeManager(),
                exclusion.getChangeManager(),
                angleSetting.angle));
    }

    @Override
    public void onActivate()
    {
        setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
    }

    @Override
    public void mouseClicked(MouseEvent evt)
    {
        // Null when no display data exists or no ping is found, and the click is then ignored.
        final PingIndex index = findPingAt(evt.getPoint());
        if (index != null)
        {
            pingSelector.select(index);
        }
    }

    public @Nullable PingIndex findPingAt(Point2D p)
    {
        // Display data is stored wrapped by transformed, so the unwrapped instance is needed to
        // reach the builder; anything else, including no data at all, yields null.
        if (getUnwrappedDisplayData() instanceof SurveyLineDisplayData sldd)
        {
            return sldd.builder.getClosestPingIndex(p);
        }
        return null;
    }

    @Override
    protected @Nullable OverlayDisplayData recomputeDisplayData()
    {
        final SurveyLineDisplayData sldd = new SurveyLineDisplayData(this, dataSource.getDataFileSet());
        // An empty builder, as from an empty data file set, shows nothing rather than empty paths.
        if (sldd.builder.isEmpty())
        {
            return null;
        }
        return transformed(sldd);
    }
}
