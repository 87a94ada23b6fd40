/*
 * Computes a school's gravity-center track and an average velocity from its per-ping aspects.
 * render first collects the start times of morphology aspects marked closed. It then walks the
 * position aspects in order, recording each absolute center, whether its start time is in that
 * closed set, and per-step displacements with their time differences. The reported vector is the
 * displacement across the most recent unbroken run of closed pings divided by its elapsed seconds,
 * or the origin when that span is not positive.
 */
package no.torteno.promus.lsss.c.a.a.gravity;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import no.torteno.korona.util.value.Value;
import no.torteno.korona.util.value.VectorValue;
import no.torteno.korona.data.util.transform.PingTransform;
import no.torteno.promus.echo.EchoConfiguration;
import no.torteno.promus.lsss.school.SaveJobScheduler;
import no.torteno.promus.lsss.grow.School;
import no.torteno.promus.lsss.c.a.render.DetailPanel;
import no.torteno.promus.lsss.c.a.render.Renderer;
import no.torteno.promus.lsss.c.a.render.Section;
import no.torteno.promus.lsss.position.PositionAnalysis;
import no.torteno.promus.lsss.c.a.a.render.MorphologyAnalysis;
import no.torteno.tools.math.geometry.Vector3;
import no.torteno.tools.param.ParameterName;
import no.torteno.tools.concurrent.CancelToken;

import org.jetbrains.annotations.Nullable;

public final class GravityCenterResult extends Renderer {

    /**
     * Reported in m/s; it stays at the origin unless render finds a positive time span.
     */
    private final VectorValue gravityCenterParam = new VectorValue(new ParameterName("GravityCenterMovement", "Gravity center movement"), "m/s", "%.1f");
    private List<Vector3> centers = List.of();
    private List<Boolean> centerFlags = List.of();
    private List<Vector3> displacements = List.of();
    private List<Boolean> displacementFlags = List.of();
    private List<Long> timestamps = List.of();

    @Nullable
    private GravityCenterRenderer renderer;

    GravityCenterResult(Section<? extends Renderer> owner) {
        super(owner);
    }

    public List<Boolean> getCenterFlags() {
        return centerFlags;
    }

    public List<Vector3> getCenters() {
        return centers;
    }

    public VectorValue getGravityCenterParam() {
        return gravityCenterParam;
    }

    @Override
    public void render(School school, PingTransform sampler, EchoConfiguration config, CancelToken monitor,
                       boolean regrow, SaveJobScheduler growthCallback) {
        // numPings counts morphology aspects and is used only to size the lists below.
        int numPings = 0;
        int contSelected = 0;
        Vector3 firstPointInSureArea = null;
        Vector3 lastPointInSureArea = null;
        long firstTimeInSureArea = 0;
        long lastTimeInSureArea = 0;

        // Resetting first keeps a school with no usable run from showing a value left by an
        // earlier render.
        gravityCenterParam.setValue(Vector3.ORIGIN);
        // Pings whose morphology is closed are the ones used for the movement estimate
        Set<Long> gckTimes = new TreeSet<>();
        for (MorphologyAnalysis morphologyAnalysis : school.getAspectsOfType(MorphologyAnalysis.class)) {
            numPings++;
            if (morphologyAnalysis.getClosed().getValue()) {
                gckTimes.add(morphologyAnalysis.getStart());
            }
        }

        centers = new ArrayList<>(numPings);
        centerFlags = new ArrayList<>(numPings);
        displacements = new ArrayList<>(Math.max(numPings - 1, 0));
        displacementFlags = new ArrayList<>(Math.max(numPings - 1, 0));
        timestamps = new ArrayList<>(Math.max(numPings - 1, 0));
        // center and previousTime hold the preceding position aspect, so only steps after the
        // first yield a displacement, and displacements ends up one entry shorter than centers.
        Vector3 center = null;
        long previousTime = 0;
        boolean previousInGcMask = false;
        for (PositionAnalysis positionAnalysis : school.getAspectsOfType(PositionAnalysis.class)) {
            long ts = positionAnalysis.getStart();
            Vector3 newCenter = positionAnalysis.getGravityCenterAbsolute();
            long newTime = positionAnalysis.getTimeMillis();
            boolean inGcMask = gckTimes.contains(ts);
            centers.add(newCenter);
            centerFlags.add(inGcMask);

            if (inGcMask) {
                // A new run of selected pings restarts the first point
                if (contSelected == 0) {
                    firstPointInSureArea = newCenter;
                    firstTimeInSureArea = newTime;
                }
                lastPointInSureArea = newCenter;
                lastTimeInSureArea = newTime;
                contSelected++;
            } else {
                // Resetting the counter means only the most recent run sets the first and last
                // points. For example, flags T,T,F,T,T leave the run spanning the fourth and fifth
                // pings.
                contSelected = 0;
            }

            if (center != null) {
                displacements.add(newCenter.subtract(center));
                timestamps.add(newTime - previousTime);
                // A step is flagged only when both of its endpoints are closed pings.
                displacementFlags.add(inGcMask && previousInGcMask);
            }
            center = newCenter;
            previousTime = newTime;
            previousInGcMask = inGcMask;
        }
        // Times are in milliseconds, so the 0.001 factor converts them to seconds. For example, a
        // 10 m move over 5000 ms gives 10 / 5 = 2 m/s. A run of a single ping, or equal times,
        // leaves the origin.
        if (lastTimeInSureArea - firstTimeInSureArea > 0) {
            gravityCenterParam.setValue(
                    lastPointInSureArea.subtract(firstPointInSureArea).scale(1f / ((lastTimeInSureArea - firstTimeInSureArea) * 0.001f)));
        }
    }

    @Override
    public List<? extends Value> getChildren() {
        return List.of(gravityCenterParam);
    }

    @Override
    public DetailPanel createDetailPanel() {
        // The panel is created on the first call and reused on every later call.
        if (renderer == null) {
            renderer = new GravityCenterRenderer(this);
        }
        return renderer;
    }
}
