/*
 * Draws sector outlines on the polar plot for a set of attachments keyed by overlay style, each in
 * its style's colour, for the ping the owning plot currently shows. The data-signal listener
 * tracks that ping and drops the attachments when the ping becomes empty, while setBeams replaces
 * them and repaints.
 */
package no.torteno.echo.view;

import com.jogamp.opengl.GL2;

import java.util.Collections;
import java.util.Map;
import java.util.stream.Stream;

import no.torteno.profos.data.ping.PingSample;
import no.torteno.profos.data.ping.mask.AttributeData;
import no.torteno.plot.polar.PolarLayer;
import no.torteno.profos.gui.school.view.overlay.style.OverlayStyle;
import no.torteno.profos.school.attachment.Attachment;
import no.torteno.tools.gl.GlUtils;
import no.torteno.tools.options.OptionId;

import org.jetbrains.annotations.Nullable;

public class BeamLayer extends PolarLayer {
	private Map<OverlayStyle, Attachment> beamsByKey;
	private @Nullable PingSample ping;

	public BeamLayer(ViewContext context, OptionId parent) {
		super(context.getCanvas(), parent);

		beamsByKey = Collections.emptyMap();

		// Runs on every change of the owner's data; it clears the beams when the ping is empty but
		// does not repaint.
		getOwner().getDataSignal().addListener(ping -> {
			this.ping = ping.orElse(null);

			if (this.ping == null) {
				beamsByKey = Collections.emptyMap();
			}
		});
	}

	public Map<OverlayStyle, Attachment> getBeams() {
		return beamsByKey;
	}

	public void setBeams(Map<OverlayStyle, Attachment> beams) {
		this.beamsByKey = beams;

		repaint();
	}

	@Override
	protected void draw(GL2 gl) {
		if (ping == null) {
			return;
		}

		gl.glLineWidth(2);
		beamsByKey.forEach((beam, school) -> {
			AttributeData beams = school.get(ping.getAttribute());
			// Attachments that hold no data for this ping are skipped.
			if (beams == null) {
				return;
			}

			GlUtils.setColor(gl,
					beam.getColor());
			PolarDrawer.drawSectors(gl, ping,
					Stream.of(beams));
		});

	}
}
