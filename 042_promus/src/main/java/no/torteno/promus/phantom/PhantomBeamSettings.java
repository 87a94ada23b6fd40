/*
 * Builds a set of phantom beams from the chosen layout parameters and, for each ping, samples the
 * echo volume along every beam to produce one output channel per beam. Header processing rebuilds
 * the beams, replaces the channel list with one copy of the first input channel per beam, records
 * the echo configuration and loads the transducer setup. copyChannelData then moves each beam into
 * the ping's frame and samples it, numbering records in the same beam order. start attaches line
 * renderers for the current beams to the first surface view found.
 */
package no.torteno.promus.phantom;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import no.torteno.korona.computation.ChannelComputation;
import no.torteno.korona.data.datagram.Datagram;
import no.torteno.korona.data.ping.Ping;
import no.torteno.korona.data.ping.acoustic.echogram.ChannelData;
import no.torteno.korona.data.source.Channel;
import no.torteno.korona.data.source.ChannelList;
import no.torteno.korona.data.source.Setup;
import no.torteno.korona.data.util.transform.PingTransform;
import no.torteno.promus.config.PromusTransducerConfig;
import no.torteno.promus.config.PromusTransducerSetup;
import no.torteno.promus.depthrange.SurfaceView;
import no.torteno.promus.echo.EchoConfiguration;
import no.torteno.promus.ping.SensorTransform;
import no.torteno.promus.ping.TransformChain;
import no.torteno.tools.MathUtils;
import no.torteno.tools.gl.shader.SceneNode;
import no.torteno.tools.math.geometry.Rotation;
import no.torteno.tools.math.geometry.Transform;
import no.torteno.tools.math.geometry.Vector3;
import no.torteno.tools.param.Validators;
import no.torteno.tools.param.ChoiceParameter;
import no.torteno.tools.param.FloatValueParameter;
import no.torteno.tools.param.Parameter;
import no.torteno.tools.param.ParameterName;
import no.torteno.tools.param.IntParameter;
import no.torteno.tools.param.Unit;
import no.torteno.tools.xml.XmlFiles;

import lombok.SneakyThrows;

/**
 * Algorithm for generating phantom beam data from the current sector.
 * 
 * Samples a {@link DataSet} and produces a new, 1D fan with samples like
 * a fan.
 *
 */
public class PhantomBeamSettings extends ChannelComputation {
	
	/**
	 * Selects which of the three layouts rebuildBeams uses; its listener also hides every
	 * parameter that the chosen layout does not read.
	 */
	public final ChoiceParameter<Orientation> beamDirType = new ChoiceParameter<>(new ParameterName("BeamDirType", "Beam direction type"),
			Orientation.VERTICAL, 
			"Type of beam direction", Orientation.values());
	public final FloatValueParameter verticalPlaneAngle = new FloatValueParameter(new ParameterName("VerticalPlaneAngle",
			"Vertical plane angle"), 0f, Unit.DEGREES, "Horizontal angle of vertical cut plane.");
	public final FloatValueParameter upperDepth = new FloatValueParameter(new ParameterName("UpperDepth", "Upper depth"), 25f,
			Unit.METRES, "Depth of uppermost phantom beam.");
	public final FloatValueParameter lowerDepth = new FloatValueParameter(new ParameterName("LowerDepth", "Lower depth"), 200f,
			Unit.METRES, "Depth of lowermost phantom beam.");
	
	public final FloatValueParameter innerDistance = new FloatValueParameter(new ParameterName("InnerDist", "Inner distance"), 25f,
			Unit.METRES, "Distance from transducer of innermost phantom beam");
	public final FloatValueParameter outerDistance = new FloatValueParameter(new ParameterName("OuterDist", "Outer distance"), 400f,
			Unit.METRES, "Distance from transducer of outermost phantom beam");
	public final FloatValueParameter startDepth = new FloatValueParameter(new ParameterName("StartDepth", "Start depth"), 0f,
			Unit.METRES, "Start depth of vertical phantom beams");
	
	public final FloatValueParameter xPosition = new XPositionParameter(this, new ParameterName("X position", "X position"), 0f, Unit.METRES,
			"X pos for start of beam, X is alongship direction");
	public final FloatValueParameter yPosition = new FloatParamFirst(this, new ParameterName("Y position", "Y position"), -300f, Unit.METRES,
			"Y pos for start of beam, Y is athwartship direction, positive to starboard");
	public final FloatValueParameter zPosition = new FloatParamSecond(this, new ParameterName("Z position", "Z position"), 0f, Unit.METRES,
			"Z pos for start of beam, positive downwards");
	
	/**
	 * At least one beam. With more than one, addBeams also adds a max beam and an average beam, so
	 * the output has numBeams plus two channels.
	 */
	public final IntParameter numBeams = new IntParamRanged(this, new ParameterName("NumBeams", "Number of phantom beams"), 1,
			Unit.COUNT, "The number of phantom beams",
			Validators.atLeast(1));

	public final FloatValueParameter lastBeamStartX = new FloatParamChecked(this, new ParameterName("LastBeamStartX", "Last X position"), 0f, Unit.METRES,
			"Last X pos for start of beam. X is alongship direction");
	public final FloatValueParameter lastBeamStartY = new FloatParamCheckedAlt(this, new ParameterName("LastBeamStartY", "Last Y position"), -300f, Unit.METRES,
			"Last Y pos for start of beam. Y is athwartship direction, positive to starboard");
	public final FloatValueParameter lastBeamStartZ = new FloatParamCheckedThird(this, new ParameterName("LastBeamStartZ", "Last Z position"), 0f, Unit.METRES,
			"Last Z pos for start of beam, positive downwards");
	
	public final FloatValueParameter xDirection = new FloatParamThird(this, new ParameterName("X dir", "X dir"), 0f, Unit.NONE,
			"X direction of knife, positive alongship against bow (usually 0)");
	public final FloatValueParameter yDirection = new FloatParamFourth(this, new ParameterName("Y dir", "Y dir"), 0f, Unit.NONE,
			"Y direction of knife, positive athwartship starboard (0 for vertical, 1 for horizontal)");
	public final FloatValueParameter zDirection = new ZDirectionParameter(this, new ParameterName("Z dir", "Z dir"), 1f, Unit.NONE,
			"Z direction of knife, positive downwards (1 for vertical, 0 for horizontal)");
	
	public final FloatValueParameter sampleDistance = new SampleDistanceParameter(this, new ParameterName("Sample distance", "Sample distance"), 1f, Unit.METRES,
			"Distance between phantom samples");
	
	/**
	 * NONE samples one fan directly, while AVERAGE and MAX combine the fans within
	 * fanAggregationHalfWidth columns on either side.
	 */
	public final ChoiceParameter<AggregationMode> fanAggregationType = new ChoiceParameter<>(
			new ParameterName("FanAggregationType", "Fan aggregation type"),
			AggregationMode.NONE, 
			"Type of fan aggregation", AggregationMode.values());
	
	public final IntParameter fanAggregationHalfWidth = new FanHalfWidthParameter(this, 
			new ParameterName("FanAggregationHalfWidth", "Half width of fan aggregation window"), 
			0, Unit.COUNT, "Half width of fan aggregation window in number of fans",
			Validators.atLeast(0));
	
	/**
	 * Stays null until a header carries an echo configuration. While it is null, copyChannelData
	 * forwards datagrams but samples no beams. A later header without a configuration keeps the
	 * previous value.
	 */
	private EchoConfiguration volume;
	/**
	 * Scales the beam direction to give the end of the drawn line. With a unit direction the line
	 * is 300 units long; a non-unit general direction stretches or shrinks it.
	 */
	private static final int BEAM_SAMPLE_COUNT = 300;
	/**
	 * Node to use for rendering.
	 */
	private SurfaceView phantomNode;

	/**
	 * One renderer per beam; they are removed from the overlay and rebuilt together.
	 */
	private List<BeamLineRenderer> beamRenderers = new ArrayList<>();

	/**
	 * Transform that places the phantom beams in the given position.
	 */

	private final Transform transform;
	/**
	 * Built in processHeader from the transducer vertical offset and orientation. copyChannelData
	 * uses it, so a header must be processed before any ping is sampled.
	 */
	private SensorTransform phantomModel;

	/**
	 * Generated beams, one for each phantom sampler.
	 */
	private List<PhantomBeam> beams = new ArrayList<>();

	/**
	 * The fixed 180 degree rotation about x negates y and z of every local point and direction, so
	 * a positive downward depth setting maps to a negative z.
	 */
	public PhantomBeamSettings() {
		// Transform rotating 180 degrees about the x axis.
		Rotation rotation = Rotation.fromAxisAngle(180, 
				new Vector3(1, 0, 0));
		transform = new Transform(Vector3.ORIGIN, rotation);
		beamDirType.addListener(value -> updateParamVisibility());
		// Runs once here so that visibility matches the default VERTICAL layout before any change
		// fires the listener.
		updateParamVisibility();
	}
	
	public List<ParameterName> getRequiredConfigs() {
		return Collections.singletonList(PromusTransducerSetup.transducerInfo);
	}

	/**
	 * verticalPlaneAngle shows for the horizontal and vertical layouts, and the depth pair only
	 * for horizontal. The distance pair and start depth show only for vertical. All position,
	 * last-position and direction values show only for general.
	 */
	private void updateParamVisibility() {
		final boolean general = beamDirType.getValue() == Orientation.GENERAL;
		final boolean horizontal = beamDirType.getValue() == Orientation.HORIZONTAL;
		final boolean vertical = beamDirType.getValue() == Orientation.VERTICAL;
		
		verticalPlaneAngle.set(Parameter.HIDDEN, !(horizontal || vertical));
		upperDepth.set(Parameter.HIDDEN, !(horizontal));
		lowerDepth.set(Parameter.HIDDEN, !(horizontal));
		innerDistance.set(Parameter.HIDDEN, !(vertical));
		outerDistance.set(Parameter.HIDDEN, !(vertical));
		startDepth.set(Parameter.HIDDEN, !(vertical));
		xPosition.set(Parameter.HIDDEN, !(general));
		yPosition.set(Parameter.HIDDEN, !(general));
		zPosition.set(Parameter.HIDDEN, !(general));
		
		lastBeamStartX.set(Parameter.HIDDEN, !(general));
		lastBeamStartY.set(Parameter.HIDDEN, !(general));
		lastBeamStartZ.set(Parameter.HIDDEN, !(general));
		
		xDirection.set(Parameter.HIDDEN, !(general));
		yDirection.set(Parameter.HIDDEN, !(general));
		zDirection.set(Parameter.HIDDEN, !(general));
	}

	/**
	 * Limits verticalPlaneAngle to the span between the volume's first angle and its last row
	 * angle, both in degrees and shifted by the same offset. For example, angles of -60 and 60
	 * degrees with offset 0 give the range -60 to 60.
	 */
	private void updateTiltAngles(float verticalOffset) {
		final double rotY = volume.getLastRowAngleRad();
		final double rotX = volume.getFirstAngleRad();

		// Update param values to match current volume.
		float rotYDeg = (float) (Math.toDegrees(rotY) + verticalOffset);
		float rotXDeg = (float) (Math.toDegrees(rotX) + verticalOffset);
		this.verticalPlaneAngle.updateValidator(Validators.between(Math.min(rotYDeg, rotXDeg), Math.max(rotYDeg, rotXDeg)), rotYDeg);
		
	}

	private void setVolume(EchoConfiguration volume) {
		this.volume = volume;
	}

	/**
	 * The first input channel is read before the list is cleared and is reused as the template for
	 * every beam channel, so the input must have at least one channel.
	 */
	@Override
	protected Setup processHeader(Setup input) {
		// Start by copying descriptor.
		Setup descriptor = input.copy();
		// Get the first element and configure it
		Channel element = descriptor.getChannels().get(0);
		// This element is the template for every beam element.

		rebuildBeams();
		// Beams are rebuilt first so the channel list has exactly one entry per beam, in the order
		// in which copyChannelData numbers its output records.
		ChannelList graph = descriptor.getChannels();
		graph.clear();
		for (PhantomBeam beam : beams) {
			graph
					.add(element)
					.setName(beam.getLabel());
		}
		EchoConfiguration echoConfig = input
				.getComponent(EchoConfiguration.class);
		if (echoConfig != null) {
			setVolume(echoConfig);
		}
		PromusTransducerConfig transducerConfig = loadTransducerConfig();
		phantomModel = new SensorTransform(
				new Vector3(0, 0, transducerConfig.verticalOffset.getValue()),
				transducerConfig.orientation.getValue());
		// Tilt limits need the volume's angles, so they are skipped until a volume is known.
		if (volume != null) {
			updateTiltAngles(transducerConfig.orientation.getValue());
		}

		return descriptor;
	}
	
	/**
	 * Lombok's SneakyThrows lets checked exceptions from reading the XML file propagate without a
	 * throws clause.
	 */
	@SneakyThrows
	private PromusTransducerConfig loadTransducerConfig() {
		Path transducerConfigPath = getModuleContainer().getInputFile(
				PromusTransducerSetup.transducerInfo);
		PromusTransducerConfig transducerConfig = new PromusTransducerConfig();
		transducerConfig.fromElement(
				XmlFiles.read(transducerConfigPath)
						.getRootElement());
		return transducerConfig;
	}

	@Override
	protected void copyChannelData(Ping input, Ping output) {
		// Copy pass-through records from input to output.
		MathUtils.filterByType(input.getItems(), Datagram.class)
				.forEach(output::add);
		// Pass-through records are forwarded even without fan records. Beams are only sampled when
		// fan records and an echo configuration exist.
		if (!input.getRecords().isEmpty() && volume != null) {
			// The ping's own transform is combined with the sensor chain; the beams receive the
			// inverse of the resulting world transform and map their start and direction through
			// it.
			PingTransform dataAccess = new PingTransform(input);
			TransformChain sourceChain = new TransformChain(dataAccess, phantomModel);
			Transform dataTransform = sourceChain.computeSourceTransform(input);
			Transform worldTransform = dataAccess.getTransform(input).invert().multiply(dataTransform);
			// Channel numbers start at 1 and follow beam order, matching the channel list built in
			// processHeader.
			int recordNum = 1;
			// The echo configuration is set in createOutputDescriptor
			for (PhantomBeam beam : beams) {
				// Each beam caches its transformed start and direction here, and computeSamples
				// and the beam's sampler rely on them.
				beam.updateTransform(worldTransform.invert());
				ChannelData outputRecord = beam.computeSamples(input, this.volume);
				outputRecord.setChannel(recordNum);
				output.add(outputRecord);
				recordNum++;
			}
			// Update renderers.
			this.beamRenderers.forEach(SceneNode::notifyChanged);
		}
	}


	/**
	 * Renderers can only be attached once a surface view is found; with none, no beam lines are
	 * drawn.
	 */
	@Override
	protected void start() {
		super.start();
		List<SurfaceView> echosounderNodes = getModuleContainer().getModules(SurfaceView.class);
		if (!echosounderNodes.isEmpty()) {
			phantomNode = echosounderNodes.get(0);
		}
		updatePhantomRenderers();
	}

	/**
	 * Clears the beams and regenerates them from the current parameter values; parameter
	 * subclasses call it when their value changes.
	 */
	final void rebuildBeams() {
		beams.clear();
		switch (beamDirType.getValue()) {
		// Horizontal layout: beams start on the vertical axis between upperDepth and lowerDepth
		// and point horizontally at verticalPlaneAngle. Angle 0 gives the local direction (1, 0,
		// 0).
		case HORIZONTAL:
			Vector3 startLocal = new Vector3(0, 0, upperDepth.getValue());

			Vector3 dirLocal = new Vector3(
					(float) Math.cos(Math.toRadians(this.verticalPlaneAngle.getValue())),
					(float) Math.sin(Math.toRadians(this.verticalPlaneAngle.getValue())),
					0).normalize();

			Vector3 start = transform.transformPoint(startLocal);
			Vector3 dir = transform.transformDirection(dirLocal);

			Vector3 endLocal = new Vector3(
					0, 0,
					lowerDepth.getValue());

			Vector3 end = transform.transformPoint(endLocal);

			// numBeams minus one is the number of gaps between beam starts. With one beam it is 0,
			// and addBeams divides by it only when numBeams exceeds one.
			addBeams(start, dir, end, numBeams.getInt() - 1f);

			break;
		// Vertical layout: beam starts lie on a horizontal line at startDepth, from innerDistance
		// to outerDistance along verticalPlaneAngle, and each beam points straight down. Angle 90
		// with inner distance 25 gives a local start near (0, 25, startDepth).
		case VERTICAL:
			Vector3 startLocal2 = new Vector3(
					innerDistance.getValue() * (float) Math.cos(Math.toRadians(this.verticalPlaneAngle.getValue())),
					innerDistance.getValue() * (float) Math.sin(Math.toRadians(this.verticalPlaneAngle.getValue())),
					startDepth.getValue());
			Vector3 dirLocal2 = new Vector3(0, 0, 1);

			Vector3 start2 = transform.transformPoint(startLocal2);
			Vector3 dir2 = transform.transformDirection(dirLocal2);

			Vector3 endLocal2 = new Vector3(
					outerDistance.getValue() * (float) Math.cos(Math.toRadians(this.verticalPlaneAngle.getValue())),
					outerDistance.getValue() * (float) Math.sin(Math.toRadians(this.verticalPlaneAngle.getValue())),
					startDepth.getValue());

			Vector3 end2 = transform.transformPoint(endLocal2);

			addBeams(start2, dir2, end2, numBeams.getInt() - 1f);

			break;
		// General layout: the first start, the last start and the direction come straight from the
		// position, last-position and direction parameters.
		case GENERAL:
			Vector3 start3 = new Vector3(xPosition.getValue(), yPosition.getValue(), zPosition.getValue());
			Vector3 dir3 = new Vector3(xDirection.getValue(), yDirection.getValue(), zDirection.getValue());
			Vector3 start3World = transform.transformPoint(start3);
			Vector3 dir3World = transform.transformDirection(dir3);

			Vector3 end3 = new Vector3(lastBeamStartX.getValue(), lastBeamStartY.getValue(), lastBeamStartZ.getValue());
			Vector3 end3World = transform.transformPoint(end3);

			addBeams(start3World, dir3World, end3World, numBeams.getInt() - 1f);

			break;
		}
	}

	/**
	 * Returns a new instance on each call, so no two samplers share an accumulator. Any mode other
	 * than the three handled throws.
	 */
	private SampleFunction createFanAggregator() {
		switch (this.fanAggregationType.getValue()) {
		case NONE:
			return new DirectSampleFunction();
		case AVERAGE:
			AverageAccumulator average = new AverageAccumulator();
			return new WindowAggregator(this.fanAggregationHalfWidth.getInt(),
					average);
		case MAX:
			MaxAccumulator max = new MaxAccumulator();
			return new WindowAggregator(this.fanAggregationHalfWidth.getInt(),
					max);
		default:
			throw new IllegalStateException("FanAggregationType " + this.fanAggregationType.getValue());
		}
	}

	/**
	 * The first beam starts at firstStart. Further beams start at evenly spaced points up to
	 * secondStart, and all of them share dir.
	 */
	private void addBeams(Vector3 firstStart, Vector3 dir, Vector3 secondStart,
			float divisionSteps) {
		beams.add(new PhantomBeam(
				firstStart,
				dir,
				sampleDistance.getValue(),
				new PointSampler(createFanAggregator()), 
				"Promus phantom: 1"));
		if (numBeams.getInt() > 1) {
			for (int i = 2; i <= numBeams.getInt(); ++i) {
				// Linear interpolation: with 3 beams and divisionSteps 2, beam 2 starts halfway
				// between the two points and beam 3 starts at secondStart.
				Vector3 midPoint = firstStart
						.scale((numBeams.getInt() - i) / divisionSteps)
						.add(secondStart.scale((i - 1) / divisionSteps));
				beams.add(new PhantomBeam(
						midPoint,
						dir,
						sampleDistance.getValue(),
						new PointSampler(createFanAggregator()), 
						"Promus phantom: " + i));
			}
			// Add virtual phantoms for depth average and maximum
			Vector3 line = secondStart.subtract(firstStart).normalize();
			// At each of their samples, the max and average beams integrate over this length along
			// the line toward secondStart, so they cover the same span as the beam starts.
			double length = secondStart.subtract(firstStart).length();
			PhantomBeam maxBeam = new PhantomBeam(
					firstStart,
					dir,
					sampleDistance.getValue(),
					new IntegratingSampler(length, sampleDistance.getValue(), line,
							new MaxAccumulator(), createFanAggregator()), 
					"Promus phantom: max");
			beams.add(maxBeam);
			PhantomBeam avgBeam = new PhantomBeam(
					firstStart,
					dir,
					sampleDistance.getValue(),
					new IntegratingSampler(length, sampleDistance.getValue(), line,
							new AverageAccumulator(), createFanAggregator()), 
					"Promus phantom: average");
			beams.add(avgBeam);

		}

	}

	/**
	 * Updates the renderers for the phantom beams.
	 */
	private void updatePhantomRenderers() {
		// Without a surface view there is nothing to attach overlays to.
		if (phantomNode == null) {
			return;
		}
		// Old overlays are removed first so that repeated calls don't leave stale lines.
		if (!beamRenderers.isEmpty()) {
			// Remove existing beams
			beamRenderers
					.forEach(phantomNode::removeOverlay);
			beamRenderers.clear();
		}

		for (PhantomBeam beam : beams) {
			BeamLineRenderer beamRender = new BeamLineRenderer();
			beamRenderers.add(beamRender);
			// The line runs from the untransformed beam start along the beam direction scaled by
			// BEAM_SAMPLE_COUNT.
			beamRender.setEndpoints(beam.getStart(), beam.getStart()
					.add(beam.getEnd().scale(BEAM_SAMPLE_COUNT))
					);
			phantomNode.addOverlay(beamRender);
		}
	}

	/**
	 * Empty because all output is produced in copyChannelData.
	 */
	@Override
	protected void processPing(Ping input) {
	}
}
