/*
 * Represents one detected school in a SchoolRegistry2, holding its number, its ping mask, its
 * computed aspects and its geometry. The aspects start as the defaults for the registry's region
 * kind. They are reset to those defaults whenever the mask is replaced, until SchoolManager
 * installs computed ones through setAspects. toElement and loadFromElement write and read the same
 * three parts (geometry, mask and aspects), so a saved school can be restored.
 */
package no.torteno.school;

import no.torteno.korona.data.source.DataSource;
import no.torteno.lsss.data.Geometry;
import no.torteno.lsss.data.GeometryHolder;
import no.torteno.profos.core.model.Attribute;
import no.torteno.profos.core.model.MenuItemKind;
import no.torteno.profos.school.aspect.Aspect;
import no.torteno.profos.school.aspect.Aspects;
import no.torteno.profos.school.aspect.SpeciesEntry;
import no.torteno.profos.school.mask.Attachment;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.jetbrains.annotations.Nullable;

public class School implements GeometryHolder {
	private static final String TAG = "school";
	private final SchoolRegistry2 model;
	private final int number;
	private Attachment mask;
	private Aspects aspects;
	private final Geometry geometry;

	School(SchoolRegistry2 model, int number, Attachment mask, DataSource geometrySource) {
		this.model = model;
		this.number = number;
		this.mask = mask;
		// Defaults are looked up by the registry's region kind, so model must already be assigned
		// above.
		this.aspects = Aspects.DEFAULTS.get(getType());
		this.geometry = new Geometry(geometrySource.getGeometry());
	}

	public SchoolRegistry2 getModel() {
		return model;
	}

	public MenuItemKind getType() {
		return model.getRegionKey();
	}

	@Override
	public String toString() {
		return getType() + ", " + number + ", " + mask.getPings().size() + " pings";
	}

	public int getNumber() {
		return number;
	}

	public Attachment getMask() {
		return mask;
	}

	public void setMask(Attachment mask) {
		this.mask = mask;
		// Aspects computed for the previous mask no longer apply, so they fall back to the type's
		// defaults.
		this.aspects = Aspects.DEFAULTS.get(getType());
	}

	public Geometry getGeometry() {
		return geometry;
	}

	public Aspects getAspects() {
		return aspects;
	}

	public <T extends Aspect> T getAspect(Class<T> type) {
		// Unchecked cast: the map is keyed by aspect class, so the class passed in decides the
		// returned type.
		return (T) aspects.getAspectMap().get(type);
	}

	@Nullable
	public SpeciesEntry getSpeciesEntry(Attribute att) {
		return (SpeciesEntry) aspects.getSpeciesEntries().get(att);
	}

	void setAspects(Aspects aspects) {
		this.aspects = aspects;
	}

	public Element toElement() {
		Element root = DocumentHelper.createElement(TAG);
		geometry.write(root);
		root.add(mask.toElement());
		root.add(aspects.toElement());
		return root;
	}

	public void loadFromElement(Element root, SchoolRegistry2 model) {
		geometry.read(root);
		Element maskElement = root.element("mask");
		if (maskElement != null) {
			// Pings are resolved against the plan layout of the model passed as a parameter, not
			// the field.
			mask.load(maskElement, model.getPlan().getLayout());
		} else {
			// With no saved mask the existing mask is emptied rather than keeping its earlier
			// pings.
			mask.getPings().clear();
		}
		Element aspectsElement = root.element("aspects");
		if (aspectsElement != null) {
			aspects = new Aspects(model.getIndexer(), model.getPlan(), aspectsElement);
		} else {
			aspects = Aspects.DEFAULTS.get(getType());
		}
	}

}
