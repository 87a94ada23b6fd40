/*
 * Shows the ping selected in the view as a translucent mask of all school beams, plus an outline
 * of each school at that ping. The dataset's selected schools are drawn last, in the selection
 * style. One listener, deferred to the UI dispatcher, handles structure, change and selection
 * events and ping selection. It refills the mask texture from the current beams and repaints.
 */
package no.torteno.map.selection;

import com.jogamp.opengl.GL;
import com.jogamp.opengl.GL2;

import java.awt.Color;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import no.torteno.profos.data.ping.Ping;
import no.torteno.profos.data.ping.PingKey;
import no.torteno.profos.data.ping.beams.BeamSelection;
import no.torteno.school.School;
import no.torteno.school.SchoolRegistry;
import no.torteno.profos.view.BeamGeometry;
import no.torteno.profos.view.SelectionStyle;
import no.torteno.profos.view.gl.MapLayer;
import no.torteno.profos.view.gl.TextureLayerRenderer;
import no.torteno.tools.concurrent.Dispatchers;
import no.torteno.tools.events.Listener;
import no.torteno.tools.events.Listeners;
import no.torteno.tools.events.ValueListener;
import no.torteno.tools.gl.GlSurface;
import no.torteno.tools.gl.texture.ByteTexture;
import no.torteno.tools.gl.texture.ColorTable;
import no.torteno.tools.options.DisplayName;

import org.jetbrains.annotations.Nullable;

/** Draws the school masks and outlines of the selected ping. */
public final class SelectedPingLayer extends MapLayer {
	private final SchoolRegistry dataset;
	private final ByteTexture textureRenderer = new ByteTexture();
	private final ColorTable colorTable = new ColorTable();
	private final TextureLayerRenderer bandLayer = new TextureLayerRenderer(textureRenderer, colorTable);
	@Nullable private Ping selectedPing;

	public SelectedPingLayer(ViewContext context, DisplayName config) {
		super(context.canvas(), config);
		dataset = context.dataset();

		Listener listener = Listeners.deferred(Dispatchers.UI, this::refresh);
		dataset.structureEvents().addListener(listener);
		dataset.changeEvents().addListener(listener);
		dataset.selection().events().addListener(listener);

		// Colour index 0 is fully transparent, and the other colour is white with alpha 153 of
		// 255, which is 60% opacity.
		int[] colors = {0, new Color(255, 255, 255, 153).getRGB()};
		colorTable.setColors(colors);

		view().selectedPing().addListener((ValueListener) s -> {
			// The new ping is stored before the shared listener fires, so refresh fills the
			// texture for it. An empty Optional clears the ping, and drawOverlay then draws
			// nothing.
			selectedPing = (Ping) ((Optional) s).orElse(null);
			listener.listen();
		});
	}

	@Override
	public void draw(GL2 gl, List<GlSurface> locations) {
		bandLayer.prepare(gl, locations);
	}

	@Override
	protected void drawOverlay(GL2 gl) {
		if (selectedPing == null)
			return;
		gl.glEnable(GL.GL_BLEND);
		gl.glBlendFunc(GL.GL_SRC_ALPHA, GL.GL_ONE_MINUS_SRC_ALPHA);
		bandLayer.draw(gl, view());
		gl.glDisable(GL.GL_BLEND);

		// Draw schools; the selected ones last, highlighted.
		PingKey time = selectedPing.key();
		// Only selected schools present at this ping are kept, so the exclusion below and the
		// highlighted pass cover the same schools.
		Set<School> selectedSchools = dataset.selection().selected().stream()
				.filter(school -> school.pingBeams().asMap().containsKey(time))
				.collect(Collectors.toSet());
		Stream<School> otherSchools = dataset.schoolsAt(time)
				.filter(school -> !selectedSchools.contains(school));
		gl.glLineWidth(2f);
		gl.glColor3f(1, 1, 1);
		// The other schools are drawn first in plain white; SelectionStyle then sets the style for
		// the selected schools, which are drawn on top.
		SchoolOutlines.draw(gl, selectedPing, otherSchools.map(beamsOf(time)));
		SelectionStyle.apply(gl);
		SchoolOutlines.draw(gl, selectedPing, selectedSchools.stream().map(beamsOf(time)));
	}

	private static Function<School, BeamSelection> beamsOf(PingKey time) {
		return s -> s.pingBeams().get(time);
	}

	private void refresh() {
		fillTexture();
		repaint();
	}

	private void fillTexture() {
		if (selectedPing == null)
			return;
		int columns = selectedPing.samples().columns();
		int rows = selectedPing.samples().rows();
		// One byte per sample cell, columns times rows, so 4 columns and 500 rows give 2000 bytes.
		// Cells of every school beam at the ping are painted with -1, and the rest stay 0.
		byte[] pixels = new byte[columns * rows];
		dataset.beamsAt(selectedPing.key()).forEach(beam -> {
			BeamGeometry.paint(beam, pixels, (byte)-1);
		});
		textureRenderer.setData(pixels, columns, rows);
	}
}
