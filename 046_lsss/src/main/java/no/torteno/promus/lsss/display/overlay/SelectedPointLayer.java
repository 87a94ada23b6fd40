/*
 * Draws the map marker's geographic position as a red point in the 3D ping view. attach registers
 * updatePosition for changes to the marker's position, the marker itself and the ping selection.
 * updatePosition converts the marker into model coordinates relative to the selected ping's
 * navigation position and stores it in position, which draw reads on each pass; a null position
 * draws nothing.
 */
package no.torteno.promus.lsss.display.overlay;

import com.jogamp.opengl.GL2;

import java.awt.geom.Point2D;
import java.util.List;

import no.torteno.korona.data.ping.Ping;
import no.torteno.korona.util.geometry.PingGeometry;
import no.torteno.lsss.Application;
import no.torteno.promus.core.geometry.CoordinateTransform;
import no.torteno.promus.lsss.engine.Projector;
import no.torteno.promus.lsss.engine.core.DepthSelection;
import no.torteno.promus.lsss.engine.core.SessionController;
import no.torteno.tools.geo.GeoMath;
import no.torteno.tools.geo.GeoPosition;
import no.torteno.tools.graphics.gl.GLRenderable;
import no.torteno.tools.math.linear.Vector3;
import no.torteno.tools.observing.ObserverRegistry;

import org.jspecify.annotations.Nullable;

final class SelectedPointLayer extends GLRenderable {

	private final Application app;

	private final SessionController dataSource;

	private final DepthSelection pingProvider;

	private final Projector projector;

	private @Nullable Vector3 position;

	private final OverlayHost view;

	SelectedPointLayer(SessionController dataSource, DepthSelection pingProvider,
			Projector projector, OverlayHost view) {
		app = view.getApplication();
		this.dataSource = dataSource;
		this.pingProvider = pingProvider;
		this.projector = projector;
		this.view = view;
	}

	void attach(ObserverRegistry registry) {
		registry.register(view.createListener(this::updatePosition), List.of(app.getModel().getMapMarker().getPositionChanged(), app.getModel()
				.getMapMarker().getChanged(), pingProvider.getChanged()));
	}

	private void updatePosition() {
		GeoPosition mapPoint = app.getModel().getMapMarker().getPosition();
		Ping p = pingProvider.getSelectedPing();
		GeoPosition origin = p != null ? p.getNavigation().getPosition() : null;
		// The point is hidden when there is no ping, no ping position or no marker, and also in a
		// view that has a parent view unless the marker is shared.
		if (p == null || origin == null || mapPoint == null || (view.getParentView() != null && !app
				.getModel().getMapMarker().isShared())) {
			position = null;
		} else {
			// The marker's planar offset from the ping origin is mapped through the ping's
			// coordinate transform into this view's projection.
			Point2D offset = GeoMath.offset(origin, mapPoint);
			PingGeometry geom = new PingGeometry(dataSource.getContext(), p);
			position = new CoordinateTransform(geom, projector.getProjection()).forPing(p).transform(new Vector3(offset));
		}
		// Repaint is requested in both branches, so clearing the position also removes the drawn
		// point.
		requestRepaint();
	}

	protected void draw(GL2 gl2) {
		if (position == null) {
			return;
		}
		gl2.glPointSize(5);
		gl2.glColor3f(1, 0, 0);
		gl2.glBegin(GL2.GL_POINTS);
		{
			gl2.glVertex3f(position.getX(), position.getY(), position.getZ());
		}
		gl2.glEnd();
	}
}
