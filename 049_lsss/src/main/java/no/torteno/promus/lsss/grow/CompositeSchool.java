/*
 * Groups ping schools into one composite school. The list constructor flattens its input so that
 * every stored child is a PingSchool, points each child back at this composite, copies corrections
 * from the first child and merges the children's data masks into its own. The XML constructor
 * instead takes the children read from the root element and leaves the data set as the empty mask
 * the base constructor made. Start key and first and last index are delegated to the first child,
 * so those calls need at least one child. Serialising writes the base school element followed by a
 * schools element holding each child's XML.
 */
package no.torteno.promus.lsss.grow;

import java.util.ArrayList;
import java.util.List;

import no.torteno.korona.data.source.DataContext;
import no.torteno.korona.data.ping.PingIndex;
import no.torteno.lsss.LsssContext;
import no.torteno.promus.lsss.engine.database.SchoolSummaryManager;
import no.torteno.promus.lsss.school.GrowParameters;
import no.torteno.promus.lsss.school.SchoolMask;
import no.torteno.promus.lsss.c.a.render.SchoolAspects;
import no.torteno.tools.logging.Log;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.jetbrains.annotations.Nullable;

public final class CompositeSchool extends School {
    private final List<School> children = new ArrayList<School>();

    public CompositeSchool(LsssContext lsss, SchoolAspects calculator, DataContext dataContext, SchoolSummaryManager database, List<School> children, GrowParameters growParameters, PingIndex timeframe) {
        super(lsss, calculator, dataContext, database, growParameters, timeframe);
        List<PingSchool> pings = new ArrayList<PingSchool>();
        for (School child : children) {
            // The switch needs no default branch because School is sealed and permits only these
            // two subclasses.
            switch (child) {
                case PingSchool ping -> pings.add(ping);
                // A nested composite is unpacked one level only; its ping children are re-parented
                // to this composite by the loop below, and any non-ping grandchild is logged and
                // dropped.
                case CompositeSchool composite -> {
                    for (School subChild : composite.getChildren()) {
                        if (subChild instanceof PingSchool) {
                            pings.add((PingSchool) subChild);
                        } else {
                            Log.LOGGER.warning("Composite school child of composite school!");
                        }
                    }
                }
            }
        }
        for (PingSchool child : pings) {
            child.setComposite(this);
            this.children.add(child);
        }
        // Corrections come only from the first child; with no children the composite keeps its own
        // corrections.
        if (!this.children.isEmpty()) {
            copyCorrectionsFrom(this.children.getFirst());
        }
        // The merged mask starts empty, so setDataSet reports progress 100 if any child
        // contributed data and 0 otherwise.
        SchoolMask dataSet = new SchoolMask(dataContext);
        for (School child : pings) {
            dataSet.mergeFrom(child.getDataSet());
        }
        setDataSet(dataSet);
    }

    public CompositeSchool(LsssContext lsss, SchoolAspects calculator, DataContext dataContext, SchoolSummaryManager database, Element root, GrowParameters growParameters, PingIndex timeframe) {
        super(lsss, calculator, dataContext, database, root, growParameters, timeframe);
        for (School child : GrowthSession.readSchools(root, lsss, calculator)) {
            child.setComposite(this);
            children.add(child);
        }
    }

    @Override
    public long getStartKey() {
        // List.getFirst throws NoSuchElementException when the composite has no children, and the
        // two index getters below behave the same way.
        return children.getFirst().getStartKey();
    }

    @Override
    public int getFirstIndex() {
        return children.getFirst().getFirstIndex();
    }

    @Override
    public int getLastIndex() {
        return children.getFirst().getLastIndex();
    }

    @Override
    public List<School> getChildren() {
        return children;
    }

    @Override
    public School getParent() { //Composite always has parent null
        return null;
    }

    @Override
    public void setComposite(@Nullable CompositeSchool school) {
    }

    @Override
    public Element toXml() {
        Element element = super.toXml();
        element.add(createSchoolsElement());
        return element;
    }

    public Element createSchoolsElement() {
        Element root = DocumentHelper.createElement("schools");
        for (School school : children) {
            root.add(school.toXml());
        }
        return root;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // Equality and the hash depend only on the children in their order, so two composites
        // holding the same ping schools are equal whatever their own ids.
        return obj instanceof CompositeSchool school && children.equals(school.children);
    }

    @Override
    public int hashCode() {
        return children.hashCode();
    }
}
