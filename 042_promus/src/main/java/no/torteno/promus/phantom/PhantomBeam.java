package no.torteno.promus.phantom;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import no.torteno.korona.data.ping.Ping;
import no.torteno.korona.data.ping.acoustic.echogram.ChannelData;
import no.torteno.promus.echo.EchoConfiguration;
import no.torteno.tools.math.geometry.Transform;
import no.torteno.tools.math.geometry.Vector3;

/**
 * A beam used to sample line of echo samples representing a virtual and movable phantom cutting
 * through the echo.
 * 
 * Samples a {@link EchoConfiguration} and a {@link DataSet} and produces a new, 1D fan
 * with samples like a fan.
 *
 */
public class PhantomBeam {
	
	private final Vector3 start;
	/**
	 * This is treated as a direction, not an endpoint: updateTransform normalizes it after a
	 * direction-only transform.
	 */
	private final Vector3 end;
	private final BeamSampler sampler;
	private Transform transform;

	private final String label;
	private final float sampleDistance;
	private Vector3 transformedStart;
	private Vector3 transformedEnd;
	
	public float getSampleDistance() {
		return sampleDistance;
	}

	PhantomBeam(Vector3 start, Vector3 end, float sampleDistance, BeamSampler sampler, String label) {
		this.start = start;
		this.end = end;
		this.sampleDistance = sampleDistance;
		this.sampler = sampler;
		this.label = label;
	}
	
	/**
	 * Updates the transform and its cached transformed coordinates.
	 * 
	 * @param chain Transform placing the beam
	 */
	void updateTransform(Transform chain) {
		// Must be called before computeSamples or positionAt, because the cached start and
		// direction are unset until then.
		this.transform = chain;
		transformedStart = transform.transformPoint(start);
		transformedEnd = transform.transformDirection(end).normalize();
	}
	
	public Transform getTransform() {
		return transform;
	}
	
	/**
	 * Samples the echo along this beam.
	 * 
	 * @param data Data where sample is taken
	 * @param echoConfig Configuration of the echo grid
	 * @return A record holding the samples along the beam.
	 */
	ChannelData computeSamples(Ping data, EchoConfiguration echoConfig) {
		// Stepping stops once index times sample distance reaches 500. For example, distance 1
		// gives indices 0 to 500.
		final float maxRange = 500;
		List<Float> samples = new ArrayList<>();
		boolean firstFound = false;
		int firstUsedIndex = 0;
		int usedCount = 0;
		for (int i = -1; i*getSampleDistance() < maxRange; ) {
			i++;
			final Vector3 worldSamplePos = positionOfSample(i);
			final Optional<Float> sampleOpt = sampler.sample(worldSamplePos, echoConfig, data, this);
			// Empty samples after the first value are kept as NaN so later values keep their range.
			if (sampleOpt.isEmpty()) {
				if (firstFound) { samples.add(Float.NaN); }
				continue;
			}
			samples.add(sampleOpt.get());
			usedCount = samples.size();
			if (!firstFound) { 
				firstUsedIndex = i;
				firstFound = true;
			}
		}
		ChannelData usedRecord = data.getFirstChannelData();
		// The first input record is copied as a template so its metadata carries over. Without
		// one, a fresh record with the data set timestamp is used.
		usedRecord = (usedRecord != null) ? usedRecord.copy() : new ChannelData(1, 0, 0, getSampleDistance(), new float[0]); 
		usedRecord.setTransducerDepth(-start.z);
		// This is the index of the first beam step that produced a value.
		usedRecord.setFirstSampleIndex(firstUsedIndex);
		usedRecord.setSampleDistance(getSampleDistance());
		float[] values = new float[usedCount];
		for (int i = 0; i < values.length; ++i) {
			values[i] = samples.get(i);
		}
		usedRecord.setValues(values);
		return usedRecord;
	}
	
	Vector3 positionAt(float range) {
		return transformedStart.add(transformedEnd.scale(range));
	}

	private Vector3 positionOfSample(int i) {
		// Sample i lies i times sampleDistance from the start. For example, i = 3 with distance 1
		// is 3 m out.
		return positionAt(i * sampleDistance);
	}

	public Vector3 getStart() {
		return start;
	}

	public Vector3 getEnd() {
		return end;
	}
	
	public String getLabel() {
		return label;
	}

}
