/*
 * Rasterises every selected sample of one datagram part into a 3D grid of cells. For each sample,
 * the four corner directions of the beam are scaled by the sample's range and moved into the grid
 * frame by the transform. The sample value is then added to each grid cell whose box overlaps the
 * quadrilateral they form. Cells are created and filled in the TileCache that context.threadWorker
 * returns for the running thread, so tasks on different threads write to separate maps. The task
 * runs once through compute and checks for cancellation only on entry.
 */
package no.torteno.promus.lsss.grid;

import java.util.concurrent.RecursiveAction;

import no.torteno.korona.data.element.multibeam.part.PartData;
import no.torteno.korona.stats.distribution.DistributionFilter;
import no.torteno.promus.lsss.aspects.VolumeCalculator;
import no.torteno.tools.math.Spherical;
import no.torteno.tools.math.geometry.CellOverlap;
import no.torteno.tools.math.geometry.Position;
import no.torteno.tools.math.geometry.Transform;

/**
 * Rasterises the beams of one datagram part into the grid cells of the
 * tile cache of the current thread.
 */
class CellRasterTask extends RecursiveAction
{
    private final GridTask context;
    private final Position origin;
    private final Transform transform;
    private final DistributionFilter growCheck;
    private final PartData element;
    private final VolumeCalculator bounds;

    CellRasterTask(GridTask context, Position origin, Transform transform, DistributionFilter growCheck, PartData element) {
        this.context = context;
        this.origin = origin;
        this.transform = transform;
        this.growCheck = growCheck;
        this.element = element;
        bounds = new VolumeCalculator(this.context.settings);
    }

    @Override
    protected void compute() {
        // A task that has already passed this check runs every range of its selection to the end.
        if (context.context.isCancelled()) {
            return;
        }
        VolumeCalculator bounds = new VolumeCalculator(context.settings);
        // The beam index of the part sets the one azimuth and elevation that every sample in this
        // task uses.
        int lastBeam = element.getBeamIndex();
        double azi = context.settings.getAzimuth(lastBeam);
        double ele = context.settings.getElevation(lastBeam);

        Position botRight;
        Position botLeft;
        Position topRight;
        Position topLeft;
        // Half a step is used so the corners sit symmetrically around the beam centre: with an
        // azimuth step of 2, the corners lie at azi-1 and azi+1.
        double aziStep = bounds.getAzimuthStep() / 2.0;
        double eleStep = bounds.getElevationStep() / 2.0;
        // Directions of the four corners of the beam
        topLeft    = Spherical.toCartesian(1,azi-aziStep,ele-eleStep);
        topRight = Spherical.toCartesian(1,azi+aziStep,ele-eleStep);
        botRight = Spherical.toCartesian(1,azi+aziStep,ele+eleStep);
        botLeft  = Spherical.toCartesian(1,azi-aziStep,ele+eleStep);

        int firstBeam = element.getFirstBeam();
        float[] valuesProperty = element.getValues();

        // Cell size along each axis, used both to find cell indices and to rebuild cell corners.
        Position o = context.cellSize;        
        // The cast assumes the thread worker holds a TileCache for this grid task.
        TileCache threadJob = (TileCache) context.threadWorker.get();

        // Pairs of start and end indices
        int[] ranges = growCheck.getSelection().toRanges();
        // The index i moves on by two inside the body, reading one start and one end per pass.
        for(int i = 0; i < ranges.length; ) {
            int start = ranges[i++];
            int end = ranges[i++];

            for (int beamIndex = start; beamIndex < end; beamIndex++) {
                // Ranges and values are stored relative to the part's first beam, so each selected
                // index must lie at or after firstBeam.
                float alpha = element.getRange(beamIndex - firstBeam);
                float volume = valuesProperty[beamIndex - firstBeam];

                // The unit corner direction times the range gives the corner at the sample's
                // distance, which is then mapped into grid coordinates.
                Position p1 = transform.transformPoint(topLeft.scale(alpha));
                Position p2 = transform.transformPoint(topRight.scale(alpha));
                Position p3 = transform.transformPoint(botRight.scale(alpha));
                Position p4 = transform.transformPoint(botLeft.scale(alpha));

                Position[] positions = { p1, p2, p3, p4};

                int minX = Integer.MAX_VALUE;
                int maxX = Integer.MIN_VALUE;
                int minY = Integer.MAX_VALUE;
                int maxY = Integer.MIN_VALUE;
                int minDepth = Integer.MAX_VALUE;
                int maxDepth = Integer.MIN_VALUE;

                for (Position p : positions) {
                    // Math.floor rather than a cast keeps negative coordinates in the right cell:
                    // x = -0.5 with a cell width of 1 gives -1, not 0.
                    int potX = (int) Math.floor(p.x / o.x);
                    int potY = (int) Math.floor(p.y / o.y);
                    // Depth grows downward. For example, with cells 1 unit high, z = -2.5 gives
                    // floor(2.5) + 1 = 3, and z = -0.2 gives 1.
                    int potDepth = (int) Math.floor(-p.z / o.z) + 1;

                    if (potX < minX) {
                        minX = potX;
                    }
                    if (potX > maxX) {
                        maxX = potX;
                    }
                    if (potY < minY) {
                        minY = potY;
                    }
                    if (potY > maxY) {
                        maxY = potY;
                    }
                    if (potDepth < minDepth) {
                        minDepth = potDepth;
                    }
                    if (potDepth > maxDepth) {
                        maxDepth = potDepth;
                    }
                }

                // Each cell in the inclusive bounding box of the four corners is a candidate, and
                // CellOverlap decides which of them the beam really touches.
                for (int x = minX; x <= maxX; x ++) {
                    float tx = x * o.x;
                    for (int y = minY; y <= maxY; y++) {
                        float ty = y * o.y;
                        // The column is fetched only at the first overlap in this x and y, so
                        // tileAt does not create columns for cells the beam misses.
                        Column column = null;
                        for (int depth = minDepth; depth <= maxDepth; depth++) {
                            // The test corner for depth index d is z = -d * o.z, which matches the
                            // +1 in potDepth: index 1 covers z from 0 down to -o.z.
                            float td = -depth * o.z;
                            Position test = new Position(tx, ty, td);
                            if (CellOverlap.overlaps(test, o, p1, p2, p3, p4)) {
                                if (column == null) {
                                    column = threadJob.tileAt(new Cell(x,y));
                                }
                                ObstructionGrid.cellFor(column, depth)
                                        .addSample(volume);
                            }
                        }
                    }
                }
            }
        }
    }
}
