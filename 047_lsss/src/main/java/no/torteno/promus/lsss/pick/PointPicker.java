/*
 * Turns a mouse click on the 3D view into a picked sample position. mouseClicked normalises the
 * click, asks RayBuilder for a point on the near plane in eye space, and maps that point and the
 * eye origin through the scene's model-view transform. findNearestPoint then searches the current
 * ping frame for the strongest sample near that ray that passes the grow-point limits, the depth
 * window and the colour-scale filter. A hit is handed to the PickReceiver and notified; a miss
 * leaves the receiver untouched.
 */
package no.torteno.promus.lsss.pick;

import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import org.jetbrains.annotations.Nullable;

import no.torteno.korona.data.frame.PingFrame;
import no.torteno.korona.data.frame.acoustic.beam.Ping;
import no.torteno.korona.data.util.transform.DepthTransformBuilder;
import no.torteno.korona.data.util.transform.FrameDepthTransformBuilder;
import no.torteno.promus.lsss.grow.GrowParameters;
import no.torteno.promus.lsss.project.CalibrationCache;
import no.torteno.promus.lsss.project.render.RenderContext;
import no.torteno.promus.lsss.session.SampleSelector;
import no.torteno.promus.lsss.session.SessionController;
import no.torteno.promus.lsss.echogram.storage.GrowController;
import no.torteno.promus.scene.PickReceiver;
import no.torteno.promus.scene.ProfileCalculator;
import no.torteno.promus.sonar.grid.GridSpec;
import no.torteno.tools.data.ValueFilter;
import no.torteno.tools.graphics.scene.ViewTransform;
import no.torteno.tools.math.geom.DepthTransform;
import no.torteno.tools.math.geom.LineGeometry;
import no.torteno.tools.math.geom.Position;

public class PointPicker extends MouseAdapter {

    /**
     * Package-visible because RayBuilder reads the camera through it.
     */
    final ProfileCalculator scene;
    private final PickReceiver target;
    private final SampleSelector dataSource;
    private final SessionController grid;
    private final CalibrationCache colorMap;
    private final RenderContext settings;
    private final GrowController state;

    public PointPicker(PickReceiver pickteller,
                       ProfileCalculator scene,
                       SampleSelector currentDepthFrame,
                       SessionController cacheJoin,
                       CalibrationCache gridTransform,
                       RenderContext mutateConstant,
                       GrowController growPointTransaction) {
        this.target = pickteller;
        this.scene = scene;
        this.dataSource = currentDepthFrame;
        this.grid = cacheJoin;
        this.colorMap = gridTransform;
        this.settings = mutateConstant;
        this.state = growPointTransaction;
    }

    @Override
    public void mouseClicked(MouseEvent e) {
        if (dataSource.getCurrent() == null) {
            return;
        }
        Point screenPoint = e.getPoint();
        float width = (float) scene.camera().width();
        float height = (float) scene.camera().height();
        // Maps pixels to the range -0.5..0.5, with y flipped so up is positive. Example: the
        // top-left pixel of an 800 by 600 view gives x -0.5 and y 0.5.
        float x = (float) screenPoint.getX() / width - 0.5f;
        float y = -((float) screenPoint.getY() / height - 0.5f);
        RayBuilder rayBuilder = new RayBuilder(this);
        rayBuilder.setMouse(x, y);
        rayBuilder.computeRay();
        Position e0Aim = rayBuilder.computeRay();
        ViewTransform matrix = scene.modelView();
        Position world = matrix.transform(Position.ORIGIN);
        Position processAim = matrix.transform(e0Aim);
        // Subtracting the mapped origin turns the mapped aim point into a direction from the eye
        // position.
        Position realAim = processAim.subtract(world);
        Position hit = findNearestPoint(realAim, world);
        // The receiver is updated and notified only when some sample qualifies.
        if (hit != null) {
            target.setPosition(hit);
            target.notifyPicked();
        }
    }

    // Returns the strongest accepted sample lying close to the pick ray, or null
    @Nullable
    private Position findNearestPoint(Position shootAt, Position origin) {
        PingFrame pingFrame = dataSource.getCurrent();
        if (pingFrame == null) {
            return null;
        }
        GridSpec pingGrid = pingFrame.attributes().get(GridSpec.class);
        if (pingGrid == null) {
            return null;
        }
        // Fan, range and depth limits are read afresh from the grow-point parameters on every
        // click.
        GrowParameters growPoint = state.getGrowPoint();
        int maxFan = growPoint.maxFanNumber.value();
        int minFan = growPoint.minFanNumber.value();
        int minVerticalFan = growPoint.minVerticalFanNumber.value();
        int maxVerticalFan = growPoint.maxVerticalFanNumber.value();
        float maxRange = growPoint.outerRange.value();
        float minRange = growPoint.innerRange.value();
        float maxDepth = growPoint.maxDepth.value();
        float minDepth = growPoint.minDepth.value();
        ValueFilter filter = settings.getSettings().display().colorScale().visibleRange();
        // The depth transform is built for each click from the session navigation, this frame and
        // the frame's calibration.
        DepthTransform depthTransform = ((DepthTransformBuilder) new FrameDepthTransformBuilder(grid.getNavigation(), pingFrame))
                .withFrame(pingFrame).withCalibration(colorMap.current().forFrame(pingFrame)).build();
        float maxValue = Float.NEGATIVE_INFINITY;
        Position found = null;
        // Samples farther than this from the ray, in position units, are ignored.
        int maxDist = 10;
        for (Ping ping : pingFrame.pings()) {
            int stamp = ping.beamIndex();
            int fanNumber = pingGrid.fanNumber(stamp);
            // The horizontal fan limit is half-open, with min inclusive and max exclusive, while
            // the vertical one below is inclusive at both ends after a +1 shift to one-based
            // numbers.
            if (fanNumber < minFan || fanNumber >= maxFan) {
                continue;
            }
            int verticalFanNumber = pingGrid.verticalFanIndex(stamp) + 1;
            if (verticalFanNumber < minVerticalFan || verticalFanNumber > maxVerticalFan) {
                continue;
            }
            float[] values = ping.values();
            for (int i = 0; i < ping.sampleCount(); ++i) {
                float range = ping.range(i);
                if (range < minRange || range > maxRange) {
                    continue;
                }
                Position atPoint = pingGrid.position(range, stamp);
                // The transform's value is negated before it is compared with the depth window.
                float depth = -depthTransform.valueAt(atPoint);
                if (depth < minDepth || depth > maxDepth) {
                    continue;
                }
                double dist = LineGeometry.distanceToLine(atPoint, shootAt, origin);
                // Written as a negated less-than so that a NaN distance is also rejected.
                if (!(dist < maxDist)) {
                    continue;
                }
                float value = values[i];
                // Keeps the largest accepted value; because the comparison is strict and negated,
                // ties and NaN keep the earlier sample.
                if (!filter.accepts(value) || !(value > maxValue)) {
                    continue;
                }
                found = atPoint;
                maxValue = value;
            }
        }
        return found;
    }
}
