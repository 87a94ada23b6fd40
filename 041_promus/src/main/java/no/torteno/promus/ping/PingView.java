/*
 * Shows one PROMUS ping as a shader-rendered scene and keeps its rotation, scale and visible range
 * in step with the current heading. The constructor builds a node chain holding the ShaderRenderer
 * and Rotator, then registers a PingInputListener on the Swing thread. setPing takes bounds,
 * sample scale and zoom from a sector. setOrientation turns the root node and recomputes a square
 * view range from the fan's heading-relative extent. changeEvent reports view changes and
 * rotationEvent reports look-at rotations.
 */
package no.torteno.promus.ping;

import com.jogamp.opengl.GLContext;

import java.awt.Point;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

import no.torteno.korona.data.sector.SectorData;
import no.torteno.korona.data.sector.model.record.SectorGeometry;
import no.torteno.korona.data.util.SectorDataUtil;
import no.torteno.promus.sector.PromusSectorConfig;
import no.torteno.tools.FloatMath;
import no.torteno.tools.ResourceUtil;
import no.torteno.tools.event.Notifier;
import no.torteno.tools.gl.Rotator;
import no.torteno.tools.gl.RotatorInputHandler;
import no.torteno.tools.gl.input.IntArrayInput;
import no.torteno.tools.gl.input.LayerInput;
import no.torteno.tools.gl.input.SourceInput;
import no.torteno.tools.gl.scene.SceneCanvas;
import no.torteno.tools.gl.scene.SceneNode;
import no.torteno.tools.gl.shader.ShaderRenderer;
import no.torteno.tools.math.geometry.Quaternion;
import no.torteno.tools.math.geometry.Ray;
import no.torteno.tools.math.geometry.Vec3;
import no.torteno.tools.navigation.HeadingSource;
import no.torteno.tools.range.FloatRange;

import org.jetbrains.annotations.Nullable;

/** Class for viewing Promus ping data */
public final class PingView {
	/**
	 * Package-private so PingInputListener can repaint and focus it.
	 */
	final SceneCanvas canvas;
	private final SceneNode rootNode = new SceneNode();
	/**
	 * Carries the translation and zoom scale; getPixelsPerUnit divides by its x scale.
	 */
	private final SceneNode scaleNode = new SceneNode();
	final ShaderRenderer renderer;
	/**
	 * Renderer input whose values setDataValues replaces.
	 */
	private final IntArrayInput dataBuffer = new IntArrayInput();
	/**
	 * Package-private so PingInputListener can fire it after scrolling or reorienting.
	 */
	final Notifier changeEvent = new Notifier();
	private final Notifier rotationEvent = new Notifier();
	/**
	 * Last orientation applied; refresh and reset apply it again.
	 */
	private Orientation orientation;
	private final Rotator rotator;
	private final HeadingSource headingSource;
	/**
	 * Bounds of the last ping accepted by setPing, or EMPTY until then; fanExtent reads it on
	 * every orientation change.
	 */
	private Bounds sector;
	/**
	 * Half-width of the square view range, used for both axes.
	 */
	private float extent;

	/**
	 * Constructor.
	 * The canvas and scene graph are built and the input listeners are registered.
	 * <p>
	 * @param layerInput  input of layer highlights
	 * @param sourceInput input of data source
	 * @param context     existing context to reuse or null for private context
	 * @param headingSource source for heading view functionality
	 */
	public PingView(LayerInput layerInput, SourceInput sourceInput, @Nullable GLContext context, HeadingSource headingSource) {
		// These must be set before reset() runs below, since it reads extent and orientation.
		this.orientation = Orientation.HORIZONTAL;
		this.sector = Bounds.EMPTY;
		this.extent = 0.5f;
		// The Rotator calls back into rotateBy.
		rotator = new Rotator(this::rotateBy);
		final String frag = ResourceUtil.readText("no/torteno/promus/korona/resources/shaders/promusPing.frag");
		final String vert = ResourceUtil.readText("no/torteno/promus/korona/resources/shaders/promusPing.vert");
		renderer = new ShaderRenderer(vert, frag);
		this.headingSource = headingSource;

		// Build the GL scene graph
		canvas = new SceneCanvas(context, FloatRange.of(-1f, 6f));
		renderer.addInput(layerInput);
		renderer.addInput(sourceInput);
		renderer.addInput(dataBuffer);
		// Hierarchy: canvas root, then rootNode (orientation rotation), then scaleNode
		// (translation and zoom), then rotationNode holding the renderer and rotator.
		canvas.getRoot().addChild(rootNode);
		rootNode.addChild(scaleNode);
		final SceneNode rotationNode = new SceneNode();
		scaleNode.addChild(rotationNode);
		rotationNode.addChild(renderer);
		rotationNode.addChild(rotator);

		// Position the scene
		scaleNode.setTranslation(new Vec3(-0.5f, 0f, (float) (0.5 / Math.sqrt(2))));

		// Initial scale, then reset view
		final float smallScale = 0.25f / 100f;
		// The renderer's sample scale is the reciprocal of the node scale: 1 / 0.0025 = 400.
		scaleNode.setScale(smallScale);
		renderer.setSampleScale(1f / smallScale);
		reset();

		// Create the standard input listeners on swing thread
		SwingUtilities.invokeLater(() -> {
			// Runs later on the event dispatch thread, so the listeners are attached only after
			// the constructor has returned.
			final PingInputListener inputHandler = new PingInputListener(this, new RotatorInputHandler(rotator, canvas));
			canvas.getComponent().addMouseListener(inputHandler);
			canvas.getComponent().addMouseMotionListener(inputHandler);
			canvas.getComponent().addMouseWheelListener(inputHandler);
			canvas.getComponent().addKeyListener(inputHandler);
		});
	}

	/**
	 * Retrieves the main component.
	 * <p>
	 * @return the top level canvas component
	 */
	public JComponent getComponent() {
		return canvas.getComponent();
	}

	/**
	 * Retrieves the canvas.
	 * <p>
	 * @return the top level canvas
	 */
	public SceneCanvas getCanvas() {
		return canvas;
	}

	public void setDataValues(final int[] dataValues) {
		dataBuffer.setValues(dataValues);
		canvas.repaint();
	}

	/**
	 * Sets the ping to show.
	 * <p>
	 * If a null ping or one without PROMUS configuration or geometry
	 * is given, the ping is cleared by a scaling of 0.
	 * <p>
	 * @param sectorData ping to show
	 */
	public void setPing(@Nullable SectorData sectorData) {
		if (sectorData == null) {
			this.clearPing();
		} else {
			final PromusSectorConfig sectorConfig = (PromusSectorConfig) sectorData.getAttachments().find(PromusSectorConfig.class);
			final SectorGeometry geometry = sectorData.getGeometry();
			// clearPing only zeroes the sample scale; sector and extent keep their previous
			// values.
			if (sectorConfig == null || geometry == null) {
				this.clearPing();
			} else {
				renderer.setSampleScale(SectorDataUtil.getSampleScale(sectorData));
				Bounds newSector = Bounds.fromDataset(sectorData);
				this.sector = newSector;
				// The extent uses the new sector with the heading as it is now.
				this.extent = fanExtent(newSector);
				renderer.setBounds((float) newSector.minX(), (float) newSector.maxX(), (float) newSector.minY(),
							(float) newSector.maxY());
				// A sample distance of -1 clears the ping instead of zooming.
				this.setZoom(geometry.getZoomLevel(), SectorDataUtil.getSampleDistance(sectorData));
				canvas.setViewRange(FloatRange.of(-extent, extent), FloatRange.of(-extent, extent));
			}
		}
	}

	/**
	 * Returns 1 if the fan edges, offset by 360 minus heading mod 360, cross 0, 180 or 360
	 * degrees. Otherwise it returns the larger |sin| of the two edges rotated by 90 minus heading.
	 * Example: heading 90 and edges 0.5 and 1.0 rad give offset edges of 298.6 and 327.3 degrees,
	 * which cross nothing, so the result is max(sin 0.5, sin 1.0) = 0.841.
	 */
	private float sinCoverage(Bounds sector) {
		// Fan edge angles relative to heading, in degrees. If the fan straddles 0, 180 or 360 degrees the
		// coverage is 1.
		if (((360 - headingSource.getHeading() % 360) + Math.toDegrees(sector.minX())) < 180.0 &&
				((360 - headingSource.getHeading() % 360) + Math.toDegrees(sector.maxX())) >= 180.0) {
			return 1;
		} else if (((360 - headingSource.getHeading() % 360) + Math.toDegrees(sector.minX())) < 0.0 &&
					((360 - headingSource.getHeading() % 360) + Math.toDegrees(sector.maxX())) >= 0.0) {
			return 1;
		} else if (((360 - headingSource.getHeading() % 360) + Math.toDegrees(sector.minX())) < 360 &&
					((360 - headingSource.getHeading() % 360) + Math.toDegrees(sector.maxX())) >= 360) {
			return 1;
		} else {
			// Use extreme values
			return FloatMath.max((float) Math.abs(Math.sin(Math.toRadians(90.0f - headingSource.getHeading()) + sector.minX())),
					(float) Math.abs(Math.sin(Math.toRadians(90.0f - headingSource.getHeading()) + sector.maxX())));
		}
	}

	/**
	 * centered is half the |sin| of the heading angle. With heading 90 it is 0, so the earlier
	 * example returns 0.841.
	 */
	private float sinCoverageHalf(Bounds sector) {
		//Half the value for full normalization.
		float centered = 0.5f * (float) Math.abs(Math.sin(Math.toRadians(90.0f - headingSource.getHeading())));
		return FloatMath.max(centered, sinCoverage(sector) - centered);
	}

	/**
	 * Same scheme as sinCoverage, but it returns 1 when the edges cross 90 or 270 degrees.
	 */
	private float cosCoverage(Bounds sector) {
		if (((360 - headingSource.getHeading() % 360) + Math.toDegrees(sector.minX())) < 90.0 &&
				((360 - headingSource.getHeading() % 360) + Math.toDegrees(sector.maxX())) >= 90.0) {
			return 1;
		} else if (((360 - headingSource.getHeading() % 360) + Math.toDegrees(sector.minX())) < 270.0 &&
				((360 - headingSource.getHeading() % 360) + Math.toDegrees(sector.maxX())) >= 270.0) {
			return 1;
		} else {
			// Use extreme values
			return FloatMath.max((float) Math.abs(Math.cos(Math.toRadians(90.0f - headingSource.getHeading()) + sector.minX())),
					(float) Math.abs(Math.cos(Math.toRadians(90.0f - headingSource.getHeading()) + sector.maxX())));
		}
	}

	/**
	 * Example: heading 90 gives centered = 0.5, and cosCoverage = max(cos 0.5, cos 1.0) = 0.878,
	 * so the result is max(0.5, 0.378) = 0.5.
	 */
	private float cosCoverageHalf(Bounds sector) {
		//Half the value for full normalization.
		float centered = 0.5f * (float) Math.abs(Math.cos(Math.toRadians(90.0f - headingSource.getHeading())));
		return FloatMath.max(centered, cosCoverage(sector) - centered);
	}

	private float fanExtent(Bounds sector) {
		// For the example this is max(0.5, 0.841) = 0.841, giving a view range of -0.841 to 0.841.
		final float extentFinal = FloatMath.max(cosCoverageHalf(sector), sinCoverageHalf(sector));
		return extentFinal;
	}

	public void setZoom(final float zoomLevel, final int sampleDistance) {
		if (sampleDistance != -1) {
			// The scale is the reciprocal of zoom times distance; for example, zoom 2 and distance
			// 50 give 0.01. A zero product yields an infinite float scale, not an exception.
			scaleNode.setScale(1 / (zoomLevel * sampleDistance));
			canvas.repaint();
		} else clearPing();
	}

	/**
	 * Clears ping, setting scale to 0.
	 */
	public void clearPing() {
		// Bounds, zoom and sector are left as they were.
		renderer.setSampleScale(0.0f);
		canvas.repaint();
	}

	public SceneNode getScaleNode() {
		return scaleNode;
	}

	/**
	 * Sets the orientation of the view.
	 * <p>
	 * @param newOrientation orientation to use
	 */
	public void setOrientation(final Orientation newOrientation) {
		switch (newOrientation) {
			case ALONG:
				renderer.setViewDirection(new Vec3(0f, 0f, 1f));
				// ALONG looks along +z, and the root is turned about z by 90 minus the heading.
				final Quaternion quatAlong = Quaternion.fromAxisAngle(90.0f - headingSource.getHeading(), new Vec3(0f, 0f, 1f));
				rootNode.setRotation(quatAlong);
				break;
			case ATHWART:
				renderer.setViewDirection(new Vec3(
						(float) Math.sin(Math.toRadians(90.0f - headingSource.getHeading())),
						(float) Math.cos(Math.toRadians(90.0f - headingSource.getHeading())),
						0
				));
				final Quaternion quatAthwart1 = Quaternion.fromAxisAngle(-90, new Vec3(1f, 0f, 0f));
				final Quaternion quatAthwart2 = Quaternion.fromAxisAngle(180, new Vec3(0f, 1f, 0f));
				final Quaternion quatAthwart3 = Quaternion.fromAxisAngle(270.0f - headingSource.getHeading(), new Vec3(0f, 0f, 1f));
				// Quaternion products depend on order, so swapping these factors gives a different
				// orientation.
				rootNode.setRotation(quatAthwart2.multiply(quatAthwart1).multiply(quatAthwart3));
				break;
			case HORIZONTAL:
				renderer.setViewDirection(new Vec3(
						(float) -Math.sin(Math.toRadians((-headingSource.getHeading()))),
						(float) -Math.cos(Math.toRadians(-headingSource.getHeading())),
						0
				));
				final Quaternion quatHorizontal1 = Quaternion.fromAxisAngle(90, new Vec3(0f, 1f, 0f));
				final Quaternion quatHorizontal2 = Quaternion.fromAxisAngle(90, new Vec3(0f, 0f, 1f));
				final Quaternion quatHorizontal3 = Quaternion.fromAxisAngle(270.0f - headingSource.getHeading(), new Vec3(0f, 0f, 1f));
				rootNode.setRotation(quatHorizontal2.multiply(quatHorizontal1).multiply(quatHorizontal3));
				break;
		}
		// The extent is recomputed on every call because the heading may have changed since the
		// last one.
		extent = fanExtent(sector);
		canvas.setViewRange(FloatRange.of(-extent, extent), FloatRange.of(-extent, extent));
		// Stored only after the rotation and range have been applied.
		orientation = newOrientation;
		changeEvent.fire();
	}

	public void refresh() {
		// Applies the current orientation again, picking up the latest heading.
		setOrientation(orientation);
	}

	/**
	 * Rotate to look at a certain point.
	 * <p>
	 * @param worldSpace world point to rotate to
	 */
	public void rotateBy(Vec3 worldSpace) {
		renderer.lookAt(worldSpace);
		// Fires rotationEvent, not changeEvent.
		rotationEvent.fire();
		canvas.repaint();
	}

	/**
	 * Resets rotation of ping.
	 */
	public void resetView() {
		// Resets only the renderer's rotation; reset() also resets renderer state and applies the
		// orientation again.
		renderer.resetRotation();
		changeEvent.fire();
		canvas.repaint();
	}

	public ShaderRenderer getRenderer() {
		return renderer;
	}

	public Notifier getChangeEvent() {
		return changeEvent;
	}

	public Orientation getOrientation() {
		return orientation;
	}

	public Notifier getRotationEvent() {
		return rotationEvent;
	}

	public Rotator getRotator() {
		return rotator;
	}

	public void reset() {
		renderer.resetState();
		canvas.setViewRange(FloatRange.of(-extent, extent), FloatRange.of(-extent, extent));
		// setOrientation recomputes extent and view range again and fires changeEvent, so the
		// range set just above is replaced.
		setOrientation(orientation);
	}

	public Vec3 screenToWorld(Point p) {
		Ray ray = canvas.rayAt(p);
		// PingInputListener ignores a result of (-1, -1, -1).
		return renderer.pick(ray);
	}

	public float getPixelsPerUnit() {
		// Canvas pixel extent divided by the node scale; for example, 800 pixels at scale 0.01
		// give 80000.
		return canvas.getPixelExtent() / scaleNode.getScaleVector().getX();
	}
}
