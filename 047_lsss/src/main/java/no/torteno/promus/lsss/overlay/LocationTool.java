/*
 * Map tool that draws the ping track with a PingTrackPainter and turns a click on the map into the
 * current ping. On a click, locateAt asks the painter's finder which TimeSlot lies under the
 * point, and that slot is written to the grade lookup. The painter gets its calendar from the
 * school lookup. The track is redrawn when the map view, the school lookup, the matcher or the
 * transducer orientation setting changes. PointMarkerTool also calls locateAt to turn drag
 * positions into pings.
 */
package no.torteno.promus.lsss.overlay;

import java.awt.Cursor;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;

import no.torteno.korona.data.ping.TimeSlot;
import no.torteno.lsss.display.Painter;
import no.torteno.lsss.display.ToolContext;
import no.torteno.lsss.display.map.MapLayer;
import no.torteno.lsss.display.map.tools.MapTool;
import no.torteno.promus.lsss.PromusModule;
import no.torteno.promus.lsss.config.PromusMiscConfig;
import no.torteno.promus.lsss.project.ProjectContext;
import no.torteno.promus.lsss.session.ExclusionRanges;
import no.torteno.promus.lsss.session.SampleSelector;
import no.torteno.promus.lsss.session.SessionController;
import no.torteno.tools.events.ListenerRegistry;

import org.jetbrains.annotations.Nullable;

public class LocationTool extends MapTool
{
    /**
     * Grade lookup holding the current ping; clicks write to it.
     */
    private final SampleSelector locator;
    private final SessionController sourceModel;
    /**
     * Package-visible, so painters in this package can read the matcher and the misc config
     * directly.
     */
    final ExclusionRanges pointModel;
    final PromusMiscConfig featureModel;

    public LocationTool(ToolContext dame,
                        MapLayer layer)
    {
        super(dame, layer);
        PromusModule ext = getExtension(PromusModule.class);
        ProjectContext mappingModel = ext.getState();
        sourceModel = mappingModel.getSchoolLookup();
        locator = mappingModel.getGradeLookup();
        pointModel = mappingModel.getMatcher();
        featureModel = mappingModel.getModel();
    }

    @Override
    protected void registerListeners(ListenerRegistry obs)
    {
        // Transducer orientation is a listened-to setting because it changes how the track is
        // drawn, even though the data itself stays the same.
        obs.listen(getRedraw(),
              getMapView().getViewChanged(),
              sourceModel.getChanges(),
              pointModel.getChanges(),
              featureModel.transducerOrientation.changes());
    }

    @Override
    public void activateCursor(boolean active)
    {
        if (active)
            setToolCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
    }

    @Override
    public void onClick(MouseEvent e)
    {
        // A click that hits no ping leaves the current ping as it was.
        TimeSlot at = locateAt(e.getPoint());
        if (at!=null)
            locator.setCurrentTime(at);
    }

    /**
     * @return the temporal position of this point, or null
     */
    @Nullable
    public TimeSlot locateAt(Point2D screenPos)
    {
        // Lookups go through the current painter, so locateAt finds only the track as last drawn;
        // without a PingTrackPainter, nothing can be hit.
        PingTrackPainter locator = getPainter(PingTrackPainter.class);
        if (locator==null)
            return null;
        return locator.finder.find(screenPos);
    }

    @Override
    protected Painter createPainter()
    {
        // A fresh painter per redraw, built with the current calendar of the school lookup.
        return new PingTrackPainter(this, sourceModel.getCalendar());
    }
}
