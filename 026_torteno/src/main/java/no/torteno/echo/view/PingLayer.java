/*
 * Renders the ping's school masks on the polar plot in two passes: a blended texture marking
 * masked samples, then sector outlines per school, with selected schools drawn last in the
 * selection colour. The texture is rebuilt by a deferred listener on the default dispatcher.
 * School changes, updates, selection changes and new pings all trigger it. Each rebuild rasterizes
 * all schools' data for the current ping into one byte per beam and sample, uploads it and
 * repaints.
 */
package no.torteno.echo.view;

import com.jogamp.opengl.GL2;

import java.awt.Color;
import java.nio.ByteBuffer;
import java.nio.IntBuffer;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import no.torteno.profos.data.ping.Attribute;
import no.torteno.profos.data.ping.PingSample;
import no.torteno.profos.data.ping.mask.AttributeData;
import no.torteno.profos.display.Masks;
import no.torteno.profos.display.SchoolColors;
import no.torteno.plot.polar.PolarLayer;
import no.torteno.plot.polar.SectorLayer;
import no.torteno.school.School;
import no.torteno.school.SchoolRegistry2;
import no.torteno.tools.concurrent.Dispatchers;
import no.torteno.tools.event.Listener;
import no.torteno.tools.event.Listeners;
import no.torteno.tools.gl.texture.ByteTexture;
import no.torteno.tools.gl.texture.ColorPalette;
import no.torteno.tools.options.OptionId;

import org.jetbrains.annotations.Nullable;

public class PingLayer extends PolarLayer {
	private final SchoolRegistry2 schools;
	private final ByteTexture geometry;
	private final ColorPalette palette;
	private final SectorLayer renderer;
	private @Nullable PingSample ping;

	public PingLayer(ViewContext context, OptionId parent) {
		super(context.getCanvas(), parent);

		this.schools = context.getSchools();
		this.geometry = new ByteTexture();
		this.palette = new ColorPalette();
		this.renderer = new SectorLayer(geometry, palette);

		Listener updatePieTextures = Listeners.deferred(Dispatchers.DEFAULT,
				this::onChange);
		schools.getChangeTracker().addListener(updatePieTextures);
		schools.getUpdates().addListener(updatePieTextures);
		schools.getSelection().getChanges().addListener(updatePieTextures);

		// The palette has two entries: 0, which as ARGB is fully transparent, and white with alpha
		// 153 (255 * 3 / 5).
		IntBuffer colors = IntBuffer.wrap(new int[] {
				0, new Color(255, 255, 255, 255 * 3 / 5).getRGB(),
		});
		palette.setColors(colors);

		getOwner().getDataSignal().addListener(ping -> {
			this.ping = ping.orElse(null);
			// The ping field is set before the deferred rebuild is triggered, because
			// uploadTexture reads it.
			updatePieTextures.listen();
		});
	}

	@Override
	public void init(GL2 gl) {
		renderer.init(gl);
	}

	@Override
	protected void draw(GL2 gl) {
		if (ping == null) {
			return;
		}

		gl.glEnable(GL2.GL_BLEND);
		gl.glBlendFunc(GL2.GL_SRC_ALPHA, GL2.GL_ONE_MINUS_SRC_ALPHA);
		renderer.draw(gl, getOwner());
		gl.glDisable(GL2.GL_BLEND);

		Attribute pa = ping.getAttribute();
		// Selected schools are kept only if their mask has this ping, and the unselected stream
		// excludes them, so no school is outlined twice.
		Set<School> schools2 = schools.getSelection().getSelected().stream()
				.filter(school -> school.getMask().asMap().containsKey(pa))
				.collect(Collectors.toSet())
				;

		Stream<School> unselecteds = schools.filterSchools(pa)
				.filter(s -> !schools2.contains(s))
				;

		gl.glLineWidth(2);
		gl.glColor3f(1, 1, 1);
		PolarDrawer.drawSectors(gl, ping, unselecteds.map(pingBeams(pa)));
		// Selected outlines are drawn second so they paint over any overlapping unselected ones.
		SchoolColors.setSelected(gl);
		PolarDrawer.drawSectors(gl, ping, schools2.stream().map(pingBeams(pa)));
	}

	/**
	 * @return each school's mask for the ping, {@code null} where none has been defined.
	 */
	private static Function<School, AttributeData> pingBeams(Attribute pa) {
		return (School s) -> s.getMask().get(pa);
	}

	private void onChange() {
		uploadTexture();
		repaint();
	}

	/**
	 * A texture of masked-ness.
	 * 
	 * Unselected = {@code 0}.
	 */
	private void uploadTexture() {
		if (ping == null) {
			return;
		}

		// Example: 4 beams and 100 samples give a 400-byte array, all 0 until each school's data
		// is rasterized into it with the value 0xFF.
		int beams = ping.getData().getBeamCount();
		int samples = ping.getData().getSampleCount();
		byte[] samplesAtOffsets = new byte[beams * samples];
		schools.streamSchoolData(ping.getAttribute())
				.forEach(beam -> Masks.rasterize(beam, samplesAtOffsets,
						(byte) 0xFF));
		ByteBuffer data = ByteBuffer.wrap(samplesAtOffsets);
		geometry.upload(data, beams, samples);
	}
}
