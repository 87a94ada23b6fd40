/*
 * Computes a school's parameters and converts them to and from XML. compute builds one fresh
 * Calculator per whole-school group. It runs the per-ping samplers and then every calculator on
 * each ping of the school's mask, and stores the finished ParameterResult on the school. schedule
 * hands that work to a task pool, and pendingSchools merges repeated requests and drops schools
 * that leave the collection. toXml and fromXml walk the same two group lists, so the groups' field
 * order and names define the XML layout.
 */
package no.torteno.prombe.lsss.engine.parameter;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import no.torteno.korona.data.ping.PingMapping;
import no.torteno.tools.time.NtTime;
import no.torteno.korona.data.ping.Ping;
import no.torteno.korona.data.ping.PingIndex;
import no.torteno.korona.data.datamanager.DataFileSet;
import no.torteno.korona.data.util.PingSpacing;
import no.torteno.prombe.lsss.engine.core.EngineSession;
import no.torteno.prombe.lsss.engine.schools.School;
import no.torteno.prombe.lsss.engine.schools.SchoolCollection;
import no.torteno.prombe.lsss.engine.parameter.calculator.BoxGroup;
import no.torteno.prombe.lsss.engine.parameter.calculator.Calculator;
import no.torteno.prombe.lsss.engine.parameter.calculator.ComponentGroup;
import no.torteno.prombe.lsss.engine.parameter.calculator.DepthGroup;
import no.torteno.prombe.lsss.engine.parameter.calculator.DistributionGroup;
import no.torteno.prombe.lsss.engine.parameter.calculator.SurfaceGroup;
import no.torteno.prombe.lsss.engine.parameter.calculator.VolumeGroup;
import no.torteno.prombe.lsss.engine.school.parameter.depth.DepthSampler;
import no.torteno.prombe.lsss.engine.school.parameter.depth.DepthSamplerBase;
import no.torteno.prombe.beams.SectorGrid;
import no.torteno.tools.concurrent.KeyedExecutor;
import no.torteno.tools.concurrent.ThreadPools;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;

public final class ParameterSerializer {
    private final EngineSession session;
    private final SchoolCollection schools;
    /**
     * Whole-school groups. Their calculators are also finished in this order.
     */
    private final List<ComponentGroup> groups = new ArrayList<>();
    /**
     * Per-ping groups. Each one runs on a ping before the calculators do, writing into that ping's
     * PingValues.
     */
    private final List<DepthSamplerBase> pingGroups = new ArrayList<>();
    private final KeyedExecutor scheduler
            = new KeyedExecutor(ThreadPools.TaskPool);
    /**
     * Schools waiting for recalculation. This is a concurrent set because pool tasks remove
     * entries while callers add them.
     */
    private final Set<School> pendingSchools = ConcurrentHashMap.newKeySet();

    public ParameterSerializer(EngineSession session, SchoolCollection schools) {
        this.session = session;
        this.schools = schools;
        groups.add(new DepthGroup());
        groups.add(new BoxGroup());
        groups.add(new SurfaceGroup());
        groups.add(new VolumeGroup());
        groups.add(new DistributionGroup());

        pingGroups.add(new DepthSampler());
        // When the collection changes, pending entries for schools no longer in it are dropped, so
        // their queued tasks return without computing.
        schools.getChangeSignal().addListener(() ->
                pendingSchools.retainAll(schools.getSchools()));
    }

    /**
     * Returns the internal list itself, not a copy, so any change to it also affects compute and
     * the XML methods.
     */
    public List<ComponentGroup> getAllPingGroups() {
        return groups;
    }

    public List<DepthSamplerBase> getPingGroups() {
        return pingGroups;
    }

    /**
     * The school is added before the task is submitted, so the task will find it pending.
     * Scheduling twice before the first task runs gives one computation, because the second task
     * finds the entry already removed.
     */
    public void schedule(School school) {
        pendingSchools.add(school);
        scheduler.submit(school, () -> recalculate(school));
    }

    private void recalculate(School school) {
        // If the school is absent, an earlier task already handled this request or the school has
        // left the collection.
        if (!pendingSchools.remove(school)) {
            return;
        }
        compute(school, true);
    }

    /**
     * Calculators are created on every call, so no running state carries over between
     * computations. Mask entries come from a NavigableMap and are visited in key order;
     * SurfaceCalculator relies on this to detect adjacent pings.
     */
    public void compute(School school, boolean notifyListeners) {
        DataFileSet store = session.getCurrentFrame();
        List<Calculator> calculators
                = groups.stream()
                .map(g -> g.createCalculator(session, school))
                .toList();

        ParameterResult result = new ParameterResult();
        school.getMask().getEntries().forEach((ping, sectorShape) -> {
            PingValues pingValues = new PingValues();
            // The per-ping entry is added before the angle check, so pings without a SectorGrid
            // still appear, with default values.
            result.pingValues.put(ping, pingValues);
            Ping pingData = store.getPing(ping);
            SectorGrid sectorGrid = pingData.get(SectorGrid.class);
            if (sectorGrid == null) {
                return;
            }
            // DepthCalculator later derives depthRange from these PingValues.
            pingGroups.forEach(p -> p.computeDepth(
                    school, sectorShape, store, sectorGrid, pingData, pingValues));
            double qual = PingSpacing.of(store, ping);
            calculators.forEach(xx -> xx.accumulate(
                    sectorGrid, pingData, sectorShape, qual));
        });

        // finish runs only after all pings are processed, so DepthCalculator sees every per-ping
        // entry.
        calculators.forEach(x -> x.finish(result));
        result.complete = true;
        school.setParameterResult(result);

        if (notifyListeners) {
            schools.getListeners().fire(school);
        }
    }

    /**
     * Produces parameters/allPings for the whole-school values and parameters/perPing/ping
     * elements, one per entry with an ntDate attribute. Ping order follows HashMap iteration and
     * is unspecified.
     */
    public Element toXml(ParameterResult result) {
        Element parent = DocumentHelper.createElement("parameters");
        writeGroups(parent.addElement("allPings"), groups, result.values);

        Element perPing = parent.addElement("perPing");
        result.pingValues.forEach((ping, values) ->
                writeGroups(perPing.addElement("ping")
                                .addAttribute("ntDate",
                                        Long.toString(ping.getNtDate())),
                        pingGroups,
                        values));
        return parent;
    }

    private static <C extends SampleValue> void writeGroups(
            Element element, List<? extends ParameterGroup<C>> groups, C value) {
        groups.forEach(g -> {
            // getName asserts that the group is not top-level, so this check must come first.
            Element ge = g.isTopLevel()
                    ? element
                    : element.addElement(g.getName().getName());
            g.getFields().forEach(f -> f.writeXml(
                    ge.addElement(f.getLabel()), value));
        });
    }

    /**
     * Inverse of toXml, resolved against the current frame. Each ntDate maps to the closest ping
     * there, and unmatched pings are skipped. complete is false if any group or field element is
     * missing; fields absent from the XML keep their defaults.
     */
    public ParameterResult fromXml(Element element) {
        DataFileSet store = session.getCurrentFrame();
        ParameterResult values = new ParameterResult();
        Element allPings = element.element("allPings");
        AtomicBoolean missing = new AtomicBoolean();
        readGroups(allPings, groups, values.values, missing);

        element.element("perPing").elements().forEach(e -> {
            PingIndex ping = store.getClosestPingIndex(
                    PingMapping.ofTime(NtTime.toMillis(Long.parseLong(e.attributeValue("ntDate")))),
                    PingMapping.TIME);
            if (ping == null) {
                return;
            }
            PingValues pingValues = new PingValues();
            // If two ntDates resolve to the same ping, only the later one's values are kept.
            values.pingValues.put(ping, pingValues);
            readGroups(e, pingGroups, pingValues, missing);
        });

        values.complete = !missing.get();
        return values;
    }

    private static <C extends SampleValue> void readGroups(
            Element element, List<? extends ParameterGroup<C>> groups, C value,
            AtomicBoolean missing) {
        groups.forEach(g -> {
            Element ge = g.isTopLevel()
                    ? element
                    : element.element(g.getName().getName());
            if (ge == null) {
                missing.set(true);
                return;
            }
            g.getFields().forEach(f -> {
                Element fe = ge.element(f.getLabel());
                if (fe == null) {
                    missing.set(true);
                    return;
                }
                f.readXml(fe, value);
            });
        });
    }
}
