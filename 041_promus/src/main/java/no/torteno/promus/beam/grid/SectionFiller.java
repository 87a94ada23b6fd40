/*
 * Fills the owner's grid for a section lying within a band of horizontal forward distance from the
 * boat. Each ping or sample position is turned into a forward distance (range·cos az·sin el), a
 * depth (-range·cos el) and a lateral offset (range·sin el·sin az). Only positions whose forward
 * distance lies in the band are kept. Depth is passed as the grid's x and the lateral offset as
 * its y, so columns run along depth. Each value is placed either in one cell or over a box sized
 * from the opening angle.
 */
package no.torteno.promus.beam.grid;

import static java.lang.Math.cos;
import static java.lang.Math.sin;
import static java.lang.Math.toRadians;

import java.util.List;

import no.torteno.korona.computation.Layer;
import no.torteno.korona.data.blocked.beam.block.BlockedSample;
import no.torteno.korona.data.blocked.beam.block.SampleBlock;
import no.torteno.korona.data.echo.EchoData;
import no.torteno.korona.data.echo.beam.sample.BeamSample;
import no.torteno.promus.sector.PromusPing;

final class SectionFiller extends GridderTask {
    private final SectorComputation owner;

    SectionFiller(final SectorComputation owner, final Layer layer, final EchoData data) {
        super(owner, layer, data);
        this.owner = owner;
    }

    @Override
    protected void computeCells(final List<BeamSample> samples, final List<PromusPing> pings) {
        // Holds the sine of half the opening angle, not the angle itself: 3° gives sin(1.5°) ≈
        // 0.0262.
        final double halfOpeningAngle = sin((float) toRadians(owner.openingAngle.getValue()) * 0.5);

        for (final PromusPing p : pings) {
            final int beam = p.getBeamIndex();
            final double azimuth = -config.getAzimuth(beam);
            final double elevation = config.getElevation(beam);
            final float cosEl = (float) cos(elevation);
            final float sinEl = (float) sin(elevation);
            final double cosAz = cos(azimuth);

            final float distFromBoat = p.getRange();
            // Example: range 50, azimuth 0 and elevation 30° give 50·1·0.5 = 25. The band test
            // includes both limits.
            final double sectionStartDist = distFromBoat * (cosAz * sinEl);

            if (sectionStartDist < owner.startDistance.getValue()
                    || sectionStartDist > owner.stopDistance.getValue()) {
                continue;
            }

            // For the same ping, depth is -50·cos 30° ≈ -43.3.
            final float normalizedBeamDepth = -distFromBoat * cosEl;
            final float normalizedBottomX = (float) (distFromBoat * sinEl * sin(azimuth));
            // The argument order differs from FanGridFiller: depth goes to columnIndex and the
            // lateral offset to rowIndex.
            owner.grid.addFanSample(normalizedBeamDepth, normalizedBottomX);
        }

        for (final BeamSample sample : samples) {
            if (sample == null) {
                continue;
            }

            final int beam = sample.getBeamIndex();
            final float startDist = sample.getStartDistance();
            final double azimuth = -config.getAzimuth(beam);
            final double elevation = config.getElevation(beam);
            final float cosEl = (float) cos(elevation);
            final float sinEl = (float) sin(elevation);
            final float sampleInterval = sample.getSampleInterval();
            // Every sample is used on its own
            int size = 1;

            if (sample instanceof BlockedSample mixed) {
                // The raw List cast allows the block list to be read as SampleBlock.
                final List<SampleBlock> blocks = (List<SampleBlock>) (List) mixed.getBlocks();

                for (final SampleBlock block : blocks) {
                    final int beginIndex = block.getBeginIndex();
                    final float[] values = block.getValues();
                    final float d = sampleInterval * beginIndex;

                    // With size 1, dd below equals the sample interval, so value k lies at
                    // startDist + d + k·interval.
                    final float[] sect = GridderBase.resample(values, size);
                    final float dd = sampleInterval * size;

                    for (int k = 0; k < sect.length; ++k) {
                        final float rr = startDist + d + dd * k;

                        if (!owner.useFootprint.getValue()) {
                            fillPoint(rr, (float) azimuth, cosEl, sinEl, owner.grid, sect[k]);
                        } else {
                            fillSector(rr, (float) azimuth, cosEl, sinEl, halfOpeningAngle, owner.grid, sect[k]);
                        }
                    }
                }
            } else {
                final float[] sect = GridderBase.resample(sample.getData().toFloatArray(), size);
                final float dd = sampleInterval * size;

                for (int k = 0; k < sect.length; ++k) {
                    final float r = startDist + k * dd;

                    if (!owner.useFootprint.getValue()) {
                        fillPoint(r, (float) azimuth, cosEl, sinEl, owner.grid, sect[k]);
                    } else {
                        fillSector(r, (float) azimuth, cosEl, sinEl, halfOpeningAngle, owner.grid, sect[k]);
                    }
                }
            }
        }
    }

    /**
     * The same band test as for pings is applied to each value, so samples outside the section are
     * dropped before any grid lookup.
     */
    private void fillPoint(final float distFromBoat, final float azimuth, final double cosEl, final double sinEl,
                           final BeamGrid grid, final float val) {
        final double cosAz = cos(azimuth);
        final double sectionStartDist = distFromBoat * (cosAz * sinEl);

        if (sectionStartDist < owner.startDistance.getValue() || sectionStartDist > owner.stopDistance.getValue()) {
            return;
        }

        final float normalizedBeamDepth = (float) (-distFromBoat * cosEl);
        final float normalizedBottomX = (float) (distFromBoat * sinEl * sin(azimuth));

        grid.addValue(normalizedBeamDepth, normalizedBottomX, val);
    }

    /**
     * The footprint half-width is halfOpeningAngle·range. It is stretched by 1/sin(el) along depth
     * and by 1/cos(az) laterally. Example: range 50 gives about 1.31, and at elevation 30° the
     * depth extent is 2.62. All cells in the resulting index box receive the value.
     */
    private void fillSector(final float distFromBoat, final float azimuth, final double cosEl, final double sinEl,
                            final double halfOpeningAngle, final BeamGrid grid, final float val) {
        final double cosAz = cos(azimuth);
        final double sectionStartDist = distFromBoat * (cosAz * sinEl);

        if (sectionStartDist < owner.startDistance.getValue() || sectionStartDist > owner.stopDistance.getValue()) {
            return;
        }

        final float normalizedBeamDepth = (float) (-distFromBoat * cosEl);
        final float normalizedBottomX = (float) (distFromBoat * sinEl * sin(azimuth));

        final float extentX = (float) (halfOpeningAngle * distFromBoat);
        final float extentY = (float) (extentX / sinEl);
        final float extentZ = (float) (extentX / cosAz);

        grid.fillRange(owner.grid.columnIndex(normalizedBeamDepth - extentY),
                owner.grid.columnIndex(normalizedBeamDepth + extentY),
                owner.grid.rowIndex(normalizedBottomX - extentZ),
                owner.grid.rowIndex(normalizedBottomX + extentZ), val);
    }
}
