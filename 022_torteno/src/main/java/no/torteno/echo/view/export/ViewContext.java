package no.torteno.echo.view.export;

import java.awt.geom.Rectangle2D;

import no.torteno.playback.PlaybackModel;
import no.torteno.omni.node.PingCanvas;
import no.torteno.school.SchoolRegistry;

import org.jspecify.annotations.Nullable;

/**
 * View and model being manipulated.
 */
public interface ViewContext {
	/**
	 * MapTool forwards its getters to this context, so all tools sharing one context edit the same
	 * registry and draw through the same camera.
	 */
	PlaybackModel getPlayback();

	SchoolRegistry getData();

	PingCanvas getCamera();

	/**
	 * Set the viewport region.
	 * @param rect New viewport region
	 */
	void setViewport(@Nullable Rectangle2D rect);
}
