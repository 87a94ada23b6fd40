/*
 * Computes wireframe boxes for detected schools near the current ping. Any change to the current
 * ping, the result sink's added or updated schools, the school selection or the line length
 * parameter rebuilds both lists and redraws. Schools whose ping range meets a window around the
 * current ping are turned into eight corners each and split by selection. The renderer draws the
 * two lists in different colours.
 */
package no.torteno.prombe.lsss.ping2;

import com.google.common.collect.ImmutableList;

import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import no.torteno.korona.data.index.PingIndex;
import no.torteno.korona.data.ping.Ping;
import no.torteno.korona.data.ping.PingData;
import no.torteno.korona.data.ping.PingRange;
import no.torteno.korona.data.ping.Rounding;
import no.torteno.prombe.lsss.engine.context.Transform;
import no.torteno.prombe.lsss.engine.schools.School;
import no.torteno.tools.geo.GeoMath;
import no.torteno.tools.geo.GeoPosition;
import no.torteno.tools.graphics.canvas.Renderable;
import no.torteno.tools.labels.Label;
import no.torteno.tools.math.vector.Vec3;
import no.torteno.tools.signal.UpdateScheduler;

class SchoolBoxesLayer extends PingViewBase {

    private final Renderable renderer;
    /**
     * Both lists are replaced as a whole by new immutable lists and never changed in place; they
     * are empty when there is no current ping.
     */
    private List<List<Vec3>> boxes = Collections.emptyList();
    private List<List<Vec3>> selectedBoxes = Collections.emptyList();

    SchoolBoxesLayer(SurveyLayer owner) {
        super(owner, new Label("SchoolBoundingBoxes", "School bounding boxes"));
        this.renderer = new SchoolBoxRenderer(this);
    }

    @Override
    public Renderable getRenderer() {
        return renderer;
    }

    @Override
    protected void registerInputs(UpdateScheduler scheduler) {
        scheduler.schedule(asTask(this::recompute),
                getEngineContext().getCurrentPing().getSignal(),
                getEngineContext().getResultSink().getAddedSignal(),
                getEngineContext().getResultSink().getUpdatedSignal(),
                getEngineContext().getSelectedSchools().getSignal(),
                getOwner().lineLengthParameter.getSignal());
    }

    @Override
    protected void update() {
        recompute();
    }

    @Override
    protected void reset() {
        // Clears without redrawing, unlike recompute.
        clearBoxes();
    }

    private void recompute() {
        PingData ping = getEngineContext().getCurrentPing().get();
        if (ping == null) {
            clearBoxes();
        } else {
            buildBoxes(ping.getPing());
        }
        refreshView();
    }

    private void clearBoxes() {
        boxes = Collections.emptyList();
        selectedBoxes = Collections.emptyList();
    }

    private void buildBoxes(Ping ping) {
        int lineLength = getOwner().lineLengthParameter.getValue();
        PingIndex converter = getEngineContext().getGeometry().getSource().getPingIndex();
        // Example: line length 50 at ping index 1000 gives a window from the ping nearest index
        // 950 to the one nearest 1050.
        PingRange window = PingRange.of(
                converter.find(ping.getIndex() - lineLength, Rounding.NEAREST),
                converter.find(ping.getIndex() + lineLength, Rounding.NEAREST));
        Transform t = new Transform(getEngineContext().getGeometry(), ping.getPosition());
        Set<School> selected = getEngineContext().getSelectedSchools().get();
        ImmutableList.Builder<List<Vec3>> builder = ImmutableList.builder();
        ImmutableList.Builder<List<Vec3>> selectedBuilder = ImmutableList.builder();
        getEngineContext().getResultSink().getSchools().stream()
                .filter(school -> school.getRange().intersects(window))
                .forEach(school -> {
                    List<Vec3> box = projectBox(school, t);
                    // Selected schools go only to the selected list, so each box appears in
                    // exactly one list.
                    if (selected.contains(school)) {
                        selectedBuilder.add(box);
                    } else {
                        builder.add(box);
                    }
                });
        boxes = builder.build();
        selectedBoxes = selectedBuilder.build();
    }

    /**
     * Builds corners around the box centre with axes turned by the heading in degrees: heading 0
     * gives x (1,0,0), and heading 90 gives x near (0,1,0) and y near (-1,0,0); z stays vertical.
     * Size components are full lengths, halved in buildCorners.
     */
    private static List<Vec3> projectBox(School school, Transform t) {
        Vec3 center = school.getParameters().box.center;
        Vec3 shape = school.getParameters().box.size;
        double angle = Math.toRadians(school.getParameters().box.heading);
        float cos = (float) Math.cos(angle);
        float sin = (float) Math.sin(angle);
        Vec3 x = new Vec3(cos, sin, 0);
        Vec3 y = new Vec3(-sin, cos, 0);
        Vec3 z = new Vec3(0, 0, 1f);
        GeoPosition srcFrame = school.getParameters().box.position;
        return toScreen(BoundingBoxLayer.buildCorners(x, y, z, center, shape), srcFrame, t);
    }

    /**
     * Shifts every corner by the offset from the transform's origin to the box's own reference
     * position; with no origin, the corners are left unshifted.
     */
    private static List<Vec3> toScreen(List<Vec3> corners, GeoPosition src, Transform t) {
        GeoPosition tgt = t.getProvider().getOrigin();
        Vec3 shift = tgt != null
                ? new Vec3(GeoMath.offset(tgt, src))
                : Vec3.ZERO;
        return corners.stream().map(shift::add).collect(Collectors.toList());
    }

    List<List<Vec3>> updateVisibility() {
        return boxes;
    }

    List<List<Vec3>> getSelectedBoxes() {
        return selectedBoxes;
    }
}
