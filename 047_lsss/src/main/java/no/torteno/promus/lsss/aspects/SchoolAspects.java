/*
 * Builds a fixed tree of school aspect groups, all created once in the constructor: five
 * sample-side RendererGroup instances and six ping-side StatefulGroup instances. The constructor
 * also collects each group's all-ping and per-ping child groups, keeping only those that have
 * children. getChildren, getSampleGroups and getPingGroups each pass two lists to combineGroups.
 * combineGroups wraps them in AllPing and PerPing nodes and drops either wrapper when it is empty.
 */
package no.torteno.promus.lsss.aspects;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import no.torteno.promus.lsss.holes.HolesModule;
import no.torteno.promus.lsss.holes.HolesSettings;
import no.torteno.promus.lsss.morphology.MorphologyPlugin;
import no.torteno.promus.lsss.morphology.MorphologySettings;
import no.torteno.promus.lsss.movement.MovementFactory;
import no.torteno.promus.lsss.nuclei.NucleiFactory;
import no.torteno.promus.lsss.nuclei.NucleiModule;
import no.torteno.promus.lsss.surface.distance.PositionModule;
import no.torteno.promus.lsss.semivariogram.SemivariogramSettings;
import no.torteno.promus.lsss.aspects.sv.DistributionPingSpec;
import no.torteno.promus.lsss.aspects.sv.DistributionSampleSpec;
import no.torteno.tools.tree.NodeName;
import no.torteno.tools.tree.TreeNode;
import no.torteno.tools.tree.TreeNodeList;

public class SchoolAspects extends TreeNode {
    /**
     * The getters return these lists themselves, so callers see and can change the same instances.
     */
    private final List<RendererGroup> sampleAspects = new ArrayList<>();
    private final List<StatefulGroup> pingAspects = new ArrayList<>();
    private final List<TreeNode> sampleAllPings = new ArrayList<>();
    private final List<TreeNode> pingAllPings = new ArrayList<>();
    private final List<TreeNode> samplePerPings = new ArrayList<>();
    private final List<TreeNode> pingPerPings = new ArrayList<>();

    public SchoolAspects() {
        super(new NodeName("SchoolAspects"));
        sampleAspects.add(new MorphologySettings());
        sampleAspects.add(new NucleiFactory());
        sampleAspects.add(new HolesModule());
        sampleAspects.add(new DistributionSampleSpec());
        sampleAspects.add(new MovementFactory());

        pingAspects.add(new MorphologyPlugin());
        pingAspects.add(new PositionModule());
        pingAspects.add(new DistributionPingSpec());
        pingAspects.add(new SemivariogramSettings());
        pingAspects.add(new NucleiModule());
        pingAspects.add(new HolesSettings());

        // Groups without children are filtered out once here, and the four cached lists are not
        // rebuilt afterwards.
        for(RendererGroup rg: sampleAspects) {
            TreeNode tmp = rg.getAllPingGroup();
            if(!tmp.getChildren().isEmpty()) {
                sampleAllPings.add(tmp);
            }
            tmp = rg.getPerPingGroup();
            if(!tmp.getChildren().isEmpty()) {
                samplePerPings.add(tmp);
            }
        }
        for(StatefulGroup sg: pingAspects) {
            TreeNode tmp = sg.getAllPingGroup();
            if(!tmp.getChildren().isEmpty()) {
                pingAllPings.add(tmp);
            }
            tmp = sg.getPerPingGroup();
            if(!tmp.getChildren().isEmpty()) {
                pingPerPings.add(tmp);
            }
        }
    }

    public List<RendererGroup> getSampleAspects() {
        return sampleAspects;
    }

    public List<StatefulGroup> getPingAspects() {
        return pingAspects;
    }

    /**
     * Counts ping aspects. With onlyDependent true, every one is counted regardless of isEnabled,
     * giving 6; otherwise only the enabled ones are counted.
     */
    public int countPings(boolean onlyDependent) {
        int s = 0;
        for(StatefulGroup sg: pingAspects) {
            if((sg.isEnabled()) || onlyDependent) {
                s++;
            }
        }
        return s;
    }

    /**
     * The first list goes under an AllPing node and the second under PerPing. The raw Collection
     * casts let the wildcard lists reach TreeNodeList, and the result holds zero, one or two
     * nodes.
     */
    private static Collection<? extends TreeNode> combineGroups(List<? extends TreeNode> all, List<? extends TreeNode> per) {
        List<TreeNode> panels = new ArrayList<>();
        TreeNode tmp = new TreeNodeList(new NodeName("AllPing"), (Collection) all);
        if(!tmp.getChildren().isEmpty()) {
            panels.add(tmp);
        }
        tmp = new TreeNodeList(new NodeName("PerPing"), (Collection) per);
        if(!tmp.getChildren().isEmpty()) {
            panels.add(tmp);
        }
        return panels;

    }

    /**
     * Built fresh on every call from the aspect lists themselves, not from the cached all-ping and
     * per-ping lists.
     */
    @Override
    public Collection<? extends TreeNode> getChildren() {
        return combineGroups(sampleAspects, pingAspects);
    }

    /**
     * Both lists hold all-ping groups: those of sample aspects go under AllPing and those of ping
     * aspects under PerPing.
     */
    public Collection<? extends TreeNode> getSampleGroups() {
        return combineGroups(sampleAllPings, pingAllPings);
    }

    /**
     * Same layout as getSampleGroups, but with the per-ping groups.
     */
    public Collection<? extends TreeNode> getPingGroups() {
        return combineGroups(samplePerPings, pingPerPings);
    }
}
