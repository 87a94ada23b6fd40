/*
 * Builds the omni map view from a chain of transform, translation, rotation and group nodes under
 * the ortho root, and adds the data and overlay layers. Two toggles control how each new sweep
 * moves the view. With translation on, the translation node follows the sweep's position relative
 * to an anchored PositionRecord. With rotation on, the rotation node turns by the sample's
 * heading. The anchor is also what createTransformer returns, and the geographic conversions below
 * yield NaN while no transformer exists.
 */
package no.torteno.omni.node.overlay;

import java.awt.geom.Point2D;

import no.torteno.omni.view.SurveyModel;
import no.torteno.omni.model.data.Sample;
import no.torteno.omni.model.data.ViewMode;
import no.torteno.omni.model.data.geo.PositionRecord;
import no.torteno.omni.model.data.geo.RangeCalculator;
import no.torteno.omni.node.AbstractMapView;
import no.torteno.omni.node.DataTextureNode;
import no.torteno.omni.node.RadialLinesLayer;
import no.torteno.omni.node.RangeScaleLayer;
import no.torteno.omni.node.RingsLayer;
import no.torteno.omni.node.SectorLayer;
import no.torteno.tools.jogl.node.JoglTransformNode;
import no.torteno.tools.listening.ListenableProperty;
import no.torteno.tools.listening.Listener;
import no.torteno.tools.math.linalg.Matrix3;
import no.torteno.tools.math.linalg.TRS;
import no.torteno.tools.math.linalg.Vec3;
import no.torteno.tools.parameter.Name;
import no.torteno.tools.range.FloatRange;
import no.privenix.lsss.api.util.GeoPoint;

import org.jspecify.annotations.Nullable;

public final class OmniRootNode extends AbstractMapView {

  private final JoglTransformNode translationNode = new JoglTransformNode();
  private final JoglTransformNode rotationNode = new JoglTransformNode();

  public final ListenableProperty<Boolean> translationEnabled;
  public final ListenableProperty<Boolean> rotationEnabled;

  /**
   * Latitude longitude anchor position.
   */
  private @Nullable PositionRecord anchor;

  public OmniRootNode(SurveyModel model) {
    super(ViewMode.OMNI, model);

    translationEnabled = new ListenableProperty<>(false);
    rotationEnabled = new ListenableProperty<>(false);

    // Refreshes only the transforms whose toggle is on, so a disabled transform keeps its reset
    // state across sweeps.
    getSweepChanges().addListener((Listener) () -> {
      if (translationEnabled.getValue()) {
        updateTranslation();
      }
      if (rotationEnabled.getValue()) {
        updateRotation();
      }
    });

    translationEnabled.subscribe(value -> onTranslationToggled());
    rotationEnabled.subscribe(value -> onRotationToggled());

    // Order matters: rotation sits inside translation, so the layers are rotated about the local
    // origin and then moved by the anchored offset.
    orthoModule.getRootNode().addChild(transformNode);
    transformNode.addChild(translationNode);
    translationNode.addChild(rotationNode);
    rotationNode.addChild(groupNode);

    addLayer(new DataTextureNode(this, new Name("OmniTextureNode", "Data texture")));
    addLayer(new SectorLayer(this, new Name("OmniBlindAreaNode", "Blind area")));
    addLayer(new ShipDirectionNode(this, new Name("OmniShipDirectionNode", "Ship direction")));
    addLayer(new VerticalSliceNode(this, new Name("OmniVerticalSliceIndicatorNode", "Vertical slice indicator")));
    addLayer(new RangeScaleLayer(this, new Name("OmniHorizontalRangeNode", "Horizontal range")));
    addLayer(new RadialLinesLayer(this, new Name("OmniGridBeamsNode", "Grid beams")));
    addLayer(new RingsLayer(this, new Name("OmniGridRingsNode", "Grid rings")));
    addLayer(new TrackPointsNode(this, new Name("OmniShipTrackNode", "Ship track")));
    addLayer(new TargetTrackNode(this, new Name("OmniTargetTrackNode", "Target track")));
  }

  private void onTranslationToggled() {
    if (translationEnabled.getValue()) {
      attachAnchor();
    } else {
      detachAnchor();
    }
    repaint();
  }

  @Override
  public double getWorldRange() {
    // The heading is used only when rotation is on and a sweep exists; otherwise 0 is returned,
    // giving a zero-angle rotation.
    if (rotationEnabled.getValue()) {
      Sample sample = getSweep();
      if (sample != null) {
        return sample.getAttitude().getHeading();
      }
    }
    return 0;
  }

  private void onRotationToggled() {
    if (rotationEnabled.getValue()) {
      updateRotation();
    } else {
      // Turning rotation off resets to identity instead of keeping the last heading.
      rotationNode.setRotation(Matrix3.IDENTITY);
    }
    repaint();
  }

  private void updateRotation() {
    rotationNode.setRotation(Matrix3.createRotation(getWorldRange(), new Vec3(0, 0, 1)));
  }

  @Override
  protected void onRadiusChanged(Sample sample, float radius) {
    // Symmetric clipping on both axes, e.g. radius 500 gives -500..500 horizontally and
    // vertically, a square view centred on the origin.
    FloatRange range = FloatRange.of(-radius, radius);
    orthoModule.setClippingPlanes(range, range);
  }

  private void detachAnchor() {
    anchor = null;
    // The current translation is folded into the outer transform before being cleared, so the view
    // stays where it is when following stops.
    transformNode.setTRS(transformNode.getTRS().multiply(translationNode.getTRS()));
    translationNode.setTRS(TRS.IDENTITY);
  }

  private void attachAnchor() {
    Sample sample = getSweep();
    if (sample != null) {
      // Without a sweep the anchor is left unchanged, which stays null if nothing was anchored
      // yet.
      anchor = new PositionRecord(getParams(), sample);
      updateTranslation();
    }
  }

  private void updateTranslation() {
    PositionRecord transformer = getTransformer();
    if (anchor == null || transformer == null) {
      // When the anchor or transformer is missing, this falls back to building the anchor from the
      // current sweep.
      attachAnchor();
    } else {
      // The transformer's origin is expressed as a point in the anchor's frame, and that offset
      // becomes the translation.
      Point2D point = anchor.toPoint(transformer.getOrigin());
      translationNode.setTranslation(new Vec3(point));
    }
  }

  @Override
  protected @Nullable PositionRecord createTransformer() {
    return anchor;
  }

  @Override
  public GeoPoint toGeoPoint(Point2D p) {
    PositionRecord transformer = getTransformer();

    if (transformer == null) {
      // NaN coordinates tell callers that no position reference exists yet.
      return new GeoPoint(Double.NaN, Double.NaN);
    }

    return transformer.toGeoPoint(pixelToWorld(p));
  }

  @Override
  public Point2D toPoint2D(GeoPoint p, double radiusMeters) {
    PositionRecord transformer = getTransformer();

    if (transformer == null) {
      return new Point2D.Double(Double.NaN, Double.NaN);
    }

    return transformer.toPoint(p);
  }

  @Override
  public double toRange(Point2D p) {
    Sample sample = getSweep();

    if (sample == null) {
      return Double.NaN;
    }

    return RangeCalculator.computeRange(p, sample, getParams());
  }

  /**
   * Resets the outer transform to the inverse of the anchored translation.
   */
  public void notifyGeoPointChanged() {
    // onViewChanged follows the transform change so dependents see the new view.
    transformNode.setTRS(translationNode.getTRS().inverse());
    onViewChanged();
  }

}
