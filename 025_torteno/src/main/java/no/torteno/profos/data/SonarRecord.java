/*
 * Builds the loaded view of one entry. Construction sets the entry's channel from the beam config,
 * registers a preprocessing run with the manager for the entry's mode, and derives a range scaled
 * by tilt. The angle and depth getters are derived from the heading and the config's angle offset.
 */
package no.torteno.profos.data;

import java.time.Instant;

import no.torteno.coords.transform.BeamMath;
import no.torteno.tools.time.Times;

import org.jspecify.annotations.Nullable;

/**
 * Loaded sonar record of one entry with its image, position and detection.
 * The record does not override equals and hashCode.
 */
public final class SonarRecord {

    private final AngleRange source;
    private final SonarEntry target;
    private final long timestamp;
    private final BeamConfig zone;
    @Nullable
    private final Contact detection;
    private final PositionSample position;
    private final SonarImage grid;
    /**
     * Scale applied to ranges
     */
    private final float scale;
    /**
     * Scaled range
     */
    private final float scaledRange;

    public SonarRecord(AngleRange angleOffset, SonarEntry entry, long timestamp, BeamConfig zone,
                       @Nullable Contact detection, PositionSample position, SonarImage sample,
                       SonarLoader loader) {
        this.source = angleOffset;
        this.target = entry;
        this.timestamp = timestamp;
        this.zone = zone;
        this.detection = detection;
        this.position = position;
        this.grid = sample;

        // The channel is set first because isOmni, used below to pick the manager and the scale,
        // reads it.
        entry.setChannel(zone.getChannel());
        var manager = (entry.isOmni()? loader.getOmniCache() : loader.getVerticalCache());
        sample.setCachedValue(manager.createRun(this));

        // Example: 400 columns of 0.25 m cells give 100 m. An omni record multiplies this by the
        // cosine of its tilt from BeamMath, while a vertical record keeps scale 1.
        var range = sample.toMeters(sample.getColumns());
        this.scale = entry.isOmni()? (float) BeamMath.getCosTilt(this) : 1;
        this.scaledRange = range * scale;
    }

    @Override
    public String toString() {
        return target.toString();
    }

    public AngleRange getSource() {
        return source;
    }

    public SonarEntry getTarget() {
        return target;
    }

    public long getTimestampMillis() {
        return timestamp;
    }

    public long getEpochSeconds() {
        return Times.toEpochSeconds(timestamp);
    }

    public Instant getInstant() {
        return Instant.ofEpochMilli(timestamp);
    }

    public float getScale() {
        return scale;
    }

    public float getScaledRange() {
        return scaledRange;
    }

    public float getCellRange() {
        // Cell size in metres after the same scale, so it matches getScaledRange per column.
        return grid.getCellSize() * scale;
    }

    public BeamConfig getZone() {
        return zone;
    }

    public @Nullable Contact getDetection() {
        return detection;
    }

    public PositionSample getPosition() {
        return position;
    }

    public SonarImage getGrid() {
        return grid;
    }

    public double getRangeMeters() {
        // Computed as 90 minus the heading; e.g. a heading of 30 gives 60.
        return 90 - position.getHeading();
    }

    public double getAbsoluteRange() {
        return getRangeMeters() + zone.getAngleOffset();
    }

    public double getDepth() {
        // For omni records this is getAbsoluteRange, e.g. heading 30 and angle offset 5 give 60 +
        // 5 = 65; vertical records give 0.
        return target.isOmni()? getAbsoluteRange() : 0;
    }
}
