package no.torteno.echo.view.export;

import java.awt.Cursor;

import no.torteno.playback.PlaybackModel;
import no.torteno.omni.node.PingCanvas;
import no.torteno.school.SchoolRegistry;
import no.torteno.tools.ui.InputAdapter;

/**
 * GUI tools for editing schools on the playback map.
 */
public abstract class MapTool extends InputAdapter {
	private final ViewContext view;

	/**
	 * Package-private, so only tools in this package can extend it.
	 */
	MapTool(ViewContext view) {
		this.view = view;
	}

	ViewContext getContext() {
		return view;
	}

	SchoolRegistry getData() {
		return view.getData();
	}

	PlaybackModel getPlayback() {
		return view.getPlayback();
	}

	PingCanvas getCamera() {
		return view.getCamera();
	}

	/**
	 * Called when the tool changes active state.
	 * <p>
	 * This method is optionally implemented by each tool.
	 *
	 * @param active The object was changed to be the active component
	 */
	public void setActive(boolean active) {

	}

	/**
	 * Sets the cursor on the camera's component, so it applies over the whole canvas.
	 */
	void applyCursor(Cursor cursor) {
		getCamera().getComponent().setCursor(cursor);
	}
}
