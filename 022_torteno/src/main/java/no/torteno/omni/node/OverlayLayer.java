package no.torteno.omni.node;

import com.jogamp.opengl.GL2;

import no.torteno.playback.PlaybackModel;
import no.torteno.profos.model.Ping;
import no.torteno.tools.render.scene.SceneNode;
import no.torteno.tools.param.ParameterName;

import org.jspecify.annotations.Nullable;

/**
 * Abstract base class for a set of related renderers
 */
public abstract class OverlayLayer extends SceneNode {

	private final PingCanvas owner;
	private final ParameterName kind;

	/**
	 * Each layer is bound to one canvas; the ping is read from it on every call, never cached.
	 */
	protected OverlayLayer(PingCanvas owner, ParameterName kind) {
		this.owner = owner;
		this.kind = kind;
	}

	/**
	 * Obtains the key this layer was created with
	 *
	 * @return The Kind
	 */
	public ParameterName getKind() {
		// The key given at construction, separate from the canvas's DataType kind.
		return kind;
	}

	/**
	 * Obtains the viewer to which this layer belongs
	 *
	 * @return The view
	 */
	public PingCanvas getView() {
		return owner;
	}

	/**
	 * Obtains the currently visible ping
	 *
	 * @return Current ping data, or null
	 */
	public @Nullable
	Ping getPing() {
		// Null when the canvas has no frame loaded.
		return owner.getCurrentPingNode();
	}

	/**
	 * Accessor to the playback model of the viewer
	 *
	 * @return The model
	 */
	public PlaybackModel getPlayback() {
		return owner.getPlayback();
	}

	/**
	 * Layers draw in the scene's draw pass, after the update pass.
	 */
	@Override
	protected boolean update(GL2 gl) {
		return false;
	}
}
