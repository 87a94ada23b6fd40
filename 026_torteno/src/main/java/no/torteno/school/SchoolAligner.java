/*
 * Pairs a school with the school whose bounds overlap it most, storing each partner's number in
 * its LinkCalc aspect, or -1 when it has none. alignSchool finds the best neighbour, and a link is
 * made only if that choice is mutual. Every school whose link changes is queued on the registry's
 * deferred updates. When a new link replaces an older one, the school that lost its partner is
 * cleared and aligned again, so one change can ripple through further schools.
 */
package no.torteno.school;

import java.awt.geom.Rectangle2D;

import no.torteno.profos.school.aspect.bounds.BoundsCalc;
import no.torteno.profos.school.aspect.link.LinkCalc;

import org.jetbrains.annotations.Nullable;

class SchoolAligner {
	private final School school;

	SchoolAligner(School school) {
		this.school = school;
	}

	void alignSchool() {
		School neighbour = findBestNeighbour(school);
		if (neighbour == null) {
			unassignSchool();
		} else {
			alignWithNeighbour(neighbour);
		}
	}

	private void unassignSchool() {
		setSlot(school, -1);
	}

	// Links the two schools only when each is the other's best overlap
	private void alignWithNeighbour(School neighbour) {
		School otherNeighbour = findBestNeighbour(neighbour);
		if (otherNeighbour == null) {
			unassignSchool();
			return;
		}

		if (otherNeighbour != school) {
			unassignSchool();
			return;
		}

		setSlot(school, neighbour.getNumber());
		setSlot(neighbour, school.getNumber());
	}

	private static void setSlot(School target, int number) {
		LinkCalc link = target.getAspect(LinkCalc.class);
		int oldNumber = link.getLinkedNumber();
		// Unchanged links stop here, which also stops any realignment of a previous partner.
		if (oldNumber == number) {
			return;
		}

		link.setLinkedNumber(number);
		target.getModel().getDeferredUpdates().add(target);

		// The previously linked school loses its link and is aligned again
		School previous = target.getModel().getCurrent().getSchool(oldNumber);
		if (previous != null) {
			previous.getAspect(LinkCalc.class).setLinkedNumber(-1);
			previous.getModel().getDeferredUpdates().add(previous);
			var schoolAligner = new SchoolAligner(previous);
			schoolAligner.alignSchool();
		}
	}

	@Nullable
	private static School findBestNeighbour(School school) {
		Rectangle2D bounds = school.getAspect(BoundsCalc.class).getBounds();
		double bestArea = 0;
		School best = null;
		for (School neighbour : school.getModel().getCurrent().getSchools()) {
			double area = overlapArea(bounds, neighbour.getAspect(BoundsCalc.class).getBounds());
			// The strict comparison keeps the first of equal overlaps and never picks a zero
			// overlap, so null means no school overlaps.
			if (area > bestArea) {
				bestArea = area;
				best = neighbour;
			}
		}
		return best;
	}

	private static double overlapArea(Rectangle2D r1, Rectangle2D r2) {
		// Example: [0,4]x[0,3] and [2,6]x[1,5] give width 4-2=2, height 3-1=2 and area 4.
		// Rectangles that only touch give 0.
		double width = Math.min(r1.getMaxX(), r2.getMaxX()) - Math.max(r1.getMinX(), r2.getMinX());
		if (width <= 0) {
			return 0;
		}
		double height = Math.min(r1.getMaxY(), r2.getMaxY()) - Math.max(r1.getMinY(), r2.getMinY());
		if (height <= 0) {
			return 0;
		}
		return width * height;
	}
}
