/*
 * Builds a node tree that groups a fixed set of renderer families (aspects) and data item families
 * (distributions) and exposes their parameters and views. The constructor creates five aspects and
 * six distributions in a set order. It then collects each family's child view and extra view,
 * keeping only sections that hold parameters. getParameters joins aspect parameters and then
 * distribution parameters, and getMembers filters that result to value parameters. The three group
 * methods pass a pair of lists to pingGroups, which wraps them into up to two named NodeGroups.
 * The lists are filled once in the constructor, and getAspects and getDistributions hand out the
 * fields themselves, so callers share them.
 */
package no.torteno.promus.lsss.c.a.render;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import no.torteno.promus.lsss.engine.core.DepthEngine;
import no.torteno.promus.lsss.school.aspects.distribution.DistributionAspect;
import no.torteno.promus.lsss.school.aspects.distribution.SvDistributionAspect;
import no.torteno.promus.lsss.c.a.a.gravity.GravityCenterMovement;
import no.torteno.promus.lsss.holes.HoleFeature;
import no.torteno.promus.lsss.holes.HoleParameters;
import no.torteno.promus.lsss.c.a.a.render.MorphologyModule;
import no.torteno.promus.lsss.c.a.a.render.MorphologyModule2;
import no.torteno.promus.lsss.c.a.a.nuclei.NucleiMovement;
import no.torteno.promus.lsss.c.a.a.nuclei.NucleiSettings;
import no.torteno.promus.lsss.position.PositionModel;
import no.torteno.promus.lsss.c.a.a.semivariogram.SemivariogramMethod;
import no.torteno.tools.model.SectionNode;
import no.torteno.tools.param.Parameter;
import no.torteno.tools.param.ParameterName;
import no.torteno.tools.param.ParameterSource;
import no.torteno.tools.param.ValueParameter;
import no.torteno.tools.node.Node;
import no.torteno.tools.node.NodeGroup;

/**
 * A composite of the school aspects and the per ping distributions.
 */
public final class SchoolAspects extends Node implements ParameterSource {

    /**
     * Filled once in the constructor; the order of adding fixes the order of parameters, members
     * and group children.
     */
    private final List<RendererFamily> aspects = new ArrayList<>();
    private final List<DataItemFamily> distributions = new ArrayList<>();
    /**
     * Child views of aspects and distributions that hold at least one parameter; used for the ping
     * groups.
     */
    private final List<Node> aspectPings = new ArrayList<>();
    private final List<Node> distributionPings = new ArrayList<>();
    /**
     * Extra views of aspects and distributions that hold at least one parameter; used for the
     * summary groups.
     */
    private final List<Node> aspectSummaries = new ArrayList<>();
    private final List<Node> distributionSummaries = new ArrayList<>();

    /**
     * Initializes the composite.
     *
     * @param engine instance of the application
     */
    public SchoolAspects(DepthEngine engine) {
        super(new ParameterName("SchoolAspects", "School aspects"));
        aspects.add(new MorphologyModule());
        aspects.add(new NucleiMovement());
        aspects.add(new HoleFeature());
        aspects.add(new DistributionAspect());
        aspects.add(new GravityCenterMovement());

        distributions.add(new MorphologyModule2());
        distributions.add(new PositionModel());
        distributions.add(new SvDistributionAspect());
        distributions.add(new SemivariogramMethod());
        distributions.add(new NucleiSettings(engine));
        distributions.add(new HoleParameters(engine));

        // A view without parameters is skipped, so an empty section never shows up in
        // getAspectPingGroups or getAspectSummaryGroups. For example, a family whose extra view is
        // empty still contributes its child view.
        for (RendererFamily one : aspects) {
            SectionNode ping = one.getChildView();
            if (!ping.getParameters().isEmpty()) {
                aspectPings.add(ping);
            }
            SectionNode summary = one.getExtraView();
            if (!summary.getParameters().isEmpty()) {
                aspectSummaries.add(summary);
            }
        }
        for (DataItemFamily one : distributions) {
            SectionNode ping = one.getChildView();
            if (!ping.getParameters().isEmpty()) {
                distributionPings.add(ping);
            }
            SectionNode summary = one.getExtraView();
            if (!summary.getParameters().isEmpty()) {
                distributionSummaries.add(summary);
            }
        }
    }

    /**
     * Returns the sub aspects.
     *
     * @return list of the aspects
     */
    public List<RendererFamily> getAspects() {
        return aspects;
    }

    /**
     * The value parameters of the aspects and then the distributions, in their order.
     */
    public List<ValueParameter<?>> getMembers() {
        List<ValueParameter<?>> members = new ArrayList<>();
        // getParameters builds a fresh list on each call, so the members follow the current
        // parameters of every family; parameters that are not ValueParameter are dropped.
        for (Parameter<?> parameter : getParameters()) {
            if (parameter instanceof ValueParameter<?> value) {
                members.add(value);
            }
        }
        return members;
    }

    /**
     * The parameters of the aspects and then the distributions.
     */
    @Override
    public List<Parameter<?>> getParameters() {
        // A new list on each call, holding aspects first and then distributions, each in
        // constructor order.
        List<Parameter<?>> parameters = new ArrayList<>();
        aspects.forEach(aspect -> parameters.addAll(aspect.getParameters()));
        distributions.forEach(distribution -> parameters.addAll(distribution.getParameters()));
        return parameters;
    }

    /**
     * Returns the sub distributions.
     *
     * @return list of the distributions
     */
    public List<DataItemFamily> getDistributions() {
        return distributions;
    }

    /**
     * Returns the count of distributions. Distributions that are not enabled
     * are only counted when all are requested.
     *
     * @param all counts all distribution
     * @return the count of distributions in the aspect
     */
    public int countDistributions(boolean all) {
        // For example, with six distributions of which two are inactive, countDistributions(false)
        // returns 4 and countDistributions(true) returns 6.
        int count = 0;
        for (DataItemFamily one : distributions) {
            if (!one.isActive() && !all) {
                continue;
            }
            count++;
        }
        return count;
    }

    /**
     * New groups are made on each call. A group is kept only when it reports children, so the
     * result holds zero, one or two groups, with the "All ping" group before the "Per ping" group.
     */
    private static Collection<? extends Node> pingGroups(List<? extends Node> aspects, List<? extends Node> distributions) {
        List<Node> groups = new ArrayList<>();
        Node aspectGroup = new NodeGroup(new ParameterName("AllPing", "All ping"), aspects);
        if (!aspectGroup.getChildren().isEmpty()) {
            groups.add(aspectGroup);
        }
        Node distributionGroup = new NodeGroup(new ParameterName("PerPing", "Per ping"), distributions);
        if (!distributionGroup.getChildren().isEmpty()) {
            groups.add(distributionGroup);
        }
        return groups;
    }

    @Override
    public Collection<? extends Node> getChildren() {
        // The top-level children are the family nodes themselves, not their views.
        return pingGroups(aspects, distributions);
    }

    public Collection<? extends Node> getAspectPingGroups() {
        // Groups the non-empty child views of aspects and distributions, collected in the
        // constructor.
        return pingGroups(aspectPings, distributionPings);
    }

    public Collection<? extends Node> getAspectSummaryGroups() {
        // Groups the non-empty extra views of aspects and distributions, collected in the
        // constructor.
        return pingGroups(aspectSummaries, distributionSummaries);
    }
}
