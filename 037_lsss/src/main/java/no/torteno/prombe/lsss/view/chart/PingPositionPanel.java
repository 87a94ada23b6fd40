/*
 * Marks the selected sample selector ping with a position marker at its time, and sets a new time
 * when the user clicks. It repaints when the page time selection or the ping selection changes.
 */
package no.torteno.prombe.lsss.view.chart;

import java.awt.Cursor;
import java.awt.Point;
import java.awt.event.MouseEvent;

import no.torteno.korona.data.model.Ping;
import no.torteno.lsss.gui.Layer;
import no.torteno.lsss.gui.PluginContext;
import no.torteno.lsss.view.marker.PositionMarker;
import no.torteno.lsss.view.page.chart.ChartPage;
import no.torteno.lsss.view.page.chart.layer.LayerPanel;
import no.torteno.prombe.lsss.PrombePlugin;
import no.torteno.prombe.lsss.config.PrombeColors;
import no.torteno.prombe.lsss.engine.context.SampleSelector;
import no.torteno.tools.events.Listenable;
import no.torteno.tools.events.ListenerBinder;

/**
 * A {@link LayerPanel} showing the position of the currently selected ping.
 */
public class PingPositionPanel extends LayerPanel {
	private static final float PING_RADIUS = 5.0f;
	private final SampleSelector ping =
			((PrombePlugin) getPlugin(PrombePlugin.class)).getEngine().
					getSampleSelector();

	public PingPositionPanel(PluginContext context, ChartPage owner) {
		super(context, owner);
	}

	@Override
	protected void registerListeners(ListenerBinder layerBuilder) {
		Listenable[] listenees = new Listenable[2];
		listenees[0] = getPage().getTimeSelection();
		listenees[1] = ping.getSelection();
		layerBuilder.bind(getRepaintListener(), listenees);
	}

	@Override
	protected Layer createLayer() {
		Ping selectedPing = ping.getCurrent();
		// No ping has been selected yet, so no marker is drawn.
		if (selectedPing == null) {
			return EMPTY;
		}
		float logicalX = getCoordinates().timeToX(selectedPing.getTime());
		return new PositionMarker(logicalX,
				PING_RADIUS, getLayerHeight(),
				PrombeColors.LIGHT_CYAN);
	}

	@Override
	public void focusChanged(boolean hasFocus) {
		// The resize cursor is only set when focus is gained; losing focus leaves the cursor
		// unchanged.
		if (hasFocus) {
			setLayerCursor(Cursor.getPredefinedCursor(Cursor.W_RESIZE_CURSOR));
		}
	}

	@Override
	public String getToolTip(Point mousePos) {
		return "Prombe ping position";
	}

	@Override
	public void handleClick(MouseEvent e) {
		long time = getCoordinates().xToTime(e.getX());
		// On a SchoolPage this moves the engine's sample selector, whose selection change repaints
		// this panel.
		getPage().selectTime(time);
	}

}
