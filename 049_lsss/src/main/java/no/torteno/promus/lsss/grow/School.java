/*
 * Base state shared by ping and composite schools: identity numbers, corrections, bubble
 * correction, the grown data mask, soft-held parameters and a status tracker whose busy flag gates
 * the derived metrics. A school is built either fresh, drawing the next id from the Promus work
 * data, or from a schoolData XML element of the kind toXml writes. Metric getters read aspects
 * from the parameter set's AllPings data source or from its per-date entries, and return 0 while
 * the tracker is busy. Regrowing empties the data mask, resets progress and step, and reloads the
 * parameters with the given calculator.
 */
package no.torteno.promus.lsss.grow;

import java.lang.ref.Reference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.NavigableMap;

import no.torteno.korona.corrections.Correctable;
import no.torteno.korona.corrections.Correction;
import no.torteno.korona.corrections.CorrectionSet;
import no.torteno.korona.data.source.DataContext;
import no.torteno.korona.data.echo.EchoData;
import no.torteno.korona.data.ping.PingIndex;
import no.torteno.korona.data.ping.acoustic.echogram.ChannelData;
import no.torteno.lsss.LsssContext;
import no.torteno.promus.lsss.PromusPlugin;
import no.torteno.promus.lsss.engine.database.SchoolSummaryManager;
import no.torteno.promus.lsss.school.GrowParameters;
import no.torteno.promus.lsss.school.GrowReport;
import no.torteno.promus.lsss.school.SchoolMask;
import no.torteno.promus.lsss.c.a.render.DataItem;
import no.torteno.promus.lsss.c.a.render.SchoolAspects;
import no.torteno.promus.lsss.school.aspects.distribution.AverageSvAspect;
import no.torteno.promus.lsss.c.a.a.gravity.GravityCenterResult;
import no.torteno.promus.lsss.c.a.a.render.MorphologyAnalysis;
import no.torteno.promus.lsss.c.a.a.render.SchoolGridCache;
import no.torteno.promus.lsss.position.PositionAnalysis;
import no.torteno.promus.echo.EchoConfiguration;
import no.torteno.promus.ping.PingMaskSet;
import no.torteno.tools.Maxima;
import no.torteno.tools.Minima;
import no.torteno.tools.event.EventSource;
import no.torteno.tools.math.Geometry;
import no.torteno.tools.math.geometry.Vector3;
import no.torteno.tools.range.FloatInterval;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.jetbrains.annotations.Nullable;

public abstract sealed class School implements Comparable, Correctable permits CompositeSchool, PingSchool {

	public static final String schoolDataTag = "schoolData";
	private static final String objectNumberAttribute = "ObjectNumber";
	private static final String schoolIdNumberAttribute = "SchoolIdNumber";
	private static final String schoolParametersTag = "schoolParameters";
	private static final String bubbleCorrectionTag = "bubbleCorrection";
	private static final String aspectCompleteTag = "aspectComputationComplete";
	private static final String valueAttribute = "value";
	private static final String bubbleCorrectionValueAttribute = "bubbleCorrectionValue";

	private final LsssContext lsss;
	private final SchoolAspects calculator;

	private final CorrectionSet corrections;

	/**
	 * Starts at 1 and changes only through setBubbleCorrection or a bubbleCorrection element read
	 * from XML.
	 */
	private float bubbleCorrection = 1;

	/**
	 * Created per school and bound to it, so every status event it fires names this school.
	 */
	private final StatusTracker status = new StatusTracker(this);

	private final SchoolSummaryManager database;

	/**
	 * Object number of a school that has not been given one yet; isInDatabase looks it up like any
	 * other number.
	 */
	public static final int unsetNumber = -1;

	private int objectNumber;
	private long schoolIdNumber;
	/**
	 * Not final: the XML constructor replaces the default set built by the chained constructor
	 * with one read from the schoolParameters element.
	 */
	private SoftParameters schoolParameters;
	private boolean changed;
	private SchoolMask dataSet;
	private GrowReport growReport = GrowReport.OK;
	private final GrowParameters growParameters;
	private final PingIndex timeframe;
	private boolean completed = false;
	@Nullable
	private Geometry geometry;

	School(LsssContext lsss, SchoolAspects calculator, DataContext dataContext,
	       SchoolSummaryManager database, Element root, GrowParameters growParameters,
	       PingIndex timeframe)
	{
		// The chained constructor builds defaults first; the reads below then overwrite
		// corrections, parameters, the completed flag and the bubble correction from the element,
		// and the data set stays an empty mask because the mask written by toXml is not read back
		// here.
		this(lsss, calculator, dataContext, database, growParameters,
				readObjectNumber(root), readSchoolIdNumber(lsss, root),
				timeframe);
		readCorrections(root);
		readParameters(root, growParameters);
		readCompleted(root);
		readBubbleCorrection(root);
		dataSet = new SchoolMask(dataContext);
	}

	School(LsssContext lsss, SchoolAspects calculator, DataContext dataContext, SchoolSummaryManager database,
	       GrowParameters growParameters, PingIndex timeframe)
	{
		// A fresh school has no object number yet and draws a new school id from the work data on
		// each construction.
		this(lsss, calculator, dataContext, database, growParameters, unsetNumber,
				lookupSchoolIdNumber(lsss), timeframe);
	}

	School(LsssContext lsss, SchoolAspects calculator, DataContext dataContext, SchoolSummaryManager database,
	       GrowParameters growParameters, int objectNumber,
	       long schoolIdNumber, PingIndex timeframe)
	{
		this.lsss = lsss;
		this.growParameters = growParameters;
		this.calculator = calculator;
		this.database = database;
		corrections = new CorrectionSet(dataContext, 1);
		schoolParameters = new SoftParameters(calculator, growParameters);
		dataSet = new SchoolMask(dataContext);
		this.objectNumber = objectNumber;
		this.schoolIdNumber = schoolIdNumber;
		this.timeframe = timeframe;
	}

	/**
	 * Example: two schools with start key 5 and ids 12 and 9 tie on start, so the id decides and
	 * the second school sorts first.
	 */
	public int compareByStartThenId(School other) {
		int compare = Long.compare(getStartKey(), other.getStartKey());
		if (compare != 0) {
			return compare;
		}
		return Long.compare(getSchoolIdNumber(), other.getSchoolIdNumber());
	}

	/**
	 * While growing, every metric returns 0 instead of reading aspects; here the weighted average
	 * Sv is multiplied by grid volume divided by cell area and converted to decibels.
	 */
	public double getScaledIntensity() {
		if (status.isBusy()) {
			return 0;
		}
		AllPings dataSource = getDataSource();
		AverageSvAspect avgAspect = dataSource.requireOfType(AverageSvAspect.class);
		SchoolGridCache gridCache = dataSource.requireOfType(SchoolGridCache.class);
		float gridVolume = gridCache.getGridVolume() / gridCache.computeCellArea(avgAspect);
		return ChannelData.toDecibels(avgAspect.getAvgSvWeighted() * gridVolume);
	}

	public double getIntensity() {
		if (status.isBusy()) {
			return 0;
		}
		return ChannelData.toDecibels(getDataSource().requireOfType(AverageSvAspect.class).getAvgSvWeighted());
	}

	public double getWeightedIntensity() {
		if (status.isBusy()) {
			return 0;
		}
		AllPings dataSource = getDataSource();
		AverageSvAspect avgAspect = dataSource.requireOfType(AverageSvAspect.class);
		SchoolGridCache gridCache = dataSource.requireOfType(SchoolGridCache.class);
		return avgAspect.getAvgSvWeighted() * gridCache.getGridVolume();
	}

	public double getAbundance() {
		if (status.isBusy()) {
			return 0;
		}
		return getDataSource().requireOfType(SchoolGridCache.class).getGridVolume();
	}

	public float getDeviation() {
		if (status.isBusy()) {
			return 0;
		}
		return getDataSource().requireOfType(SchoolGridCache.class).getStrongestCellSv();
	}

	public float getMinNegativeBound() {
		if (status.isBusy()) {
			return 0;
		}
		// With no PositionAnalysis entries the loop never runs and Float.MAX_VALUE is returned.
		// Example: ship vector Y values 2 and -3 become -2 and 3, so the result is -2.
		float min = Float.MAX_VALUE;
		for (PositionAnalysis analysis : getAspectsOfType(PositionAnalysis.class)) {
			min = Minima.min(min, -analysis.getShipVector().getY());
		}
		return min;
	}

	public float getMinBound() {
		if (status.isBusy()) {
			return 0;
		}
		float min = Float.MAX_VALUE;
		for (PositionAnalysis analysis : getAspectsOfType(PositionAnalysis.class)) {
			min = Minima.min(min, analysis.getShipVector().getX());
		}
		return min;
	}

	public int getChannelCount() {
		if (status.isBusy()) {
			return 0;
		}
		// Without an EchoConfiguration component in the setup the count is 0.
		EchoConfiguration mapping = dataSet.getSource().getSetup().getComponent(EchoConfiguration.class);
		if (mapping == null) {
			return 0;
		}
		int minChannel = Integer.MAX_VALUE;
		int maxChannel = Integer.MIN_VALUE;
		for (PingMaskSet ping : dataSet.getPings()) {
			for (Integer pingNumber : ping.activeChannels().keySet()) {
				int channel = pingNumber - 1;
				int channelNumber = channel + 1;
				minChannel = Minima.min(minChannel, channelNumber);
				maxChannel = Maxima.max(maxChannel, channelNumber);
			}
		}
		// If no ping has an active channel, maxChannel is still Integer.MIN_VALUE and the count is
		// 0; otherwise the inclusive span is returned, e.g. channels 3 and 7 give 5.
		if (maxChannel < 0) {
			return 0;
		}
		return maxChannel - minChannel + 1;
	}

	public double getLowerExtent() {
		if (status.isBusy()) {
			return 0;
		}
		SchoolGridCache cache = getDataSource().requireOfType(SchoolGridCache.class);
		return cache.getUncorrectedBoxExtent().getZ();
	}

	public double getCenterOffset() {
		if (status.isBusy()) {
			return 0;
		}
		SchoolGridCache cache = getDataSource().requireOfType(SchoolGridCache.class);
		// Box center Z plus half the box extent Z; e.g. center 10 and extent 4 give 12.
		return cache.getUncorrectedBoxCenter().getZ() + cache.getUncorrectedBoxExtent().getZ() * 0.5;
	}

	public double getScore() {
		if (status.isBusy()) {
			return 0;
		}
		SchoolGridCache cache = getDataSource().requireOfType(SchoolGridCache.class);
		return cache.getUncorrectedMinElongation();
	}

	public double getSecondaryScore() {
		if (status.isBusy()) {
			return 0;
		}
		SchoolGridCache cache = getDataSource().requireOfType(SchoolGridCache.class);
		return cache.getUncorrectedMaxElongation();
	}

	public double getSpreadRatio() {
		if (status.isBusy()) {
			return 0;
		}
		SchoolGridCache cache = getDataSource().requireOfType(SchoolGridCache.class);
		Vector3 box = cache.getUncorrectedBoxExtent();
		// Largest box side divided by the smallest; e.g. sides 2, 4 and 8 give 4.
		return Maxima.max(box.getX(), box.getY(), box.getZ()) /
				Minima.min(box.getX(), box.getY(), box.getZ());
	}

	public double getDistanceMeasure() {
		if (status.isBusy()) {
			return 0;
		}
		GravityCenterResult center =
				getDataSource().requireOfType(GravityCenterResult.class);
		return center.getGravityCenterParam().getVector().length();
	}

	public double getMeanValue() {
		if (status.isBusy()) {
			return 0;
		}
		double sum = 0;
		int number = 0;
		// Averages uncorrected sphericity over the entries that have a MorphologyAnalysis; e.g.
		// 0.6 and 0.8 give 0.7, and no such entries give 0.
		for (MorphologyAnalysis aspect : getAspectsOfType(MorphologyAnalysis.class)) {
			sum += aspect.getUncorrectedSphericity();
			number++;
		}
		if (number > 0) {
			sum /= number;
		} else {
			sum = 0f;
		}
		return sum;
	}

	/**
	 * Builds the id, then optionally the timeframe instant or unknown, then the suffix when
	 * non-empty, then (P) when growing on processed files; e.g. id 42, suffix x and processed
	 * files give 42 x (P).
	 */
	public String describe(boolean dateCommon, String suffix) {
		var descriptor = new StringBuilder()
				.append(getSchoolIdNumber());
		if (dateCommon) {
			java.time.Instant date = getTimeframe() != null ? getTimeframe().getInstant() : null;
			descriptor
					.append(' ')
					.append(date != null ?
							date.toString() :
							"unknown");
		}
		if (!suffix.isEmpty()) {
			descriptor.append(' ').append(suffix);
		}
		if (growParameters.growOnProcessedFiles.getValue()) {
			descriptor.append(" (P)");
		}
		return descriptor.toString();
	}

	public String describeShort(boolean dateCommon) {
		return describe(dateCommon, "");
	}

	public void setCompleted(boolean completed) {
		this.completed = completed;
	}

	public boolean isCompleted() {
		return completed;
	}

	public void setGrowReport(GrowReport growReport) {
		this.growReport = growReport;
	}

	public GrowReport getGrowReport() {
		return growReport;
	}

	public LsssContext getLsss() {
		return lsss;
	}

	public boolean isInTimeframe() {
		// False when the data context has no pings or its ping indices do not contain this
		// school's timeframe.
		return getDataContext().getPings() != null && getDataContext().getPings().getPingIndices().contains(timeframe);
	}

	public SchoolParameters getParameterSet() {
		return schoolParameters.getParameters();
	}

	/**
	 * Resolved through the soft-held parameters on each call, so the result follows clearCache and
	 * updateParameters.
	 */
	public AllPings getDataSource() {
		return schoolParameters.getParameters().getAllPings();
	}

	public CorrectionSet getCorrections() {
		return corrections;
	}

	public Correction getFirstCorrection() {
		return corrections.getItems().getFirst();
	}

	public void setBubbleCorrection(float bubbleCorrection) {
		this.bubbleCorrection = bubbleCorrection;
	}
	
	public float getBubbleCorrection() {
		return bubbleCorrection;
	}

	@Nullable
	public NtDatePings getEntryFor(PingIndex date) {
		// Returns null when no entry is keyed by the date's nt date.
		return schoolParameters.getParameters().getPingsByDate().get(date.getNtDate());
	}

	public NavigableMap<Long, NtDatePings> getEntries() {
		return schoolParameters.getParameters().getPingsByDate();
	}

	public <T extends DataItem> Collection<T> getAspectsOfType(Class<T> type) {
		List<T> aspects = new ArrayList<>();
		// Entries are visited in ascending key order, and those without an aspect of the type are
		// skipped, so the result can be shorter than the entry count.
		for (NtDatePings entry : getEntries().values()) {
			T aspect = entry.findOfType(type);
			if (aspect != null) {
				aspects.add(aspect);
			}
		}
		return aspects;
	}

	public SchoolMask getDataSet() {
		return dataSet;
	}

	public void setDataSet(SchoolMask dataSet) {
		this.dataSet = dataSet;
		// Progress becomes 100 for a non-empty mask and 0 for an empty one, and listeners are
		// notified either way.
		status.setProgress(dataSet.isEmpty() ? 0 : 100);
	}

	public void resetWith(SchoolAspects calculator, boolean strict) {
		// The context is read from the old mask before it is replaced; setDataSet already reports
		// progress 0, so the explicit call below fires a second event before the reload.
		setDataSet(new SchoolMask(getDataContext()));
		status.setProgress(0);
		applyParameters(calculator, strict);
	}

	/** Empties the school for a regrow with its parameters (see {@link GrowthSession#update}). */
	public void regrow(SchoolAspects calculator, boolean strict) {
		resetWith(calculator, strict);
	}

	/** Marks the school as changed since it was stored, or not. */
	public void setChanged(boolean changed) {
		this.changed = changed;
	}

	public void applyParameters(SchoolAspects calculator, boolean strict) {
		schoolParameters.getParameters().reload(calculator, strict);
		// Step goes back to 0 after each reload, which also fires a status event.
		status.setStep(0);
	}

	public EchoData getSourceData() {
		return dataSet.getSourceData();
	}

	public FloatInterval getPeriodRange() {
		return getDataSource().requireOfType(SchoolGridCache.class).getLayout()
				.getPeriodRange();
	}

	public PingIndex getTimeframe() {
		return timeframe;
	}

	/** The school's first ping (that of its extent). */
	public PingIndex getStart() {
		return dataSet.getExtent().lower;
	}

	/** The end of the school's extent (the ping after its last). */
	public PingIndex getEnd() {
		return dataSet.getExtent().upper;
	}

	@Nullable
	public Geometry getGeometry() {
		return geometry;
	}

	public void setGeometry(@Nullable Geometry geometry) {
		this.geometry = geometry;
	}

	public boolean onReferenceChanged(Reference<? extends SchoolParameters> reference) {
		// Only a reference held by this school's own parameters resets progress from the mask; the
		// return value tells the caller whether this school owned it.
		if (reference.equals(schoolParameters.getReference())) {
			status.setProgress(dataSet.isEmpty() ? 0 : 100);
			return true;
		}
		return false;
	}

	public Element toXml() {
		// Child elements are written as grow parameters, bubble correction, completed flag,
		// corrections and school parameters, then the data mask only when it is non-empty.
		var element = DocumentHelper.createElement(schoolDataTag)
				.addAttribute(objectNumberAttribute,
						Integer.toString(objectNumber))
				.addAttribute(schoolIdNumberAttribute,
						Long.toString(schoolIdNumber));
		element.add(growParameters.toXml());
		element.add(createBubbleElement());
		element.add(createCompletedElement());
		corrections.writeTo(element, false);
		element.add(schoolParameters.toXml());
		if (!dataSet.isEmpty()) {
			element.add(dataSet.toElement());
		}
		return element;
	}

	public void clearCache() {
		schoolParameters.clearReference();
	}

	void updateParameters(SchoolParameters parameters, GrowParameters growParameters) {
		schoolParameters.replace(parameters, calculator, growParameters);
	}

	public boolean hasValidParameters() {
		SchoolParameters parameters = getParameterSet();
		// A parameter set with no dated entries is never valid, whatever isFullyGrown would
		// report.
		return !parameters.getPingsByDate().isEmpty() &&
				parameters.isFullyGrown();
	}

	private Element createCompletedElement() {
		return DocumentHelper.createElement(aspectCompleteTag).addAttribute(valueAttribute,
				Boolean.toString(completed));
	}

	private Element createBubbleElement() {
		return DocumentHelper.createElement(bubbleCorrectionTag)
				.addAttribute(bubbleCorrectionValueAttribute,
						Float.toString(bubbleCorrection));
	}

	private static int readObjectNumber(Element root) {
		String objectNumberText = root.attributeValue(objectNumberAttribute);
		// A missing attribute yields unsetNumber; a malformed one throws NumberFormatException.
		if (objectNumberText != null) {
			return Integer.parseInt(objectNumberText);
		}
		return unsetNumber;
	}

	private static long readSchoolIdNumber(LsssContext lsss, Element root) {
		String schoolIdNumberText = root.attributeValue(schoolIdNumberAttribute);
		// A missing id attribute falls back to drawing a new id, so a loaded school without one
		// gets a fresh number.
		if (schoolIdNumberText != null) {
			return Long.parseLong(schoolIdNumberText);
		}
		return lookupSchoolIdNumber(lsss);
	}

	private void readCorrections(Element root) {
		corrections.readFrom(root);
	}

	private void readParameters(Element root, GrowParameters growParameters) {
		Element parameterRoot = root.element(schoolParametersTag);
		schoolParameters = new SoftParameters(parameterRoot, calculator, growParameters);
	}

	private void readCompleted(Element root) {
		Element completedRoot = root.element(aspectCompleteTag);
		if (completedRoot != null) {
			// Boolean.parseBoolean gives false for a missing attribute or any text other than
			// true, ignoring case.
			completed =
					Boolean.parseBoolean(completedRoot.attributeValue(valueAttribute));
		}
	}

	private void readBubbleCorrection(Element root) {
		Element bubbleCorrectionRoot = root.element(bubbleCorrectionTag);
		if (bubbleCorrectionRoot != null) {
			// An element present without the value attribute makes Float.parseFloat throw
			// NullPointerException.
			bubbleCorrection = Float.parseFloat(
					bubbleCorrectionRoot.attributeValue(bubbleCorrectionValueAttribute));
		}
	}

	public boolean isInDatabase() {
		return database.hasObject(objectNumber);
	}

	public boolean isCorrectionEnabled() {
		return getFirstCorrection().isEnabled();
	}

	public boolean hasCorrectionItems() {
		return !getFirstCorrection().getItems().isEmpty();
	}

	public EventSource<StatusChange> getStatusChanges() {
		return status.getChanges();
	}

	public SchoolAspects getCalculator() {
		return calculator;
	}

	public DataContext getDataContext() {
		// Taken from the data mask, so replacing the mask also changes the context this school
		// reports.
		return dataSet.getSource();
	}

	public void copyCorrectionsFrom(School other) {
		corrections.copyFrom(other.corrections);
	}

	public GrowParameters getGrowParameters() {
		return growParameters;
	}

	/** The grow parameters ({@link #getGrowParameters()}), read as the school's settings by the morphology. */
	public GrowParameters getSettings() {
		return growParameters;
	}

	public static long lookupSchoolIdNumber(LsssContext lsss) {
		PromusPlugin promus = lsss.getPlugin(PromusPlugin.class);
		// Each call asks the work data for its next school id.
		return promus.getEngine().getWorkFileStore().getWorkData().nextSchoolId();
	}

	public StatusTracker getStatus() {
		return status;
	}

	public void refreshSchoolIdNumber() {
		schoolIdNumber = lookupSchoolIdNumber(lsss);
	}

	public long getSchoolIdNumber() {
		return schoolIdNumber;
	}

	public abstract long getStartKey();


	public long getStartTime() {
		// With no pings grown yet, the start time falls back to the timeframe's nt date.
		if (dataSet.getPings().isEmpty()) {
			return getTimeframe().getNtDate();
		} else {
			return dataSet.getPings().getFirst().getPingNtDate();
		}
	}

	public abstract int getFirstIndex();

	public abstract int getLastIndex();

	public int getObjectNumber() {
		return objectNumber;
	}

	public void setObjectNumber(int objectNumber) {
		this.objectNumber = objectNumber;
	}

	public abstract List<School> getChildren();

	public abstract void setComposite(@Nullable CompositeSchool school);

	@Nullable
	public abstract School getParent();

	@Override
	public int compareTo(Object o) {
		// A non-School argument throws ClassCastException.
		return compareByStartThenId((School) o);
	}
}
