/*
 * Draws the current ping as a blended texture sector, then white outline geometry on top. The
 * canvas's ping change events rebuild a byte texture from the ping's masks. The draw pass hands
 * that texture to the composite renderer, then draws two scaled arcs and either the live blind
 * sector or the vertical blind sector with up to two depth chords. The composite renderer and the
 * shared arc shape register their GL resources through collectResources. Nothing is drawn while
 * the view has no ping.
 */
package no.torteno.omni.node;

import com.jogamp.opengl.GL2;

import java.awt.Color;
import java.nio.ByteBuffer;
import java.nio.IntBuffer;
import java.util.List;

import no.torteno.profos.config.ProfosTransducerSettings;
import no.torteno.b.b.b.mask.MaskBuilder;
import no.torteno.playback.GridMath;
import no.torteno.profos.model.AngleRange;
import no.torteno.profos.model.Ping;
import no.torteno.tools.graphics.ArcShape;
import no.torteno.tools.graphics.GlResource;
import no.torteno.tools.observable.Listener;
import no.torteno.tools.texture.ByteTexture2D;
import no.torteno.tools.texture.IntTexture1D;
import no.torteno.tools.param.ParameterName;

/**
 * Shows the current ping as a textured sector
 * <p>
 * Along with the texture, two scaled arcs, the analysis sector and, when not live, two horizontal lines are drawn.
 */
public final class PingView extends OverlayLayer {

	private final ByteTexture2D pings = new ByteTexture2D();
	private final IntTexture1D styles = new IntTexture1D();
	private final CompositeRenderer renderer = new CompositeRenderer(pings, styles);
	private final ArcShape overlayRenderer = new ArcShape();

	/**
	 * Constructor
	 *
	 * @param view The viewer to which this overlay belongs
	 */
	public PingView(PingCanvas view, ParameterName kind) {
		super(view, kind);

		// Two-entry color map: semi-transparent white first, then a zero entry.
		int[] colorMap = {new Color(0xff, 0xff, 0xff, 0x4d).getRGB(), 0};
		styles.setData(IntBuffer.wrap(colorMap));

		// Runs on each ping change of the view. That includes the null-then-same-ping reload the
		// canvas does after a settings change, so the texture follows edited transducer settings.
		Listener listener = this::rebuildBitmap;
		view.pingObservable().addListener(listener);
	}

	@Override
	public void collectResources(GL2 gl, List<GlResource> resources) {
		renderer.drawLayers(gl, resources);
		overlayRenderer.register(gl, resources);
	}

	@Override
	public void draw(GL2 gl) {
		Ping ping = getPing();
		if (ping == null) {
			return;
		}

		drawBase(gl);
		drawPing(gl, ping);
	}

	private void drawBase(GL2 gl) {
		// Alpha blending is on only around the texture, so its transparent cells let the
		// background through; the lines drawn afterwards stay opaque.
		gl.glBlendFunc(GL2.GL_SRC_ALPHA, GL2.GL_ONE_MINUS_SRC_ALPHA);
		gl.glEnable(GL2.GL_BLEND);
		renderer.drawRotatedPing(gl, getView());
		gl.glDisable(GL2.GL_BLEND);
	}

	private void drawPing(GL2 gl, Ping ping) {
		gl.glColor3f(1, 1, 1);
		gl.glLineWidth(3);

		drawRing(gl, ping);
		drawSpokes(gl, ping);

		ProfosTransducerSettings debugInfo = getView().getTransducerSettings();
		if (getView().isLive()) {
			// Live: the wedge is centred opposite the ping bearing, which is converted to radians
			// and turned by pi.
			drawSector(gl, ping, debugInfo.blindSector.getValue(), Math.toRadians(ping.getBearing()) + Math.PI);
		} else {
			drawSector(gl, ping, debugInfo.verticalBlindSector.getValue(), -Math.PI / 2);
			// Lines at the two limits, measured from the origin value
			float azimuth = debugInfo.depthOffset.getValue();
			// Depth limits are measured from the offset: offset 2 and min depth 12 give 10, drawn
			// at y = -10 below the origin.
			float azAxisY1 = debugInfo.verticalMinDepth.getValue() - azimuth;
			float azAxisY2 = debugInfo.verticalMaxDepth.getValue() - azimuth;
			drawChord(gl, ping, -azAxisY1);
			drawChord(gl, ping, -azAxisY2);
		}
	}

	/**
	 * Recomputes the bitmap of the current ping
	 */
	private void rebuildBitmap() {
		Ping ping = getPing();
		if (ping == null) {
			return;
		}
		MaskBuilder source = new MaskBuilder(ping, getView().getTransducerSettings());
		int width = ping.getFrame().getRows();
		int height = ping.getFrame().getColumns();
		// One byte per cell: 256 rows by 100 columns gives 25,600 bytes.
		byte[] bytes = new byte[width * height];
		GridMath.fillCellBytes(source.getMasks(), bytes, (byte) (-1));
		pings.setData(ByteBuffer.wrap(bytes), width, height);
	}

	private void drawRing(GL2 gl, Ping ping) {
		// The blind zone is in metres, like the ping's range; a zero or negative radius draws
		// nothing.
		float scale = getView().getTransducerSettings().blindZone.getValue();
		drawScaledCircle(gl, ping, scale);
	}

	private void drawSpokes(GL2 gl, Ping ping) {
		float scale = getView().getTransducerSettings().samplingRange.getValue();
		drawScaledCircle(gl, ping, scale);
	}

	private void drawScaledCircle(GL2 gl, Ping ping, float scale) {
		if (scale <= 0) {
			return;
		}

		AngleRange range = ping.getAngleRange();

		gl.glPushMatrix();
		gl.glScalef(scale, scale, 1);
		gl.glRotated(ping.getOmniBearing(), 0, 0, 1);

		// The arc shape is shared by both circles, so its arc is reset before each draw.
		overlayRenderer.setArc(ping.getFrame().getRows(), range.getStart(), range.getEnd());
		overlayRenderer.draw(gl);

		gl.glPopMatrix();
	}

	private static void drawSector(GL2 gl, Ping ping, float angleWidth, double angle) {
		if (angleWidth <= 0) {
			return;
		}

		double halfAngle = Math.toRadians(angleWidth / 2);
		// The edges lie half the width either side of the centre angle: 30 degrees around -pi/2
		// gives -105 and -75 degrees, each edge as long as the frame width.
		drawWedge(gl, angle - halfAngle, angle + halfAngle, ping.getFrameWidth());
	}

	private static void drawWedge(GL2 gl, double angle1, double angle2, double radius) {
		// Tip, origin, tip as one strip draws the two wedge sides without closing the arc.
		gl.glBegin(GL2.GL_LINE_STRIP);
		double x1 = radius * Math.cos(angle1);
		double y1 = radius * Math.sin(angle1);
		gl.glVertex2d(x1, y1);
		gl.glVertex2f(0, 0);
		double x2 = radius * Math.cos(angle2);
		double y2 = radius * Math.sin(angle2);
		gl.glVertex2d(x2, y2);
		gl.glEnd();
	}

	private static void drawChord(GL2 gl, Ping ping, float x) {
		// Only chords below the origin are drawn; x >= 0 means a depth not greater than the
		// offset, and -x beyond the radius lies outside the frame.
		if (x >= 0) {
			return;
		}
		float radius = ping.getFrameWidth();
		if (-x > radius) {
			return;
		}
		// Half-length of the chord at y = x: radius 50 and x = -10 give sqrt(2400), about 49.
		float height = (float) Math.sqrt(radius * radius - x * x);
		gl.glBegin(GL2.GL_LINES);
		gl.glVertex2f(-height, x);
		gl.glVertex2f(height, x);
		gl.glEnd();
	}
}
