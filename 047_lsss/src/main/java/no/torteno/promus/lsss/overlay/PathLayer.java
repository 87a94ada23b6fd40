/*
 * Map tool that draws the beam fan of the current ping as a TrackPath. It passes the grade
 * lookup's current record to the painter, and TrackPath reads the calendar and the calibration
 * through this class's package-visible fields. A new path is drawn when the map view, the
 * calibration or the current ping changes.
 */
package no.torteno.promus.lsss.overlay;

import no.torteno.lsss.display.Painter;
import no.torteno.lsss.display.ToolContext;
import no.torteno.lsss.display.map.MapLayer;
import no.torteno.lsss.display.map.tools.MapTool;
import no.torteno.promus.lsss.PromusModule;
import no.torteno.promus.lsss.project.CalibrationCache;
import no.torteno.promus.lsss.project.ProjectContext;
import no.torteno.promus.lsss.session.SampleSelector;
import no.torteno.promus.lsss.session.SessionController;
import no.torteno.tools.events.ListenerRegistry;

public class PathLayer extends MapTool
{
    /**
     * Read by TrackPath for the calendar it uses to build a PingContext.
     */
    final SessionController markerModel;
    /**
     * Read by TrackPath for the calibration passed to the ping position calculator.
     */
    final CalibrationCache pointModel;
    private final SampleSelector positionModel;

    public PathLayer(ToolContext ctx, MapLayer layer)
    {
        super(ctx, layer);
        PromusModule ext = getExtension(PromusModule.class);
        ProjectContext mappingModel = ext.getState();
        pointModel = mappingModel.getCalibration();
        markerModel = mappingModel.getSchoolLookup();
        positionModel = mappingModel.getGradeLookup();
    }

    @Override
    protected void registerListeners(ListenerRegistry obs)
    {
        obs.listen(getRedraw(),
              getMapView().getViewChanged(),
              pointModel.getListeners(),
              positionModel.getSelection());
    }

    @Override
    protected Painter createPainter()
    {
        // When there is no current record, TrackPath leaves its path empty and draws nothing.
        return new TrackPath(this, positionModel.getCurrent());
    }
}
