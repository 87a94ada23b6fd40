/*
 * Leaf school for one ping. Its time, sample count and span are read from its grow parameters, it
 * has no children, and it may point back to the composite that holds it. Equality and hashing
 * combine the school id with the grow parameters.
 */
package no.torteno.promus.lsss.school;

import java.util.Collections;
import java.util.List;
import java.util.Objects;

import no.torteno.korona.data.storage.DataStorage;
import no.torteno.lsss.LsssContext;
import no.torteno.promus.lsss.scatter.ScatterManager;
import no.torteno.promus.lsss.grow.GrowParameters;
import no.torteno.promus.lsss.aspects.SchoolAspects;

import org.dom4j.Element;
import org.jetbrains.annotations.Nullable;

public class PingSchool extends School {

	@Nullable
	private CompositeSchool parent;

	public PingSchool(LsssContext anImpl, SchoolAspects aModel, DataStorage aStorage, ScatterManager aValidator, GrowParameters aGrowParams) {
		super(anImpl, aModel, aStorage, aValidator, aGrowParams);
	}

	public PingSchool(LsssContext anImpl, SchoolAspects aModel, DataStorage aStorage, ScatterManager aValidator, Element voXML) {
		super(anImpl, aModel, aStorage, aValidator, voXML, new GrowParameters(voXML.element("growParameters")));
	}

	@Override
	public long getTime() {
		return getGrowParams().ntDate.getValue();
	}

	@Override
	public int getSampleCount() {
		return getGrowParams().channelNo.getValue();
	}

	@Override
	public int getSpan() {
		return getGrowParams().sampleIndex.getValue();
	}

	@Override
	public List<School> getChildren() {
		// Returns the shared immutable empty list, so no children can be added through it.
		return Collections.emptyList();
	}

	@Override
	public void setParent(@Nullable CompositeSchool aSchool) {
		parent = aSchool;
	}

	@Override
	public School getParent() {
		return parent;
	}

	@Override
	public String toString() {
		return "Ping time " + getTime();
	}

	@Override
	public int hashCode() {
		// Reads the schoolId field directly, so hashing a school with an unset id (-1) does not
		// allocate one the way getSchoolId() would. equals uses the same two values, which keeps
		// the two methods consistent.
		return 31 * Objects.hashCode(getGrowParams()) + schoolId;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}

		if (o == null || getClass() != o.getClass()) {
			return false;
		}

		PingSchool that = (PingSchool) o;

		if (schoolId != that.schoolId) {
			return false;
		}

		return Objects.equals(getGrowParams(), that.getGrowParams());
	}
}
