/*
 * Holds one ray's contribution to a column: id, sample index range, samples, detector, start
 * height, per-sample step and weight. Column.addRays takes the end height as height + step *
 * (upper - lower), groups samples by id, and copies the weight into each Sample. RayTracer fills
 * step with the vertical step per sample and weight with the ray angle.
 */
package no.torteno.promus.lsss.grid;

import no.torteno.korona.data.records.acoustic.channel.ChannelSamples;
import no.torteno.korona.processing.filter.DistributionFilter;
import no.torteno.tools.query.Query;

public class RaySample {
    private final Query<Integer> range;
    private final ChannelSamples sample;
    private final DistributionFilter detector;
    private final float height;
    private final float step;
    private final long id;
    private final float weight;

    public RaySample(long id, Query<Integer> range, ChannelSamples sample, DistributionFilter detector, float height, float step, float weight) {
	this.id = id;
	this.range = range;
	this.sample = sample;
	this.detector = detector;
	this.height = height;
	this.step = step;
	this.weight = weight;
    }

    public long getId() {
	return id;
    }

    public Query<Integer> getRange() {
	return range;
    }

    public ChannelSamples getSample() {
	return sample;
    }

    public DistributionFilter getDetector() {
	return detector;
    }

    public float getHeight() {
	return height;
    }

    public float getStep() {
	return step;
    }

    public float getWeight() {
	return weight;
    }

}
