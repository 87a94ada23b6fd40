/*
 * Draws the selected ping's school data over the playback map. A byte grid, tinted through a
 * two-entry color map, marks the cells of the registry's entries at that ping; outlines then go on
 * top, white for unselected schools and green for selected ones. Registry changes, dirty schools,
 * selection changes and ping changes all go through one deferred listener, which rebuilds the grid
 * and invalidates the layer. The selected ping is shared state: the ping observable writes it, and
 * both drawing and grid filling read it. With no ping, both do nothing.
 */
package no.torteno.echo.view.export;

import com.jogamp.opengl.GL;
import com.jogamp.opengl.GL2;

import java.awt.Color;
import java.nio.ByteBuffer;
import java.nio.IntBuffer;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import no.torteno.profos.model.Ping;
import no.torteno.profos.model.DataEntry;
import no.torteno.b.b.b.mask.MaskSet;
import no.torteno.playback.ColorPalette;
import no.torteno.playback.GridMath;
import no.torteno.omni.node.CompositeRenderer;
import no.torteno.school.SchoolRegistry;
import no.torteno.tools.observable.Listener;
import no.torteno.tools.event.ListenerRegistry;
import no.torteno.tools.graphics.GlResource;
import no.torteno.tools.param.ParameterName;
import no.torteno.tools.texture.ByteTexture2D;
import no.torteno.tools.texture.IntTexture1D;
import no.torteno.tools.ui.EdtWrappers;

import org.jspecify.annotations.Nullable;

/**
 * Rendering of colored grid cells on the playback map.
 */
public final class OverlayLayer extends no.torteno.omni.node.OverlayLayer {
	private final SchoolRegistry school;
	private final ByteTexture2D gridRenderer = new ByteTexture2D();
	private final IntTexture1D colorMap = new IntTexture1D();
	private final CompositeRenderer pipeline = new CompositeRenderer(gridRenderer, colorMap);
	private @Nullable Ping selectedPing;

	public OverlayLayer(ViewContext view, ParameterName name) {
		super(view.getCamera(), name);
		this.school = view.getData();
		// onDataChanged runs deferred on the event thread, not inside the notifying call.
		Listener lazy = EdtWrappers.runDeferred(this::onDataChanged)::listen;
		// One wrapped listener serves all three change sources, so a burst of notifications from
		// any of them leads to the same rebuild path.
		new ListenerRegistry().register(lazy::changed, school.getChangeTracker(), school.getDirtySchools(),
				school.getSelection().getChangeTracker());

		// Entry 0 is all-zero, which is transparent black; entry 1 is white at alpha 0x99, which
		// is 153 of 255, or 60 %.
		int fourBytes = 0;
		int[] palette = new int[]{
			fourBytes, // transparent black
			new Color(255, 255, 255, 0x99).getRGB()
		};
		colorMap.setData(IntBuffer.wrap(palette));

		// The ping is stored before the deferred rebuild is requested, so fillGrid reads the new
		// ping and not the previous one.
		getView().pingObservable().addListener((Optional<Ping> ping) -> {
			selectedPing = ping.orElse(null);
			lazy.listen();
		});
	}

	@Override
	public void collectResources(GL2 gl, List<GlResource> resources) {
		pipeline.drawLayers(gl, resources);
	}

	@Override
	protected void draw(GL2 gl) {
		// With no ping, fillGrid also returns early, so the grid texture keeps whatever data it
		// last held until a ping is selected again.
		if (selectedPing == null) {
			return;
		}

		// Blending is on only for the textured grid pass, so the palette alpha shows the map
		// through; the outlines after it draw opaque.
		gl.glEnable(GL.GL_BLEND);
		gl.glBlendFunc(GL.GL_SRC_ALPHA, GL.GL_ONE_MINUS_SRC_ALPHA);
		pipeline.drawRotatedPing(gl, getView());
		gl.glDisable(GL.GL_BLEND);

		DataEntry key = selectedPing.getEntry();

		// Highlight current selection
		Set<MaskSet> selectedMasks = school.getSelection().getSchools().stream()
				.map(s -> s.getMask().getMask(key))
				.<MaskSet>filter(Objects::nonNull)
				.collect(Collectors.toSet());

		// Draw outlines of other schools
		Stream<MaskSet> others = school.getSchools().stream()
				.map(s -> s.getMask().getMask(key))
				.<MaskSet>filter(Objects::nonNull)
				.filter(m -> !selectedMasks.contains(m));
		gl.glLineWidth(2);
		gl.glColor3f(1, 1, 1);
		SchoolRenderer.drawSchool(gl, selectedPing, others);

		// Draw selected schools on top
		ColorPalette.setGreen(gl);

		// This is drawn last so that green outlines of selected schools cover any white outline at
		// the same place.
		SchoolRenderer.drawSchool(gl, selectedPing, selectedMasks.stream());
	}

	private void onDataChanged() {
		fillGrid();
		invalidate();
	}

	private void fillGrid() {
		if (selectedPing == null) {
			return;
		}

		// One row of samples per beam, as the masks hold them.
		int w = selectedPing.getFrame().getRows();
		int h = selectedPing.getFrame().getColumns();
		// Each rebuild starts from a fresh zero-filled array, so cells of entries that were
		// removed disappear; the size is rows times columns of the ping's frame.
		byte[] data = new byte[w * h];
		school.streamEntries(selectedPing.getEntry()).forEach((entry) -> {
			GridMath.fillCellBytes(entry, data, (byte)-1);
		});
		gridRenderer.setData(ByteBuffer.wrap(data), w, h);
	}
}
