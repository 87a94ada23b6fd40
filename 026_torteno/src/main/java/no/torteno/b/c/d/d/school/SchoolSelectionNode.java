/*
 * Selection tool that takes a selection rectangle, converts it to plot units and gathers three
 * kinds of match. The first is the schools whose bounding boxes meet it. The second is the ping's
 * flag, if its plotted location lies inside. The third is the schools whose position points lie
 * inside. All three go to applySelection, which either extends or replaces the selection. An empty
 * rectangle acts as a click: schools whose box contains its corner are picked, and all of their
 * positions are included wherever they lie.
 */
package no.torteno.b.c.d.d.school;

import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import no.torteno.profos.data.ping.Attribute;
import no.torteno.profos.data.ping.Flag;
import no.torteno.profos.data.ping.PingSample;
import no.torteno.profos.data.ping.attribute.AttributeData;
import no.torteno.profos.feature.vertical.view.SelectionBase;
import no.torteno.echo.view.ViewContext;
import no.torteno.profos.playback.BeamGeometry;
import no.torteno.plot.polar.PolarPlot;
import no.torteno.school.School;
import no.torteno.school.SchoolRegistry2;
import no.torteno.profos.school.entry.AttributeEntry;
import no.torteno.profos.school.entry.aspect.PositionAspect;

import org.jetbrains.annotations.Nullable;

/**
 * Selects schools, targets and school positions inside a rectangle.
 */
class SchoolSelectionNode extends SelectionBase {

    SchoolSelectionNode(final ViewContext child) {
        super(child);
    }

    @Override
    protected void doSelect(
            final SchoolRegistry2 allSchools,
            final PolarPlot panel,
            final PingSample environment,
            final Rectangle2D selectionRect,
            final boolean extendSelection) {
        // The hit tests below work on this converted rectangle.
        final Rectangle2D r = toScreenRect(selectionRect, panel);

        // Find schools in selection
        final Collection<School> matchingSchools = findIntersectingNodes(allSchools, environment, r);

        // Pick point, if any
        final Collection<Flag> matchingFlags = pickPoint(environment.getFlag(), panel, r);

        // Pick beams
        final Map<School, Set<Attribute>> matchingBeams;
        // With an empty rectangle, the positions searched are only those of the schools picked by
        // the click, not all schools.
        if (selectionRect.isEmpty()) {
            // Look for all positions of the matching schools
            final Rectangle2D all = new Rectangle2D.Double(
                    -Double.MAX_VALUE,
                    -Double.MAX_VALUE,
                    Double.POSITIVE_INFINITY,
                    Double.POSITIVE_INFINITY);
            matchingBeams = collectBeamMatches(matchingSchools, environment.getAttribute(), panel, all);
        } else {
            // Look for all matching positions of all schools
            matchingBeams = collectBeamMatches(allSchools.getSchools(), environment.getAttribute(), panel, r);
        }
        applySelection(matchingSchools, matchingFlags, matchingBeams, extendSelection);
    }

    /**
     * Maps the rectangle's minX/maxY corner through screenToData and scales its size by zoom, e.g.
     * a 100 by 50 rectangle at zoom 0.2 becomes 20 by 10.
     */
    private static Rectangle2D toScreenRect(final Rectangle2D selectionRect, final PolarPlot panel) {
        final float zoom = panel.getZoom();
        final Point2D tl = panel.screenToData(new Point2D.Double(selectionRect.getMinX(), selectionRect.getMaxY()));
        return new Rectangle2D.Double(
                tl.getX(),
                tl.getY(),
                selectionRect.getWidth() * zoom,
                selectionRect.getHeight() * zoom);
    }

    private static Collection<School> findIntersectingNodes(
            final SchoolRegistry2 selection,
            final PingSample active,
            final Rectangle2D selectionRect) {
        final Collection<School> r = new ArrayList<>();
        for (School school : selection.getSchools()) {
            // Schools with no data for the ping's attribute have no box and are never matched.
            final AttributeData aData = school.getMask().getAttributeData(active.getAttribute());
            if (aData == null) {
                continue;
            }
            final Rectangle2D rect = BeamGeometry.boundsOf(aData, active);
            // An empty rectangle never intersects anything, so the second test lets a click pick a
            // school whose box contains the click point.
            if (rect.intersects(selectionRect)
                    || (selectionRect.isEmpty() && rect.contains(
                            selectionRect.getX(),
                            selectionRect.getY()))) {
                r.add(school);
            }
        }
        return r;
    }

    private static Collection<Flag> pickPoint(
            @Nullable final Flag flag,
            final PolarPlot plot,
            final Rectangle2D selectionRect) {
        // A ping without a flag yields no match.
        if (flag == null) {
            return Collections.emptyList();
        }
        // An empty rectangle contains no point, so a click never picks the flag.
        if (selectionRect.contains(plot.locate(flag))) {
            return Collections.singletonList(flag);
        }
        return Collections.emptyList();
    }

    private static Map<School, Set<Attribute>> collectBeamMatches(
            final Collection<School> selectedSchools,
            final Attribute attribute,
            final PolarPlot rTheta,
            final Rectangle2D selectionRect) {
        final Map<School, Set<Attribute>> r = new HashMap<>();
        for (School school : selectedSchools) {
            // Schools with no entry for the attribute have no position for it and are skipped.
            final AttributeEntry entry = school.getSpeciesEntry(attribute);
            if (entry == null) {
                continue;
            }

            final PositionAspect aspect = entry.getAspect(PositionAspect.class);
            final Point2D local = rTheta.positionOf(aspect.getLocation(), aspect.getDepth());
            if (selectionRect.contains(local)) {
                // A match maps the school to a one-element set holding just the current attribute.
                r.put(school, Collections.singleton(attribute));
            }
        }
        return r;
    }
}
