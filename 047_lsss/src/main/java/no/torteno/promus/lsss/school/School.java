/*
 * Base type for a detected school. It ties a context, an aspect model, stored volumes, grow
 * parameters and a cache of computed parameters together, while subclasses supply time, sample
 * count, span, children and parent. Derived figures such as volume, energy and depth are read from
 * the aspects of the combined all-pings result held in the cache. An AspectState publishes aspect
 * and progress percentages to listeners. The object is written to an XML element, and the XML
 * constructor reads ids, volumes, parameters, bubble correction and the completion flag back in
 * turn.
 */
package no.torteno.promus.lsss.school;

import java.lang.ref.Reference;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.NavigableMap;

import no.torteno.korona.data.echogram.DataType;
import no.torteno.korona.data.echogram.PingRange;
import no.torteno.korona.data.echogram.TimeSlot;
import no.torteno.korona.data.storage.DataStorage;
import no.torteno.lsss.LsssContext;
import no.torteno.lsss.volume.Volume;
import no.torteno.lsss.volume.VolumeHolder;
import no.torteno.lsss.volume.VolumeList;
import no.torteno.promus.lsss.PromusModule;
import no.torteno.promus.lsss.scatter.ScatterManager;
import no.torteno.promus.lsss.grow.GrowParameters;
import no.torteno.promus.lsss.grow.Report;
import no.torteno.promus.lsss.grow.SchoolMask;
import no.torteno.promus.lsss.aspects.SchoolAspects;
import no.torteno.promus.lsss.aspects.StatefulSection;
import no.torteno.promus.lsss.morphology.SchoolGrid;
import no.torteno.promus.lsss.aspects.sv.AverageSvAspect;
import no.torteno.promus.ping.Ping;
import no.torteno.tools.Largest;
import no.torteno.tools.Smallest;
import no.torteno.tools.event.Notifier;
import no.torteno.tools.format.CoordinateTransforms;
import no.torteno.tools.math.geometry.Position;
import no.torteno.tools.math.geometry.Spectrum;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.jetbrains.annotations.Nullable;

/**
 * Implements raw Comparable, so compareTo casts its argument and any non-School argument throws
 * ClassCastException.
 */
public abstract class School implements Comparable, VolumeHolder {
	public static final String SCHOOL_DATA_TAG = "schoolData";
	private static final String OBJECT_NUMBER_ATTR = "ObjectNumber";
	private static final String SCHOOL_ID_ATTR = "SchoolIdNumber";
	private static final String PARAMETERS_TAG = "schoolParameters";
	private static final String BUBBLE_CORRECTION_TAG = "bubbleCorrection";
	private static final String COMPUTATION_COMPLETE_TAG = "aspectComputationComplete";

	private static final String VALUE_ATTR = "value";
	private static final String BUBBLE_CORRECTION_VALUE_ATTR = "bubbleCorrectionValue";

	private final LsssContext context;
	private final SchoolAspects model;
	private final VolumeList volumes;

	/**
	 * Starts at 1 and is replaced only when the XML holds a bubble correction element.
	 */
	private float bubbleCorrection = 1;
	private final AspectState aspectState = new AspectState(this);
	private final ScatterManager validator;
	/**
	 * Sentinel for ids not yet assigned; a school id equal to it is replaced by a freshly
	 * allocated one on first use.
	 */
	public static final int UNSET_VALUE = -1;
	private int objectNumber = UNSET_VALUE;
	protected int schoolId = UNSET_VALUE;

	private SchoolParametersCache schoolParams;

	private SchoolMask currentVolumes;
	private Report state = Report.empty;

	private final GrowParameters growParams;
	private boolean aspectComplete = false;
	@Nullable
	private Spectrum spectrum;

	/**
	 * Runs the plain constructor first and then overwrites its defaults from the element;
	 * readParameters swaps in a cache built from the element in place of the default one.
	 */
	School(LsssContext anImpl, SchoolAspects aModel, DataStorage aStorage, ScatterManager aValidator, Element dataXML, GrowParameters aGrowParams) {
		this(anImpl, aModel, aStorage, aValidator, aGrowParams);
		readIds(dataXML);
		readVolumes(dataXML);
		readParameters(dataXML, aGrowParams);
		readBubbleCorrection(dataXML);
		readComplete(dataXML);

		currentVolumes = new SchoolMask(aStorage);
	}

	School(LsssContext anImpl, SchoolAspects aModel, DataStorage aStorage, ScatterManager aValidator, GrowParameters aGrowParams) {
		context = anImpl;
		model = aModel;
		validator = aValidator;
		growParams = aGrowParams;

		volumes = new VolumeList(aStorage, 1);
		schoolParams = new SchoolParametersCache(aModel, aGrowParams);

		currentVolumes = new SchoolMask(aStorage);
	}

	/**
	 * Orders by time, then by school id, so two schools at the same time with ids 3 and 5 compare
	 * as negative. getSchoolId() may allocate an id as a side effect.
	 */
	public int compareSchools(School o) {
		final int comp = Long.compare(this.getTime(), o.getTime());
		if (comp != 0) {
			return comp;

		} else {
			return Integer.compare(this.getSchoolId(), o.getSchoolId());
		}
	}

	/**
	 * The grid volume divided by the grid height scales the average Sv before 10·log10 is taken.
	 * This getter and every one after it through getRatio return 0.0 once the aspect state is
	 * complete.
	 */
	public double getLevelDb() {
		final AllPings ap = getProcessorContext();
		if (!aspectState.isComplete()) {
			AverageSvAspect avgSv = ap.getAspect(AverageSvAspect.class);
			SchoolGrid sg = ap.getAspect(SchoolGrid.class);
			float converty = sg.getVolume() / sg.computeGridHeight(avgSv);
			return 10 * Math.log10((avgSv.getAvgSvV() / 4.310144483567298E07) * converty);
		}
		return 0.0;
	}


	public double getEnergy() {
		final AllPings ap = getProcessorContext();
		if (!aspectState.isComplete()) {
			AverageSvAspect asv = ap.getAspect(AverageSvAspect.class);
			SchoolGrid sg = ap.getAspect(SchoolGrid.class);
			return asv.getAvgSvV() * sg.getVolume();
		}
		return 0.0;
	}

	public double getVolumeValue() {
		final AllPings ap = getProcessorContext();
		if (!aspectState.isComplete()) {
			return ap.getAspect(SchoolGrid.class).getVolume();
		}
		return 0.0;
	}
	public double getDepthExtent() {
		final AllPings ap = getProcessorContext();
		if (!aspectState.isComplete()) {
			return ap.getAspect(SchoolGrid.class).getExtent().z;
		}
		return 0.0;
	}

	/**
	 * Origin depth plus half the depth extent: an origin of 20 and an extent of 10 give 25.
	 */
	public double getCentreDepth() {
		final AllPings ap = getProcessorContext();
		if (!aspectState.isComplete()) {
			final SchoolGrid sg = ap.getAspect(SchoolGrid.class);
			return sg.getOrigin().z + (sg.getExtent().z * 0.5);
		}
		return 0.0;
	}

	public double getVolumeEstimate() {
		final AllPings ap = getProcessorContext();
		if (!aspectState.isComplete()) {
			return ap.getAspect(SchoolGrid.class).getVolumeEstimate();
		}
		return 0.0;
	}

	public double getVolumeVariance() {
		final AllPings ap = getProcessorContext();
		if (!aspectState.isComplete()) {
			return ap.getAspect(SchoolGrid.class).getVolumeVariance();
		}
		return 0.0;
	}

	/**
	 * Largest over smallest grid dimension: extents 4, 2 and 8 give 4.
	 */
	public double getRatio() {
		final AllPings ap = getProcessorContext();
		if (!aspectState.isComplete()) {
			final Position dim = ap.getAspect(SchoolGrid.class).getExtent();
			return Largest.of(dim.x, dim.y, dim.z) / Smallest.of(dim.x, dim.y, dim.z);
		}
		return 0.0;
	}

	/**
	 * Joins id, level text, optional name and the processed marker with single spaces, and empty
	 * parts still leave their spaces. The level text is "unknown" when there is no slot or no
	 * level. Example: id 7, no level, name A and processed files give "7  A (P)".
	 */
	public String describe(boolean includeLevel, String name) {
		String P = "";
		if (getGrowParams().useProcessedFiles.getValue()) {
			P = "(P)";
		}

		String levelStr = "";
		if (includeLevel) {
			TimeSlot ts = getMeasurement();
			if (ts != null && ts.getLevel() != null) {
				levelStr = CoordinateTransforms.format(ts.getLevel(), "%.4f");
			} else {
				levelStr = "unknown";
			}
		}
		if (!name.isEmpty()) {
			return getSchoolId() + " " + levelStr + " " + name + " " + P;
		} else {
			return getSchoolId() + " " + levelStr + " " + P;
		}
	}

	public String describe(boolean includeLevel) {
		return describe(includeLevel, "");
	}



	public void setAspectComplete(boolean aspectComplete) {
		this.aspectComplete = aspectComplete;
	}

	public boolean isAspectComplete() {
		return aspectComplete;
	}

	public void setState(Report state) {
		this.state = state;
	}

	public Report getState() {
		return state;
	}

	/**
	 * Looks the module up by class and casts it; the returned path may be null.
	 */
	@Nullable
	public Path getDataPath() {
		return ((PromusModule) context.getModules().get(PromusModule.class)).getStateModel().getPath();
	}

	public boolean hasAspect() {
		return getMeasurement() != null;
	}

	public SchoolParameters getComputation() {
		return schoolParams.getSchool();
	}

	public AllPings getProcessorContext() {
		return schoolParams.getSchool().getAllPings();
	}

	public VolumeList getVolumes() {
		return volumes;
	}

	/**
	 * Assumes at least one volume; an empty list throws IndexOutOfBoundsException, and
	 * getSampleMap, isSampled and hasSamples all go through this method.
	 */
	public Volume getFirstVolume() {
		return (Volume) volumes.getVolumes().get(0);
	}

	public Map<Integer, Float> getSampleMap() {
		return getFirstVolume().getSamples();
	}

	public void setBubbleCorrection(float aBubbleCorrection) {
		bubbleCorrection = aBubbleCorrection;
	}

	public float getBubbleCorrection() {
		return bubbleCorrection;
	}

	/**
	 * Per-ping results keyed by ping time, as filled by AspectComputer.
	 */
	public NavigableMap<Long, PerPing> getEntries() {
		return schoolParams.getSchool().getPingsByDate();
	}

	@Nullable
	public PerPing getEntryFor(TimeSlot ts) {
		return schoolParams.getSchool().getPingsByDate().get(ts.getPingTime());
	}

	/**
	 * Builds a new list on each call, taking the aspect of the given type from each per-ping entry
	 * in ascending time order and skipping entries that lack it.
	 */
	public <T extends StatefulSection> Collection<T> getAspects(Class<T> type) {
		final List<T> list = new ArrayList<>();
		for (final PerPing pp : getEntries().values()) {
			@Nullable
			T asp = pp.getAspect(type);
			if (asp != null) {
				list.add(asp);
			}
		}
		return list;
	}

	public SchoolMask getCurrentVolumes() {
		return currentVolumes;
	}

	/**
	 * The aspect percent becomes only 0 or 100, depending on whether the mask is empty, and each
	 * call fires an event.
	 */
	public void setCurrentVolumes(SchoolMask aVolumes) {
		currentVolumes = aVolumes;
		aspectState.setAspectPercent(aVolumes.isEmpty() ? 0 : 100);
	}

	/**
	 * Clears the current volumes, which fires events at 0 percent, and then restarts the
	 * computation, which also resets progress to 0.
	 */
	public void restart(SchoolAspects model, boolean nuqueDetection) {
		setCurrentVolumes(new SchoolMask(getVolumeStorage()));
		aspectState.setAspectPercent(0);
		compute(model, nuqueDetection);
	}

	/**
	 * Restarts the cached parameters with the given model and flag and resets progress; the
	 * current volumes are left alone.
	 */
	public void compute(SchoolAspects model, boolean nuqueDetection) {
		schoolParams.getSchool().restart(model, nuqueDetection);
		aspectState.setProgressPercent(0);
	}

	public PingRange getCurrentTotals() {
		return currentVolumes.getTotals();
	}

	/**
	 * Finds the storage slot for this school's time using the default data type; describe handles
	 * a null result.
	 */
	public TimeSlot getMeasurement() {
		return getVolumeStorage().findSlot(DataType.forTime(this.getTime()), DataType.DEFAULT);
	}

	@Nullable
	public Spectrum getSpectrum() {
		return spectrum;
	}

	public void setSpectrum(@Nullable Spectrum spectrum) {
		this.spectrum = spectrum;
	}

	/**
	 * Compares with the cache's reference through equals, which for java.lang.ref.Reference is
	 * identity; on a match, the aspect percent is refreshed from the mask.
	 */
	public boolean matchesReference(Reference<? extends SchoolParameters> ref) {
		if (ref.equals(schoolParams.getReference())) {
			aspectState.setAspectPercent(currentVolumes.isEmpty() ? 0 : 100);
			return true;
		}
		return false;
	}

	/**
	 * Uses the same attribute and tag names the read methods look for. The object number may be
	 * written as -1, and the current-volume mask is written only when it is not empty.
	 */
	public Element toXml() {
		Element data = DocumentHelper.createElement(SCHOOL_DATA_TAG)
				.addAttribute(OBJECT_NUMBER_ATTR, Integer.toString(getObjectNumber()))
				.addAttribute(SCHOOL_ID_ATTR, Integer.toString(schoolId));
		data.add(getGrowParams().toElement());

		data.add(buildBubbleElement());
		data.add(buildCompleteElement());

		volumes.write(data, false);
		data.add(schoolParams.toXml());

		if (!currentVolumes.isEmpty()) {
			data.add(currentVolumes.toXml());
		}
		return data;
	}

	public abstract long getTime();

	public abstract int getSampleCount();

	public abstract int getSpan();

	public abstract List<School> getChildren();

	@Nullable
	public abstract School getParent();

	public abstract void setParent(@Nullable CompositeSchool aSchool);

	@Override
	public int compareTo(Object o) {
		return compareSchools((School) o);
	}

	public void resetCache() {
		schoolParams.reset();
	}

	/**
	 * Package-private; AspectComputer calls it to install the computed parameters after an
	 * uncancelled run.
	 */
	void loadParameters(SchoolParameters sp, GrowParameters aGrowParams) {
		schoolParams.replace(sp, model, aGrowParams);
	}


	public boolean hasResults() {
		SchoolParameters params = getComputation();
		return !params.getPingsByDate().isEmpty() && params.isComplete();
	}

	public AspectState getAspectState() {
		return aspectState;
	}

	/**
	 * Takes the next id from the module's id source, so each call consumes a new id.
	 */
	protected void loadSchoolId() {
		schoolId = ((PromusModule) context.getModules().get(PromusModule.class)).getSchoolIds().next();
	}

	public int getSchoolId() {
		if (schoolId == UNSET_VALUE) {
			loadSchoolId();
		}
		return schoolId;
	}

	public int getObjectNumber() {
		return objectNumber;
	}

	public void setObjectNumber(int aObjectNumber) {
		objectNumber = aObjectNumber;
	}

	/**
	 * Valid when the scatter manager knows this object number, which is -1 while unset.
	 */
	public boolean isValid() {
		return validator.containsScatterObject(objectNumber);
	}

	public boolean isSampled() {
		return getFirstVolume().isSampled();
	}

	public boolean hasSamples() {
		return !getFirstVolume().getSamples().isEmpty();
	}

	public Notifier<AspectEvent> getAspectHistory() {
		return aspectState.getHistory();
	}

	public SchoolAspects getModel() {
		return model;
	}

	/**
	 * The storage comes from the current-volume mask, so replacing the mask can change it.
	 */
	public DataStorage getVolumeStorage() {
		return currentVolumes.getStorage();
	}

	/**
	 * Uses the measurement slot's timestamp when the mask has no pings, and otherwise the first
	 * ping's timestamp.
	 */
	public long getSampleTime() {
		if (currentVolumes.getPings().isEmpty()) {
			return getMeasurement().getTimestamp();
		} else {
			return ((Ping) currentVolumes.getPings().get(0)).getTimestamp();
		}
	}

	private Element buildCompleteElement() {
		return DocumentHelper.createElement(COMPUTATION_COMPLETE_TAG).addAttribute(VALUE_ATTR, Boolean.toString(aspectComplete));
	}

	private Element buildBubbleElement() {
		return DocumentHelper.createElement(BUBBLE_CORRECTION_TAG).addAttribute(BUBBLE_CORRECTION_VALUE_ATTR, Float.toString(bubbleCorrection));

	}

	/**
	 * A missing object number becomes UNSET_VALUE, and a missing school id allocates a new one;
	 * non-numeric text throws NumberFormatException.
	 */
	private void readIds(Element dataXML) {
		if (dataXML.attribute(OBJECT_NUMBER_ATTR) != null) {
			objectNumber = Integer.parseInt(dataXML.attribute(OBJECT_NUMBER_ATTR).getValue());
		} else {
			objectNumber = UNSET_VALUE;
		}

		if (dataXML.attribute(SCHOOL_ID_ATTR) != null) {
			schoolId = Integer.parseInt(dataXML.attribute(SCHOOL_ID_ATTR).getValue());
		} else {
			loadSchoolId();
		}
	}

	private void readVolumes(Element dataXML) {
		volumes.read(dataXML);
	}

	private void readParameters(Element dataXML, GrowParameters aGrowParams) {
		Element paramElement = dataXML.element(PARAMETERS_TAG);
		schoolParams = new SchoolParametersCache(paramElement, model, aGrowParams);
	}

	/**
	 * Without the element the flag stays false; with it, any value other than true (ignoring case)
	 * gives false.
	 */
	private void readComplete(Element dataXML) {
		Element correctionElement = dataXML.element(COMPUTATION_COMPLETE_TAG);
		if (correctionElement != null) {
			aspectComplete = Boolean.parseBoolean(correctionElement.attribute(VALUE_ATTR).getValue());
		}
	}

	private void readBubbleCorrection(Element dataXML) {
		Element correctionElement = dataXML.element(BUBBLE_CORRECTION_TAG);
		if (correctionElement != null) {
			bubbleCorrection = Float.parseFloat(correctionElement.attribute(BUBBLE_CORRECTION_VALUE_ATTR).getValue());
		}
	}

	public void addVolumesFrom(School sampledSchool) {
		volumes.addAll(sampledSchool.getVolumes());
	}

	public GrowParameters getGrowParams() {
		return growParams;
	}
}
