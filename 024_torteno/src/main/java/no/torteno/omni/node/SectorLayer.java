/*
 * Draws the current sweep's sector data as a translucent overlay through a two-entry colormap,
 * then white outlines on top. The outlines are arcs at the inner and outer range settings and a
 * wedge for the aperture; outside default mode they also include chords at the elevation limits.
 * The data texture is refilled from a SectorDataSource on each sweep change via a listener
 * registered on the view. init must run with a GL context before draw.
 */
package no.torteno.omni.node;

import com.jogamp.opengl.GL;
import com.jogamp.opengl.GL2;

import java.awt.Color;
import java.util.List;

import no.torteno.omni.app.ByteArrayUtils;
import no.torteno.omni.data.params.DisplayParams;
import no.torteno.omni.data.sonar.AngleRange;
import no.torteno.omni.data.sonar.Sample;
import no.torteno.omni.data.sonar.source.SectorDataSource;
import no.torteno.tools.jogl.CircleSegmentDisplayList;
import no.torteno.tools.jogl.JoglDisposable;
import no.torteno.tools.jogl.texture.Texture1DInt;
import no.torteno.tools.jogl.texture.Texture2DByte;
import no.torteno.tools.parameter.Name;

public final class SectorLayer extends MapLayer {

    private final Texture2DByte dataTexture;
    private final Texture1DInt colormapTexture;
    private final ColormapSectorDrawer sectorDisplay;
    private final CircleSegmentDisplayList circleList;

    public SectorLayer(AbstractMapView view, Name name) {
        super(view, name);
        dataTexture = new Texture2DByte();
        colormapTexture = new Texture1DInt();
        sectorDisplay = new ColormapSectorDrawer(dataTexture, colormapTexture);
        circleList = new CircleSegmentDisplayList();

        // The first entry is white at alpha 77 of 255, about 30%; the second is 0, which is fully
        // transparent.
        int[] colormap = {
            new Color(255, 255, 255, 77).getRGB(),
            0
        };
        colormapTexture.setData(colormap);

        // AbstractMapView sends sweep changes after storing the new snapshot, so getSweep here
        // already returns the new sweep.
        view.getSweepChanges().addListener(this::updateColormapTexture);
    }

    @Override
    public void init(GL2 gl, List<JoglDisposable> disposables) {
        sectorDisplay.initDisplay(gl, disposables);
        circleList.init(gl, disposables);
    }

    @Override
    protected void draw(GL2 gl) {
        Sample sweep = getSweep();
        if (sweep == null) {
            return;
        }

        drawColormapSector(gl);
        drawSectorContents(gl, sweep);
    }

    private void drawColormapSector(GL2 gl) {
        // Blending is enabled only for the overlay so its alpha takes effect; the outlines that
        // follow are drawn with blending off.
        gl.glBlendFunc(GL.GL_SRC_ALPHA, GL.GL_ONE_MINUS_SRC_ALPHA);
        gl.glEnable(GL.GL_BLEND);
        sectorDisplay.drawPolarColormap(gl, getMapView());
        gl.glDisable(GL.GL_BLEND);
    }

    private void drawSectorContents(GL2 gl, Sample sweep) {
        gl.glColor3f(1, 1, 1);
        gl.glLineWidth(3 * getUiScaleFactor());

        drawInnerCircle(gl, sweep);
        drawOuterCircle(gl, sweep);

        DisplayParams params = getMapView().getParams();
        if (getMapView().isDefaultMode()) {
            float aperture = params.aperture.getFloatValue();
            // In default mode the wedge faces opposite the sweep direction; for example, a
            // direction of 30 degrees gives a center of 210 degrees, in radians.
            double centerDirection = Math.PI + Math.toRadians(sweep.getDirection());
            drawAngularSector(gl, sweep, aperture, centerDirection);
        } else {
            // Outside default mode the wedge is centered straight down, at -π/2.
            drawAngularSector(gl, sweep, params.sectorAperture.getFloatValue(), -Math.PI / 2);
            float elevation = params.elevation.getFloatValue();
            // Limits are taken relative to the current elevation and negated, because drawChord
            // draws only negative values. Example: elevation 10, min 5 and max 20 give psi -5 and
            // 10, so the calls get 5 (skipped) and -10 (drawn at y = -10).
            float psi_min = params.minElevation.getFloatValue() - elevation;
            float psi_max = params.maxElevation.getFloatValue() - elevation;
            drawChord(gl, sweep, -psi_min);
            drawChord(gl, sweep, -psi_max);
        }
    }

    private void updateColormapTexture() {
        Sample sweep = getSweep();
        if (sweep == null) {
            return;
        }

        SectorDataSource source = new SectorDataSource(sweep, getMapView().getParams());
        int width = sweep.getGrid().getBeamCount();
        int height = sweep.getGrid().getSampleCount();
        // The texture is beams wide by samples high.
        byte[] array = new byte[width * height];
        ByteArrayUtils.copyInto(source.getData(), array, (byte) -1);
        dataTexture.setData(array, width, height);
    }

    private void drawInnerCircle(GL2 gl, Sample sweep) {
        float range = sweep.getRange();
        float innerPos = getMapView().getParams().innerRange.getFloatValue();
        // The setting is multiplied by the sweep range; for example, 0.2 × 100 puts the arc at 20.
        drawCircleAt(gl, sweep, innerPos * range);
    }

    private void drawOuterCircle(GL2 gl, Sample sweep) {
        float range = sweep.getRange();
        float outerPos = getMapView().getParams().outerRange.getFloatValue();
        drawCircleAt(gl, sweep, outerPos * range);
    }

    private void drawCircleAt(GL2 gl, Sample sweep, float range) {
        // A zero or negative radius draws nothing, so a setting of 0 hides the circle.
        if (range <= 0) {
            return;
        }
        AngleRange angleRange = sweep.getAngleRange();
        gl.glPushMatrix();
        gl.glScalef(range, range, 1);
        gl.glRotated(sweep.getRotation(), 0, 0, 1);
        circleList.update(sweep.getGrid().getBeamCount(), angleRange.getStart(), angleRange.getEnd());
        circleList.draw(gl);
        gl.glPopMatrix();
    }

    // Outlines a wedge of the given aperture (degrees) around the center direction (radians)
    private static void drawAngularSector(GL2 gl, Sample sweep, float aperture, double centerDirection) {
        if (aperture <= 0) {
            return;
        }
        // Example: aperture 60 around π gives edges at π - π/6 and π + π/6.
        double delta = Math.toRadians(aperture / 2);
        double a = centerDirection - delta;
        double b = centerDirection + delta;
        drawWedge(gl, a, b, sweep.getRadius());
    }

    /**
     * A line strip goes from the rim at a to the origin and out to the rim at b, leaving the arc
     * between them open.
     */
    private static void drawWedge(GL2 gl, double a, double b, double radius) {
        gl.glBegin(GL.GL_LINE_STRIP);
        gl.glVertex2d(Math.cos(a) * radius, Math.sin(a) * radius);
        gl.glVertex2f(0, 0);
        gl.glVertex2d(Math.cos(b) * radius, Math.sin(b) * radius);
        gl.glEnd();
    }

    private static void drawChord(GL2 gl, Sample sweep, float elevation) {
        if (elevation >= 0) {
            return;
        }
        float radius = sweep.getRadius();
        float y = -elevation;
        // The chord is a horizontal line across the circle of sweep radius at y = elevation. For
        // example, radius 5 and elevation -3 give x = 4 and a line from (-4, -3) to (4, -3); lines
        // below the circle are skipped.
        if (y > radius) {
            return;
        }
        float x = (float) Math.sqrt(radius * radius - y * y);
        gl.glBegin(GL2.GL_LINES);
        gl.glVertex2f(-x, elevation);
        gl.glVertex2f(x, elevation);
        gl.glEnd();
    }

}
