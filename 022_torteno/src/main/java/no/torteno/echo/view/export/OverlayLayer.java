package no.torteno.echo.view.export;

import com.jogamp.opengl.GL;
import com.jogamp.opengl.GL2;

import java.awt.Color;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import no.torteno.profos.model.Ping;
import no.torteno.profos.model.DataEntry;
import no.torteno.sonar.data.ping.mask.PingMask;
import no.torteno.playback.ColorPalette;
import no.torteno.playback.GridMath;
import no.torteno.echo.render.node.CanvasLayer;
import no.torteno.omni.node.CompositeRenderer;
import no.torteno.school.SchoolRegistry;
import no.torteno.tools.observable.Listener;
import no.torteno.tools.event.Listeners;
import no.torteno.tools.graphics.GlResource;
import no.torteno.tools.gl.grid.ColorTable;
import no.torteno.tools.gl.grid.GridSource;
import no.torteno.tools.gl.grid.GridTexture;
import no.torteno.tools.param.ParameterName;
import no.torteno.tools.task.TaskQueue;

import org.jspecify.annotations.Nullable;

/**
 * Rendering of colored grid cells on the playback map.
 */
public final class OverlayLayer extends CanvasLayer {
	private final SchoolRegistry school;
	private final GridTexture gridRenderer = new GridTexture();
	private final ColorTable colorMap = new ColorTable();
	private final CompositeRenderer pipeline = new CompositeRenderer((GridSource) gridRenderer, colorMap);
	private @Nullable Ping selectedPing;

	public OverlayLayer(ViewContext view, ParameterName name) {
		super(view.getCamera(), name);
		this.school = view.getData();
		// onDataChanged runs through TaskQueue.SHARED, not inside the notifying call.
		Listener lazy = Listeners.deferred(TaskQueue.SHARED, this::onDataChanged);
		lazy.listenTo(school.getChangeTracker(), school.getDirtySchools(), school.getSelection().getChangeTracker());

		int fourBytes = 0;
		// Two palette entries: fully transparent, and white with alpha 0x99, about 60% opaque.
		int[] palette = new int[]{
			fourBytes, // transparent black
			new Color(255, 255, 255, 0x99).getRGB()
		};
		colorMap.setColors(palette);

		// A new ping means a new grid, so the fill is redone.
		getCanvas().pingObservable().subscribe((Optional<Ping> ping) -> {
			selectedPing = ping.orElse(null);
			lazy.listen();
		});
	}

	@Override
	public void draw(GL2 gl, List<GlResource> layers) {
		pipeline.draw(gl, layers);
	}

	@Override
	protected void drawContent(GL2 gl) {
		// Nothing is drawn until a ping is selected.
		if (selectedPing == null) {
			return;
		}

		// Blending is on only for the filled grid; the outlines below are drawn opaque.
		gl.glEnable(GL.GL_BLEND);
		gl.glBlendFunc(GL.GL_SRC_ALPHA, GL.GL_ONE_MINUS_SRC_ALPHA);
		pipeline.render(gl, getCanvas());
		gl.glDisable(GL.GL_BLEND);

		DataEntry key = selectedPing.getEntry();

		// Highlight current selection
		Set<PingMask> selectedMasks = school.getSelection().getSelected().stream()
				.map(s -> s.getMask().get(key))
				.<PingMask>filter(Objects::nonNull)
				.collect(Collectors.toSet());

		// Draw outlines of other schools
		Stream<PingMask> others = school.getSchools().stream()
				.map(s -> s.getMask().get(key))
				.<PingMask>filter(Objects::nonNull)
				.filter(m -> !selectedMasks.contains(m));
		gl.glLineWidth(2);
		gl.glColor3f(1, 1, 1);
		SchoolRenderer.drawSchool(gl, selectedPing, others);

		// Draw selected schools on top
		ColorPalette.setGreen(gl);

		SchoolRenderer.drawSchool(gl, selectedPing, selectedMasks.stream());
	}

	private void onDataChanged() {
		fillGrid();
		repaint();
	}

	private void fillGrid() {
		// With no ping, the grid keeps its last data.
		if (selectedPing == null) {
			return;
		}

		int w = selectedPing.getGrid().getWidth();
		int h = selectedPing.getGrid().getHeight();
		// A fresh array each time clears cells left from the previous fill. For example, a 64 ×
		// 512 grid gives 32768 bytes.
		byte[] data = new byte[w * h];
		school.streamEntries(selectedPing.getEntry()).forEach((entry) -> {
			GridMath.fillCellBytes(entry, data, (byte)-1);
		});
		gridRenderer.setData(data, w, h);
	}
}
