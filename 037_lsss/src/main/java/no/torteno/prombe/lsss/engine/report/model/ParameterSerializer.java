/*
 * Computes a school's report parameters in the background and converts them to and from XML.
 * schedule queues a school, and the task accumulates over each masked ping: ping sections fill the
 * per-ping values while accumulator sections gather totals, which are written into a fresh
 * ParameterMap on finish. The result is stored on the school and the registry's observable fires.
 * toXml writes an allPings element for the aggregate values and a perPing element with one ping
 * element per entry, keyed by ntDate; fromXml reads that layout back against the current data
 * section.
 */
package no.torteno.prombe.lsss.engine.report.model;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import no.torteno.korona.data.model.PingData;
import no.torteno.korona.data.model.PingKey;
import no.torteno.korona.data.model.Time;
import no.torteno.korona.data.section.DataSection;
import no.torteno.korona.data.util.PingWeights;
import no.torteno.prombe.lsss.engine.context.EngineState;
import no.torteno.prombe.lsss.engine.schools.School;
import no.torteno.prombe.lsss.engine.schools.SchoolRegistry;
import no.torteno.prombe.lsss.engine.schools.parameters.ping.PingDepthSection;
import no.torteno.prombe.lsss.engine.schools.parameters.ping.PingSection;
import no.torteno.prombe.lsss.engine.report.section.Accumulator;
import no.torteno.prombe.lsss.engine.report.section.AccumulatorSection;
import no.torteno.prombe.lsss.engine.report.section.BoxSection;
import no.torteno.prombe.lsss.engine.report.section.DepthSection;
import no.torteno.prombe.lsss.engine.report.section.DistributionSection;
import no.torteno.prombe.lsss.engine.report.section.VolumeSection;
import no.torteno.prombe.sonar.model.SonarInfo;
import no.torteno.tools.concurrent.KeyedTaskQueue;
import no.torteno.tools.concurrent.TaskPool;
import no.torteno.tools.event.Listener;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;

public class ParameterSerializer {
    private final EngineState context;
    private final SchoolRegistry environment;
    /**
     * Aggregate sections in serialization order; DepthSection comes first and its finish only
     * reads per-ping values that are complete once the ping loop is done.
     */
    private final List<AccumulatorSection> sections = new ArrayList<AccumulatorSection>();
    /**
     * Sections computed and written per ping, into each ping's DistributionValues.
     */
    private final List<PingSection> bindings = new ArrayList<PingSection>();
    private final KeyedTaskQueue taskQueue = new KeyedTaskQueue(TaskPool.BACKGROUND);
    /**
     * Schools waiting for computation; membership is what decides whether a queued task still
     * runs.
     */
    private final Set<School> pending = ConcurrentHashMap.newKeySet();

    public ParameterSerializer(EngineState context, SchoolRegistry environment) {
        this.context = context;
        this.environment = environment;

        this.sections.add(new DepthSection());
        this.sections.add(new BoxSection());
        this.sections.add(new VolumeSection());
        this.sections.add(new DistributionSection());
        this.bindings.add(new PingDepthSection());

        // Drop pending work for schools that are no longer registered
        environment.getVersion().addListener((Listener) () -> this.pending.retainAll(environment.getSchools()));
    }

    public List<AccumulatorSection> getSections() {
        return this.sections;
    }

    public List<PingSection> getBindings() {
        return this.bindings;
    }

    /**
     * Adds to pending before submitting, so the task finds the school there when it runs;
     * scheduling twice before it runs puts the school in the set once.
     */
    public void schedule(School school) {
        this.pending.add(school);
        this.taskQueue.submit(school, () -> this.compute(school));
    }

    private void compute(School school) {
        // Skips the work when the school was dropped by the registry listener or an earlier task
        // already handled it; for a school scheduled twice, the second task finds nothing pending
        // and returns.
        if (!this.pending.remove(school)) {
            return;
        }
        school.setParameters(this.accumulate(school));
        this.environment.getObservable().fire(school);
    }

    /**
     * Builds one fresh accumulator per section for this run, so totals never carry over between
     * schools or runs.
     */
    private ParameterMap accumulate(School school) {
        DataSection dataSection = this.context.getDataSection();
        List<Accumulator> accumulators = this.sections.stream()
                .map(section -> section.createAccumulator(this.context, school))
                .collect(Collectors.toList());
        ParameterMap output = new ParameterMap();
        // Each masked ping first gets an entry in pingValues, then the ping sections, then the
        // ping's weight fed to every accumulator.
        school.getMask().getMasks().forEach((date, beams) -> {
            DistributionValues pingValues = new DistributionValues();
            // The entry is added before the SonarInfo check, so a ping without sonar metadata
            // still appears with an EMPTY value but contributes nothing to the totals.
            output.pingValues.put(date, pingValues);
            PingData header = dataSection.getPingData(date);
            SonarInfo ping = (SonarInfo) header.getAttributes().get(SonarInfo.class);
            if (ping == null) {
                return;
            }
            this.bindings.forEach(binding -> binding.compute(school, beams, dataSection, ping, header, pingValues));
            double weight = PingWeights.compute(dataSection, date);
            accumulators.forEach(accumulator -> accumulator.accumulate(ping, header, beams, weight));
        });
        // Finishing happens only after every ping is processed, because finish writes the totals
        // and DepthAccumulator reads all per-ping ranges.
        accumulators.forEach(accumulator -> accumulator.finish(output));
        return output;
    }

    public Element toXml(ParameterMap parameters) {
        Element root = DocumentHelper.createElement("parameters");

        Element allPings = root.addElement("allPings");
        ParameterSerializer.writeSections(allPings, this.sections, parameters.boxValues);

        Element perPing = root.addElement("perPing");
        // pingValues is a HashMap, so the order of the ping elements is not the ping order.
        parameters.pingValues.forEach((date, values) -> {
            Element ping = perPing.addElement("ping").addAttribute("ntDate", Long.toString(date.getNtDate()));
            ParameterSerializer.writeSections(ping, this.bindings, values);
        });

        return root;
    }

    /**
     * Example: DepthSection is top level, so its depth element goes straight under allPings, while
     * BoxSection adds a box element holding longitude, latitude, center, extent and rotation.
     */
    private static <C extends ParamBase> void writeSections(Element target, List<? extends ParameterSection<C>> sections, C values) {
        sections.forEach(section -> {
            Element section_ = section.isTopLevel() ? target : target.addElement(section.getKey().getName());
            section.getBindings().forEach(binding -> {
                binding.writeXml(section_.addElement(binding.getName()), values);
            });
        });
    }

    /**
     * Pings are matched by ntDate through findPingKey; entries whose time resolves to no ping in
     * the current data section are dropped.
     */
    public ParameterMap fromXml(Element root) {
        DataSection dataSection = this.context.getDataSection();
        ParameterMap output = new ParameterMap();
        ParameterSerializer.readSections(root.element("allPings"), this.sections, output.boxValues);
        Element perPing = root.element("perPing");
        perPing.elements().forEach(elem -> {
            PingKey date = dataSection.findPingKey(Time.fromNtDate(Long.parseLong(elem.attributeValue("ntDate"))), Time.DEFAULT);
            if (date == null) {
                return;
            }
            DistributionValues pingValues = new DistributionValues();
            output.pingValues.put(date, pingValues);
            ParameterSerializer.readSections(elem, this.bindings, pingValues);
        });
        return output;
    }

    /**
     * A missing section or binding element is skipped, leaving that field at its default in
     * values.
     */
    private static <C extends ParamBase> void readSections(Element source, List<? extends ParameterSection<C>> sections, C values) {
        sections.forEach(section -> {
            Element section_ = section.isTopLevel() ? source : source.element(section.getKey().getName());
            if (section_ == null) {
                return;
            }
            section.getBindings().forEach(binding -> {
                Element elem_ = section_.element(binding.getName());
                if (elem_ == null) {
                    return;
                }
                binding.readXml(elem_, values);
            });
        });
    }
}
