/*
 * Groups several ping-level schools into one school. The constructors gather PingSchool instances,
 * make this object their parent and keep them in order, and time, sample count and span are taken
 * from the first child. When built from a list, it copies volumes from the first child and merges
 * every child's current volumes into a new mask. Its XML form nests each child's XML under a
 * schools element.
 */
package no.torteno.promus.lsss.school;

import java.util.ArrayList;
import java.util.List;

import no.torteno.korona.data.storage.DataStorage;
import no.torteno.lsss.LsssContext;
import no.torteno.promus.lsss.scatter.ScatterManager;
import no.torteno.promus.lsss.grow.SchoolMask;
import no.torteno.promus.lsss.aspects.SchoolAspects;
import no.torteno.tools.logging.Log;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.jetbrains.annotations.Nullable;

public class CompositeSchool extends School {
	private final List<School> schools = new ArrayList<>();

	public CompositeSchool(LsssContext anImpl, SchoolAspects aModel, DataStorage aStorage, ScatterManager aValidator, List<School> sl) {
		// Grow parameters come from the first entry of the list, so an empty list fails with
		// IndexOutOfBoundsException.
		super(anImpl, aModel, aStorage, aValidator, sl.get(0).getGrowParams());
		List<PingSchool> pingSchools = new ArrayList<>();
		for (School aSchool : sl) {
			if (aSchool instanceof PingSchool) {
				pingSchools.add((PingSchool) aSchool);

			} else {
				// Composite inputs are flattened one level: their PingSchool children are taken,
				// and any other child is logged and dropped.
				for (School pSchool : aSchool.getChildren()) {
					if (pSchool instanceof PingSchool) {
						pingSchools.add((PingSchool) pSchool);
					} else {
						Log.LOGGER.warning("Composite school child of composite school!");
					}
				}
			}
		}

		for (PingSchool pingSchool : pingSchools) {
			pingSchool.setParent(this);
			schools.add(pingSchool);
		}

		if (!schools.isEmpty()) {
			addVolumesFrom(schools.get(0));
		}

		SchoolMask schoCurrentVolumes = new SchoolMask(aStorage);
		for (School aSchool : pingSchools) {
			schoCurrentVolumes.add(aSchool.getCurrentVolumes());
		}
		setCurrentVolumes(schoCurrentVolumes);
	}

	public CompositeSchool(LsssContext anImpl, SchoolAspects aModel, DataStorage aStorage, ScatterManager aValidator, Element voXML) {
		// The current-volume mask is not rebuilt here, so it stays the empty mask made by the base
		// constructor.
		super(anImpl, aModel, aStorage, aValidator, voXML, SchoolManager.fromXml(voXML, anImpl, aModel).get(0).getGrowParams());

		for (School school : SchoolManager.fromXml(voXML, anImpl, aModel)) {
			school.setParent(this);
			schools.add(school);

		}
	}

	@Override
	public long getTime() {
		// Delegates to the first child; with no children, iterator().next() throws
		// NoSuchElementException, and the two getters below behave the same way.
		return schools.iterator().next().getTime();
	}

	@Override
	public int getSampleCount() {
		return schools.iterator().next().getSampleCount();
	}

	@Override
	public int getSpan() {
		return schools.iterator().next().getSpan();
	}

	@Override
	public List<School> getChildren() {
		return schools;
	}


	@Override
	public School getParent() {
		return null;
	}

	/**
	 * This call is ignored and getParent returns null, so a composite never records a parent.
	 */
	@Override
	public void setParent(@Nullable CompositeSchool aSchool) {}

	@Override
	public Element toXml() {
		Element data = super.toXml();
		data.add(buildSchoolsElement());

		return data;
	}

	public Element buildSchoolsElement() {
		Element elem = DocumentHelper.createElement("schools");
		for (School aSchool : getChildren()) {
			elem.add(aSchool.toXml());
		}

		return elem;
	}



}
