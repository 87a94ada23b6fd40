/*
 * Probe view that draws two patterned shaded boxes and clips each at a point along the ping's
 * beam. setStart and setEnd store the two beam distances and fire the change notifier. updateRays
 * turns those distances into scene positions through the ping's world transform and passes them,
 * with the beam direction, to the boxes. The constructor wires sample selection, school selection
 * and pending grow changes to applyGrowParams.
 */
package no.torteno.promus.lsss.view;

import no.torteno.korona.data.ping.Ping;
import no.torteno.korona.data.util.navigation.NavigationInfo;
import no.torteno.promus.lsss.school.School;
import no.torteno.promus.lsss.school.SchoolManager;
import no.torteno.promus.lsss.project.CalibrationCache;
import no.torteno.promus.lsss.project.ProjectContext;
import no.torteno.promus.lsss.session.SampleSelector;
import no.torteno.promus.lsss.echogram.storage.GrowController;
import no.torteno.promus.lsss.pick.ShadedBox;
import no.torteno.promus.positioning.PingPositionCalculator;
import no.torteno.tools.event.Notifier;
import no.torteno.tools.event.SimpleListener;
import no.torteno.tools.graphics.scene.SceneFrame;
import no.torteno.tools.math.vector.Position;
import no.torteno.tools.math.vector.Transform;

public class RayProbeView extends ProbeView {

    private final ShadedBox ub;
    private final ShadedBox lb;
    private final Notifier changeNotifier = new Notifier();
    private final SceneFrame in;
    /**
     * Distance along the beam axis where the upper box is clipped; p2 plays the same role for the
     * lower box.
     */
    private float p1;
    private float p2;

    @Override
    protected void setStart(float first) {
        p1 = first;
        changeNotifier.fire();
    }

    @Override
    protected void setEnd(float second) {
        p2 = second;
        changeNotifier.fire();
    }

    /**
     * Creates a new CalibrationCache and NavigationInfo on each call, then uses p1 and p2 as last
     * set by setStart and setEnd.
     */
    public void updateRays(Ping ping, ProjectContext al) {
        CalibrationCache cal = new CalibrationCache(
                al.getModel());
        NavigationInfo info = new NavigationInfo(al
                .getSchoolLookup().getNavigation(), ping.getChannel().getTransducerId());
        Transform worldTransform =
                new PingPositionCalculator(info, cal.getCalibration())
                .computeTransform(ping);
        // point "nail" in beam coords at start of range
        Position r1 = new Position(0, 0, p1);
        // For example, a p2 of 30 gives the beam-coordinate point (0, 0, 30), which is 30 units
        // along the beam axis.
        Position r2 = new Position(0, 0, p2);
        Position nail = in.toScene( worldTransform.apply(r1));
        Position receiver = in.toScene(worldTransform.apply(r2));
        // Subtracting the transformed origin cancels the translation, leaving the beam axis
        // direction in world coordinates.
        Position normal = worldTransform.apply(
                new Position(0, 0, 1)).subtract(worldTransform.apply(new Position(0, 0, 0)))
                .normalize();
        ub.updateUniforms(ping);
        lb.updateUniforms(ping);
        ub.setClipRange(nail, normal);
        // The lower box is clipped against the beam normal, like the upper box.
        lb.setClipRange(receiver, normal);
    }


    public RayProbeView(SchoolManager scene, GrowController restore,
            SampleSelector settings, SceneFrame in, boolean small) {
        super(scene);
        this.in = in;
        ub = new UpperPatternShader(this, this.in, small, new Position(0.2f, 0.2f, 1f));
        lb = new LowerPatternShader(this, this.in, small, new Position(0.2f, 0.2f, 1f));
        addShader(lb);
        addShader(ub);

        // refresh the range when the selection or the grow settings change
        settings.getSelection().addListener((SimpleListener) () -> this.updateRange(scene, restore));
        // Pending grow changes apply the controller's grow point even while a school is selected.
        restore.getPendingChanges().addListener((SimpleListener) () -> applyGrowParams(restore.getGrowPoint()));


        scene.getSelectionChanged().addListener((SimpleListener) () -> this.updateRange(scene, restore));
    }

    private void updateRange(SchoolManager scene, GrowController restore) {
        // A selected school's own grow parameters take precedence; with no school selected, the
        // controller's grow point is applied.
        School s = scene.getSelectedSchool();
        if (s != null) {
            applyGrowParams(s.getGrowParams());
        } else {
            applyGrowParams(restore.getGrowPoint());
        }
    }

    public Notifier getChangeNotifier() {
        return changeNotifier;
    }
}
