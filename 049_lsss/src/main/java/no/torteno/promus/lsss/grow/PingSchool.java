/*
 * A single leaf school with no children, whose start key and first and last index are read
 * straight from its grow parameters. Its only own state is the optional back-reference to the
 * composite that owns it; CompositeSchool sets it, and getParent returns it, or null when the
 * school stands alone. Equality and the hash code rest on the school id number alone.
 */
package no.torteno.promus.lsss.grow;

import java.util.List;

import no.torteno.korona.data.source.DataContext;
import no.torteno.korona.data.ping.PingIndex;
import no.torteno.lsss.LsssContext;
import no.torteno.promus.lsss.engine.database.SchoolSummaryManager;
import no.torteno.promus.lsss.school.GrowParameters;
import no.torteno.promus.lsss.c.a.render.SchoolAspects;

import org.dom4j.Element;
import org.jetbrains.annotations.Nullable;

public final class PingSchool extends School {

    /**
     * Set by a CompositeSchool constructor; it stays null for a school that has not been put into
     * a composite.
     */
    @Nullable
    private CompositeSchool composite;

    public PingSchool(LsssContext lsss, SchoolAspects calculator, DataContext dataContext, SchoolSummaryManager database, GrowParameters growParameters, PingIndex timeframe) {
        super(lsss, calculator, dataContext, database, growParameters, timeframe);
    }

    public PingSchool(LsssContext lsss, SchoolAspects calculator, DataContext dataContext, SchoolSummaryManager database, Element root, GrowParameters growParameters, PingIndex timeframe) {
        super(lsss, calculator, dataContext, database, root, growParameters, timeframe);
    }

    @Override
    public long getStartKey() {
        return getGrowParameters().ntDate.getValue();
    }

    @Override
    public int getFirstIndex() {
        return getGrowParameters().channelNo.getInt();
    }

    @Override
    public int getLastIndex() {
        return getGrowParameters().sampleIndex.getInt();
    }

    @Override
    public List<School> getChildren() {
        // An immutable empty list, so callers cannot add children to a leaf school.
        return List.of();
    }

    @Override
    public void setComposite(@Nullable CompositeSchool composite) {
        this.composite = composite;
    }

    @Override
    public School getParent() {
        return composite;
    }

    @Override
    public String toString() {
        return "Ping time " + getStartKey();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // Two ping schools are equal when their school id numbers match, even if their data
        // differ; refreshSchoolIdNumber changes this identity and the hash, so a school held in a
        // hash set or map should not be re-numbered there.
        return obj instanceof PingSchool school && getSchoolIdNumber() == school.getSchoolIdNumber();
    }

    @Override
    public int hashCode() {
        return Long.hashCode(getSchoolIdNumber());
    }
}
