/*
 * Builds a 3D occupancy grid for a school and derives shape statistics from it for display.
 * render() drives the work: it colours one surface per ping entry, then computes or loads the
 * grid. It counts occupied face neighbours into a histogram, then computes or loads an uncorrected
 * and a beam-corrected mask. From these masks it fits oriented boxes, sets volumes and measures
 * the exposed surface. Grids and masks are cached as binary files under the school's data path;
 * writes go through a SaveJobScheduler. getRenderer() lazily builds a details view and
 * reconfigures it from the stored properties whenever render() has marked the state dirty.
 */
package no.torteno.promus.lsss.morphology;

import java.awt.Color;
import java.awt.geom.Point2D;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.NavigableMap;
import java.util.TreeMap;
import java.util.logging.Level;

import no.torteno.korona.data.acoustics.units.conversion.Decibels;
import no.torteno.korona.data.util.geo.OffsetVolumeSource;
import no.torteno.korona.model.geometry.OrientedBox;
import no.torteno.korona.model.grid.mask.GridMask;
import no.torteno.korona.model.properties.FloatProperty;
import no.torteno.korona.model.properties.IntProperty;
import no.torteno.korona.model.properties.ListProperty;
import no.torteno.korona.model.properties.Property;
import no.torteno.korona.model.properties.VectorProperty;
import no.torteno.promus.core.grid.GridSpec;
import no.torteno.promus.lsss.school.PerPing;
import no.torteno.promus.lsss.school.SaveJobScheduler;
import no.torteno.promus.lsss.school.School;
import no.torteno.promus.lsss.aspects.DetailsView;
import no.torteno.promus.lsss.aspects.ParallelRenderTask;
import no.torteno.promus.lsss.aspects.Renderer;
import no.torteno.promus.lsss.aspects.sv.AverageSvAspect;
import no.torteno.promus.lsss.pick.SegmentGeometry;
import no.torteno.promus.lsss.grid.AbstractGrid;
import no.torteno.promus.lsss.grid.CellKey;
import no.torteno.promus.lsss.grid.Column;
import no.torteno.promus.lsss.grid.ObstructionGrid;
import no.torteno.promus.view.PingPositionCalculator;
import no.torteno.promus.view.Viewport;
import no.torteno.tools.Pair;
import no.torteno.tools.collections.RunList;
import no.torteno.tools.geo.CoordinateTransforms;
import no.torteno.tools.geo.Projection;
import no.torteno.tools.graphics.scene.SceneGroup;
import no.torteno.tools.graphics.scene.SceneNode;
import no.torteno.tools.graphics.scene.SceneNodes;
import no.torteno.tools.graphics.scene.ShapeNode;
import no.torteno.tools.logging.Log;
import no.torteno.tools.math.geom.Geometry;
import no.torteno.tools.math.geom.Position;
import no.torteno.tools.progress.ProgressListener;
import no.torteno.tools.progress.TaskRunner;
import no.torteno.tools.text.LocalizedText;

import org.jetbrains.annotations.Nullable;

/**
 * Holds the results of the most recent render() call; all getters return those values, or the
 * properties' defaults before any render has completed.
 */
public class SchoolGrid extends Renderer {

    /**
     * Corrected box values are fitted to brick corners of the beam-corrected mask; the uncorrected
     * ones to the uncorrected mask, or to the measured positions while a grid is still being
     * built.
     */
    private final VectorProperty correctedBoxCenter = new VectorProperty(new LocalizedText("CorrectedBoxCenter", "Center of corrected box"), "m", "%.1f");

    private final VectorProperty correctedBoxExtent = new VectorProperty(new LocalizedText("CorrectedBoxExtent", "Extent of corrected box"), "m", "%.1f");

    private final FloatProperty correctedBoxRotation = new FloatProperty(new LocalizedText("CorrectedBoxRotation", "Rotation of corrected box"), "rad", "%.1f");

    private final VectorProperty uncorrectedBoxCenter = new VectorProperty(new LocalizedText("UncorrectedBoxCenter", "Center of uncorrected box"), "m", "%.1f");

    private final VectorProperty uncorrectedBoxExtent = new VectorProperty(new LocalizedText("UncorrectedBoxExtent", "Extent of uncorrected box"), "m", "%.1f");

    private final FloatProperty uncorrectedBoxRotation = new FloatProperty(new LocalizedText("UncorrectedBoxRotation", "Rotation of uncorrected box"), "rad", "%.1f");

    /**
     * Elongations are the first and second values of ProjectionUtil.normalizedRatios applied to
     * the fitted box extent; an empty point set stores zero for both.
     */
    private final FloatProperty correctedMaxElongation = new FloatProperty(new LocalizedText("CorrectedMaxElongation", "Corrected maximum elongation"), "m", "%.3f");

    private final FloatProperty uncorrectedMaxElongation = new FloatProperty(new LocalizedText("UncorrectedMaxElongation", "Uncorrected maximum elongation"), "m", "%.3f");

    private final FloatProperty correctedMinElongation = new FloatProperty(new LocalizedText("CorrectedMinElongation", "Corrected minimum elongation"), "m", "%.3f");

    private final FloatProperty uncorrectedMinElongation = new FloatProperty(new LocalizedText("UncorrectedMinElongation", "Uncorrected minimum elongation"), "m", "%.3f");

    /**
     * Volume reported by the uncorrected mask, and the base of computeVolumeEstimate.
     */
    private final FloatProperty gridVolume = new FloatProperty(new LocalizedText("GridVolume", "Gridded volume"), "m^3", "%.1f");

    private final FloatProperty gridVolumeCorrected = new FloatProperty(new LocalizedText("GridVolumeCorrected", "Corrected gridded volume"), "m^3", "%.1f");

    /**
     * Exposed outer surface of the occupied grid cells, as computed by computeGridHeight.
     */
    private final FloatProperty gridSurface = new FloatProperty(new LocalizedText("GridSurface", "Grid surface"), "m^2", "%.1f");

    /**
     * Set from the measurement's reference position with z = 0 when corrected properties are
     * rendered. computeGrid, createDefaultProvider and getRenderer read it back as a
     * longitude/latitude pair, so a render that only loads the cache reuses whatever value is
     * already stored here.
     */
    private final VectorProperty geoReference = new VectorProperty(new LocalizedText("GeoReference", "Geographical reference position"), "deg", "%.2f");

    /**
     * Refilled by countOpenSides on every render; its bins run from zero to five open sides.
     */
    private final ListProperty<IntProperty> openSideHistogram = new MorphologyValueList(this, new LocalizedText("OpenSideHistogram", "Open side histogram"), "", "");

    private ProjectedBox gridGeometry;

    /**
     * Display list returned by getItems; its order is fixed once in addLayers.
     */
    private final List<Property> overlays = new ArrayList<>();

    /**
     * One shaded region per ping entry, rebuilt by every render and handed to the details
     * renderer.
     */
    private SceneNode colorMap = SceneNodes.EMPTY;

    /**
     * Bar colour passed to the details renderer for the corrected box; the next colour is used for
     * the uncorrected box.
     */
    private static final Color barColorA = new Color(0x336699);

    private static final Color barColorB = new Color(0x339966);

    /**
     * Stays null until a render reaches its end, so getRenderer can pass null on to configure.
     */
    private SegmentGeometry gridLayer;

    /**
     * Set either by tryLoad from the cache or by computeGrid; null until the first render.
     */
    private ObstructionGrid grid;

    /**
     * Created lazily by getRenderer and reused for every later details request.
     */
    private MorphologyGridRenderer renderer;

    /**
     * True when the stored properties changed since the renderer was last configured; getRenderer
     * clears it.
     */
    private boolean dirty = false;

    public SchoolGrid(final MorphologySettings settings) {
        super(settings);
        // The display list must exist before getItems is called, so it is filled during
        // construction.
        addLayers();
    }

    /**
     * Places the grid origin at the minimum corner of the fitted box and derives the cell counts
     * along each axis. The provider is built from the same box, so ping positions are offset to
     * match the grid origin.
     */
    public static ObstructionGrid createGrid(
            final School school, final Projection refMeasurementPosition,
            final double cellSizeLonMeters, final double cellSizeLatMeters,
            final double zThickness, final Viewport viewport) {

        final ProjectedBox box = computeBounds(
                school, refMeasurementPosition,
                new SteppedGrid(cellSizeLonMeters, cellSizeLatMeters));

        // Centre minus half the size gives the minimum corner; for example, a centre of 100 and a
        // size of 40 give an origin of 80, and the maximum below gives 120.
        final double originX = box.getCenter().getX() - 0.5 * box.getSize().getX();
        final double originY = box.getCenter().getY() - 0.5 * box.getSize().getY();
        final Projection origin = new Projection(originX, originY);

        final double maxX = box.getCenter().getX() + 0.5 * box.getSize().getX();
        final double maxY = box.getCenter().getY() + 0.5 * box.getSize().getY();

        final Projection west = origin;
        final Projection refPing = origin;
        final Projection ratio = CoordinateTransforms.metersPerDegree(west);

        // Metre cell sizes become degree sizes using the metres per degree at the origin, since
        // the grid is indexed in degrees.
        final double cellSizeLonDeg = cellSizeLonMeters / ratio.getLongitude();
        final double cellSizeLatDeg = cellSizeLatMeters / ratio.getLatitude();
        final Projection east = new Projection(maxX, originY);
        final Projection north = new Projection(originX, maxY);

        final double sizeX = CoordinateTransforms.distance(refPing, east);
        final double sizeY = CoordinateTransforms.distance(refPing, north);

        // Ceiling keeps a partial cell at the far edge: a span of 10.2 with a cell size of 2 gives
        // 6 cells, not 5.
        final int sizeXInCells = (int) Math.ceil(sizeX / cellSizeLonDeg);
        final int sizeYInCells = (int) Math.ceil(sizeY / cellSizeLatDeg);

        final float transparency = 1.0f;
        final PingPositionCalculator provider = createProvider(school, box, viewport);
        return new ObstructionGrid(origin, sizeXInCells, sizeYInCells, cellSizeLonDeg, cellSizeLatDeg, zThickness, transparency, provider);

    }

    /**
     * Fits one oriented box to the measured positions of every MorphologyAnalysis aspect on the
     * school, then projects it with the given mapping around the reference position.
     */
    private static ProjectedBox computeBounds(
            final School school,
            final Projection refMeasurementPosition,
            final GridMapping projection) {
        final List<Position> measuredPositions = new ArrayList<>();
        for (final MorphologyAnalysis analysis : school.getAspects(MorphologyAnalysis.class)) {
            measuredPositions.addAll(analysis.getMeasuredPositions());
        }
        final OrientedBox correctedBox = OrientedBox.fit(measuredPositions);

        return new ProjectedBox(
                refMeasurementPosition, correctedBox.getCenter(),
                correctedBox.getExtent(), correctedBox.getRotation(), projection);

    }

    /**
     * Repeats the origin calculation of createGrid so the volume source is shifted by exactly the
     * grid origin.
     */
    private static PingPositionCalculator createProvider(
            final School school,
            final ProjectedBox box, final Viewport viewport) {
        final double originX = box.getCenter().getX() - 0.5 * box.getSize().getX();
        final double originY = box.getCenter().getY() - 0.5 * box.getSize().getY();
        final Projection origin = new Projection(originX, originY);
        return new PingPositionCalculator(
                new OffsetVolumeSource(school.getVolumeStorage(), origin),
                viewport);
    }

    /**
     * Histogram first, then corrected and uncorrected box values, volumes, surface and the geo
     * reference; reordering these lines reorders the displayed list.
     */
    private void addLayers() {
        overlays.add(openSideHistogram);
        overlays.add(correctedBoxCenter);
        overlays.add(correctedBoxExtent);
        overlays.add(correctedBoxRotation);
        overlays.add(correctedMaxElongation);
        overlays.add(correctedMinElongation);
        overlays.add(uncorrectedBoxCenter);
        overlays.add(uncorrectedBoxExtent);
        overlays.add(uncorrectedBoxRotation);
        overlays.add(uncorrectedMaxElongation);
        overlays.add(uncorrectedMinElongation);
        overlays.add(gridVolume);
        overlays.add(gridVolumeCorrected);
        overlays.add(gridSurface);
        overlays.add(geoReference);
    }

    /**
     * The corrected flag forces a fresh grid and fresh masks, overwriting their cache files.
     * Without it, cached files are reused and the geo reference keeps its earlier value. A cancel
     * stops the method at the next check, leaving properties from earlier steps in place.
     */
    @Override
    public void render(
            final School school,
            final Viewport viewport,
            final GridSpec gridSpec,
            final ProgressListener progressListener,
            final boolean showCorrectedProps,
            final SaveJobScheduler saveJobs) {
        final SceneGroup map = new SceneGroup();
        // Each entry gets a colour step of 1/n; with four entries the factors are 0, 0.25, 0.5 and
        // 0.75. An empty entry map never enters the loop, so the step is not used.
        final float scale = 1.0f / school.getEntries().size();

        float factor = 0;
        for (final PerPing entry : school.getEntries().values()) {
            final MorphologyAnalysis analysis = entry.getFirstOfType(MorphologyAnalysis.class);
            addRegion(map, entry.notifyPings(), analysis, factor);

            factor += scale;
        }
        colorMap = map;

        // Only here is the geo reference refreshed; computeGrid reads it immediately afterwards as
        // the grid's reference position.
        if (showCorrectedProps) {
            final Projection refPing = school.getMeasurement().getReferencePosition();
            geoReference.setValue(new Position((float) refPing.getX(), (float) refPing.getY(), 0));

            if (progressListener.isCancelled()) {
                return;
            }

            final List<Position> measuredPositions = new ArrayList<>();
            for (final MorphologyAnalysis analysis : school.getAspects(MorphologyAnalysis.class)) {
                measuredPositions.addAll(analysis.getMeasuredPositions());
            }

            if (progressListener.isCancelled()) {
                return;
            }

            // Provisional uncorrected values from the raw measured positions; they are replaced by
            // the mask-based fit further down once the masks exist.
            setUncorrectedStats(measuredPositions);

            computeGrid(school, viewport, getSchoolCachePath(school), progressListener, saveJobs);
        } else {
            loadOrCompute(school, viewport, getSchoolCachePath(school), progressListener, saveJobs);
        }

        // Runs on whichever grid was just loaded or computed, before the masks, so the histogram
        // is filled even if a later step is cancelled.
        countOpenSides();

        // A null mask means cancellation or no mask result; both stop the render before volumes
        // and box statistics are updated.
        final GridMask uncorrectedMask = loadOrComputeMask(school, grid, showCorrectedProps, progressListener, gridSpec, saveJobs);
        if (progressListener.isCancelled() || uncorrectedMask == null) {
            return;
        }
        gridVolume.setValue(uncorrectedMask.getVolume());
        final GridMask correctedMask = loadOrComputeCorrectedMask(school, grid, showCorrectedProps, progressListener, gridSpec, saveJobs);
        if (progressListener.isCancelled() || correctedMask == null) {
            return;
        }
        gridVolumeCorrected.setValue(correctedMask.getVolume());

        // Both fits use the brick corners of their masks, so the corrected and uncorrected boxes
        // are measured the same way.
        setUncorrectedStats(collectBoxVertices(grid, uncorrectedMask, school));
        setCorrectedStats(collectBoxVertices(grid, correctedMask, school));

        final double area = computeGridHeight(grid);
        gridSurface.setValue(area);

        // Setting the dirty flag makes the next getRenderer call pass the new values to the
        // details view.
        gridLayer = new SegmentGeometry(school, grid);
        dirty = true;

    }

    /**
     * An empty point list resets every uncorrected value to zero, so values from a previous school
     * never stay visible.
     */
    private void setUncorrectedStats(final List<Position> points) {
        if (!points.isEmpty()) {
            final OrientedBox math = OrientedBox.fit(points);
            uncorrectedBoxCenter.setValue(math.getCenter());
            uncorrectedBoxExtent.setValue(math.getExtent());
            uncorrectedBoxRotation.setValue(math.getRotation());
            final Pair<Float, Float> ratios = ProjectionUtil.normalizedRatios(math.getExtent());
            uncorrectedMaxElongation.setValue(ratios.getFirst().floatValue());
            uncorrectedMinElongation.setValue(ratios.getSecond().floatValue());
        } else {
            uncorrectedBoxCenter.setValue(Position.ZERO);
            uncorrectedBoxExtent.setValue(Position.ZERO);
            uncorrectedBoxRotation.setValue(0.0f);
            uncorrectedMaxElongation.setValue(0.0f);
            uncorrectedMinElongation.setValue(0.0f);
        }
    }

    /**
     * Same fit as setUncorrectedStats, stored in the corrected properties; empty input zeroes
     * them.
     */
    private void setCorrectedStats(final List<Position> measuredPositions) {
        if (!measuredPositions.isEmpty()) {
            final OrientedBox math = OrientedBox.fit(measuredPositions);
            correctedBoxCenter.setValue(math.getCenter());
            correctedBoxExtent.setValue(math.getExtent());
            correctedBoxRotation.setValue(math.getRotation());
            final Pair<Float, Float> ratios = ProjectionUtil.normalizedRatios(math.getExtent());
            correctedMaxElongation.setValue(ratios.getFirst().floatValue());
            correctedMinElongation.setValue(ratios.getSecond().floatValue());
        } else {
            correctedBoxCenter.setValue(Position.ZERO);
            correctedBoxExtent.setValue(Position.ZERO);
            correctedBoxRotation.setValue(0.0f);
            correctedMaxElongation.setValue(0.0f);
            correctedMinElongation.setValue(0.0f);
        }

    }

    /**
     * Turns each vertical run of the mask into eight corner points, one cell wide in both
     * horizontal directions. Horizontal positions are taken relative to the measurement reference
     * expressed as an offset from the grid origin. The points only feed the box fit, so duplicate
     * corners between neighbouring runs are harmless.
     */
    private static List<Position> collectBoxVertices(
            final ObstructionGrid grid,
            final GridMask uncorrectedMask, final School school) {
        final List<Position> positions = new ArrayList<>();
        final Point2D refPoint = CoordinateTransforms.offset(grid.getOrigin(), school.getMeasurement().getReferencePosition());
        final double cellSizeLonMeters = uncorrectedMask.getCellSizeX();
        final double cellSizeLatMeters = uncorrectedMask.getCellSizeY();
        final double zThickness = uncorrectedMask.getCellSizeZ();
        for (final Map.Entry<Integer, ? extends Map<Integer, RunList>> column1 : uncorrectedMask.getColumns().entrySet()) {
            // Column key times cell width, minus the reference offset; key 3 with 2 m cells and an
            // offset of 1 m gives 5 m.
            final double nn = column1.getKey() * cellSizeLonMeters
                    - refPoint.getX();
            final Map<Integer, RunList> column = uncorrectedMask.getColumn(column1.getKey());

            for (final Map.Entry<Integer, RunList> column0 : column1.getValue().entrySet()) {
                final double en = column0.getKey() * cellSizeLatMeters
                        - refPoint.getY();

                // Pairs of (top index, height in cells)
                final int[] rowBricks = column.get(column0.getKey()).getRuns();
                // The run array is read two values per pass, so it must have an even length; an
                // odd one would read past its end.
                int idx = 0;
                while (idx < rowBricks.length) {
                    final int topIdx = rowBricks[idx++];
                    final int bottomIdx = rowBricks[idx++];
                    final float upper = ((float) topIdx * (float) zThickness);
                    final float lower = upper - ((float) bottomIdx * (float) zThickness);
                    final Position corner = new Position((float) nn, (float) en, upper);
                    positions.add(corner);
                    positions.add(corner.add(0, (float) cellSizeLatMeters, 0));
                    positions.add(corner.add(0, 0, -lower));
                    positions.add(corner.add(0, (float) cellSizeLatMeters, -lower));
                    positions.add(corner.add((float) cellSizeLonMeters, 0, 0));
                    positions.add(corner.add((float) cellSizeLonMeters, (float) cellSizeLatMeters, 0));
                    positions.add(corner.add((float) cellSizeLonMeters, 0, -lower));
                    positions.add(corner.add((float) cellSizeLonMeters, (float) cellSizeLatMeters, -lower));
                }

            }
        }
        return positions;
    }

    /**
     * Tries the cache first and builds a new grid only when tryLoad reports failure.
     */
    private void loadOrCompute(
            final School school,
            final Viewport viewport, @Nullable final Path cachePath,
            final ProgressListener progressListener,
            final SaveJobScheduler saveJobs) {
        if (!tryLoad(school, viewport, cachePath)) {
            computeGrid(school, viewport, cachePath, progressListener, saveJobs);
        }
    }

    /**
     * Returns true only when a path is given, the file exists and the grid reads without an
     * IOException; a read error is logged and reported as false so the caller recomputes.
     */
    private boolean tryLoad(
            final School school,
            final Viewport viewport, @Nullable final Path cachePath) {
        boolean grid1;
        if (cachePath != null && Files.exists(cachePath)) {
            try {
                // A loaded grid still needs a ping position provider; this one is built from the
                // current geo reference with the identity mapping.
                final PingPositionCalculator provider = createDefaultProvider(school, viewport);
                grid = new ObstructionGrid(cachePath, provider);
                grid1 = true;
            } catch (final IOException ex) {
                Log.LOGGER.log(Level.WARNING, "Error reading school cache file " + cachePath.getFileName() + ". Recomputing grid.", ex);
                grid1 = false;
            }
        } else {
            grid1 = false;
        }
        return grid1;
    }

    @Nullable
    private static Path getSchoolCachePath(final School school) {
        return resolveCachePath(school, "school-");
    }

    @Nullable
    private static Path getUncorrectedCachePath(final School school) {
        return resolveCachePath(school, "school-uncorrected-");
    }

    @Nullable
    private static Path getCorrectedCachePath(final School school) {
        return resolveCachePath(school, "school-corrected-");
    }

    /**
     * Null when the school has no data path, which disables every cache read and write. Peak mode
     * adds a "p-" prefix, so peak and normal grids never share a file. For example, prefix
     * "school-" with id 12 in peak mode gives schoolCache/p-school-12-grid.bin.
     */
    @Nullable
    private static Path resolveCachePath(final School school, final String name) {
        final Path dataPath = school.getDataPath();
        if (dataPath == null) {
            return null;
        }
        final boolean peak = school.getGrowParams().peakMode.get();
        return dataPath.resolve("schoolCache").resolve((peak ? "p-" : "") + name + school.getSchoolId() + "-grid.bin");
    }

    /**
     * Deletes only the main grid cache on attach, so the next non-corrected render rebuilds the
     * grid. The two mask files are left in place and can still be loaded.
     */
    @Override
    public void attach(final School school) {
        final Path cachePath = getSchoolCachePath(school);
        if (cachePath == null) {
            return;
        }
        try {
            Files.deleteIfExists(cachePath);
        } catch (final IOException e) {
            Log.LOGGER.log(Level.WARNING, e.getMessage(), e);
        }
    }

    /**
     * Uses the configured cell size both as the scale for the horizontal cell sizes and as the
     * vertical thickness. A cancelled computation returns before scheduling a save, so a partial
     * grid is never written to the cache.
     */
    private void computeGrid(
            final School school,
            final Viewport viewport, @Nullable final Path cachePath,
            final ProgressListener progressListener,
            final SaveJobScheduler saveJobs) {
        // Cell sizes are scaled by the metres per degree at a fixed position
        final Projection west = new Projection(5.33, 60.33);
        final float factor = school.getGrowParams().gridCellSize.get();
        final double worldWidth = factor * CoordinateTransforms.metersPerDegree(west).getLongitude();
        final double worldHeight = factor * CoordinateTransforms.metersPerDegree(west).getLatitude();
        // The grid is centred on the stored geo reference, which render sets just before this call
        // when corrected properties are shown.
        grid = createGrid(school,
                new Projection(geoReference.getValue().x,
                        geoReference.getValue().y),
                worldWidth, worldHeight, factor, viewport);
        grid.computeGrids(
                school.getCurrentVolumes(),
                progressListener);
        if (progressListener.isCancelled()) {
            return;
        }

        if (cachePath != null) {
            // The job saves the grid built on this call, even if the field is replaced before it
            // runs.
            final ObstructionGrid builtGrid = grid;
            saveJobs.addSaveJob(() -> {
                try {
                    builtGrid.save(cachePath);
                } catch (final IOException ex) {
                    Log.LOGGER.log(Level.WARNING, "Error writing grid to file " + cachePath, ex);
                }
            });
        }
    }

    /**
     * For each occupied cell, counts its occupied face neighbours: the rows directly above and
     * below in its own column, and the same row in the four adjacent columns. Cells with no
     * occupied neighbour are not counted. Bins are emitted from six neighbours down to one and
     * labelled by 6 minus the count, so the list reads as zero to five open sides.
     */
    private void countOpenSides() {
        final NavigableMap<Integer, Integer> histogram = new TreeMap<>();
        // All six keys are present up front so the increment below never reads a missing bin.
        histogram.put(1, 0);
        histogram.put(2, 0);
        histogram.put(3, 0);
        histogram.put(4, 0);
        histogram.put(5, 0);
        histogram.put(6, 0);
        for (final Map.Entry<CellKey, Column> column : grid.getCells().entrySet()) {
            final CellKey columnKey = column.getKey();
            for (final Map.Entry<Integer, ?> cell : column.getValue().getCells().entrySet()) {
                int openSides = 0;
                final int rowKey = cell.getKey();
                if (column.getValue().getCells().get(rowKey - 1) != null) {
                    openSides++;
                }

                if (column.getValue().getCells().get(rowKey + 1) != null) {
                    openSides++;
                }

                final CellKey west = new CellKey(columnKey.x - 1, columnKey.y);
                final Column column0 = grid.getCells().get(west);
                if (column0 != null && column0.getCells().get(rowKey) != null) {
                    openSides++;
                }

                final CellKey east = new CellKey(columnKey.x + 1, columnKey.y);
                final Column column1 = grid.getCells().get(east);
                if (column1 != null && column1.getCells().get(rowKey) != null) {
                    openSides++;
                }

                final CellKey south = new CellKey(columnKey.x, columnKey.y - 1);
                final Column column2 = grid.getCells().get(south);
                if (column2 != null && column2.getCells().get(rowKey) != null) {
                    openSides++;
                }

                final CellKey north = new CellKey(columnKey.x, columnKey.y + 1);
                final Column column3 = grid.getCells().get(north);
                if (column3 != null && column3.getCells().get(rowKey) != null) {
                    openSides++;
                }

                if (openSides > 0) {
                    histogram.put(openSides, histogram.get(openSides) + 1);
                }
            }
        }

        openSideHistogram.clear();
        for (final Map.Entry<Integer, Integer> histogramEntry : histogram.descendingMap().entrySet()) {
            final Integer key = histogramEntry.getKey();
            // Example: a cell with four occupied neighbours lands in key 4 and is shown under
            // "OpenSides2".
            final IntProperty bin = new IntProperty(new LocalizedText("OpenSides" + (6 - key)), "");

            bin.setValue(histogramEntry.getValue());
            openSideHistogram.add(bin);
        }
    }

    /**
     * Unlike createProvider, this uses the identity mapping and the stored geo reference, because
     * a cached grid is loaded without rebuilding it through createGrid.
     */
    private PingPositionCalculator createDefaultProvider(
            final School school,
            final Viewport viewport) {
        final ProjectedBox box = computeBounds(
                school,
                new Projection(geoReference.getValue().x, geoReference.getValue().y),
                ProjectedBox.IDENTITY);
        final double originX = box.getCenter().getX() - 0.5 * box.getSize().getX();
        final double originY = box.getCenter().getY() - 0.5 * box.getSize().getY();
        final Projection origin = new Projection(originX, originY);
        return new PingPositionCalculator(
                new OffsetVolumeSource(school.getVolumeStorage(), origin),
                viewport);
    }

    /**
     * Returns null until a render has loaded or built a grid.
     */
    public AbstractGrid getGrid() {
        return grid;
    }

    /**
     * Corrected mode always recomputes, overwriting the cache; otherwise a readable cached mask
     * wins and recomputation is the fallback.
     */
    @Nullable
    private static GridMask loadOrComputeMask(
            final School school,
            final ObstructionGrid grid,
            final boolean showCorrectedProps,
            final ProgressListener progressListener,
            final GridSpec gridSpec,
            final SaveJobScheduler saveJobs) {
        final Path cachePath = getUncorrectedCachePath(school);
        if (showCorrectedProps) {
            return computeMask(school, grid, cachePath, progressListener, gridSpec, saveJobs);
        } else {
            final GridMask result = loadMask(cachePath);
            return result != null
                    ? result
                    : computeMask(school, grid, cachePath, progressListener, gridSpec, saveJobs);
        }
    }

    @Nullable
    private static GridMask computeMask(final School school,
            final ObstructionGrid grid,
            @Nullable final Path cachePath,
            final ProgressListener progressListener,
            final GridSpec gridSpec,
            final SaveJobScheduler saveJobs) {
        // The false flag selects the uncorrected computation without beam scaling. An empty result
        // is turned into null.
        final GridMask mask = TaskRunner.DEFAULT.invoke(new ParallelRenderTask(progressListener, school.getCurrentVolumes(), grid, grid.getGeometry(), false, gridSpec)).orElse(null);
        // Cancellation is checked before the null test, so a cancelled run never schedules a save,
        // even if it produced a mask.
        if (progressListener.isCancelled()) {
            return null;
        }
        if (mask != null) {
            if (cachePath != null) {
                saveJobs.addSaveJob(() -> {
                    try {
                        mask.save(cachePath);
                    } catch (final IOException ex) {
                        Log.LOGGER.log(Level.WARNING, "Error writing grid mask to file " + cachePath, ex);
                    }
                });
            }
            return mask;
        } else {
            return null;
        }
    }

    /**
     * Returns null when no path is given, the file is absent or reading fails; failures are logged
     * and callers then recompute.
     */
    @Nullable
    private static GridMask loadMask(@Nullable final Path cachePath) {
        if (cachePath != null && Files.exists(cachePath)) {
            try {
                return new GridMask(cachePath);
            } catch (final IOException ex) {
                Log.LOGGER.log(Level.WARNING, "Error reading school cache file " + cachePath.getFileName() + ". Recomputing grid.", ex);
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * Same load-or-compute choice as loadOrComputeMask, but uses the corrected cache file and the
     * corrected computation.
     */
    @Nullable
    private GridMask loadOrComputeCorrectedMask(
            final School school,
            final ObstructionGrid grid,
            final boolean showCorrectedProps,
            final ProgressListener progressListener,
            final GridSpec gridSpec,
            final SaveJobScheduler saveJobs) {
        final Path cachePath = getCorrectedCachePath(school);
        if (showCorrectedProps) {
            return computeCorrectedMask(school, grid, cachePath, progressListener, gridSpec, saveJobs);
        } else {
            final GridMask result = loadMask(cachePath);
            return result != null
                    ? result
                    : computeCorrectedMask(school, grid, cachePath, progressListener, gridSpec, saveJobs);
        }
    }

    @Nullable
    private GridMask computeCorrectedMask(
            final School school,
            final ObstructionGrid grid,
            @Nullable final Path cachePath,
            final ProgressListener progressListener,
            final GridSpec gridSpec,
            final SaveJobScheduler saveJobs) {
        // Horizontal and vertical beam scaling come from the current settings, so a cached
        // corrected mask reflects the settings in force when it was written.
        final MorphologySettings settings = (MorphologySettings) getSettings();
        final float horizontalScaling = settings.horizontalBeamScaling.get();
        final float verticalScaling = settings.verticalBeamScaling.get();
        final GridMask mask = TaskRunner.DEFAULT.invoke(new ParallelRenderTask(progressListener, school.getCurrentVolumes(), grid, grid.getGeometry(), true, horizontalScaling, verticalScaling, gridSpec)).orElse(null);
        if (progressListener.isCancelled()) {
            return null;
        }
        if (mask != null) {
            if (cachePath != null) {
                saveJobs.addSaveJob(() -> {
                    try {
                        mask.save(cachePath);
                    } catch (final IOException ex) {
                        Log.LOGGER.log(Level.WARNING, "Error writing grid mask to file " + cachePath, ex);
                    }
                });
            }
            return mask;
        } else {
            return null;
        }
    }

    /**
     * Despite its name, returns the exposed surface area of the occupied cells. It counts top and
     * bottom faces per vertical run, plus each side face without an occupied neighbour in the same
     * row. Each face count is multiplied by that face's area. An isolated cell counts 2 level, 2
     * west/east and 2 north/south faces, which gives the full surface of one cell.
     */
    static double computeGridHeight(final AbstractGrid grid) {
        final double heightHorizontal = grid.getCellSizeLatMeters() * grid.getZThickness();
        final double heightVertical = grid.getCellSizeLonMeters() * grid.getZThickness();
        final double heightLevel = grid.getCellSizeLatMeters() * grid.getCellSizeLonMeters();
        int levelHeights = 0;
        int horizontalHeights = 0;
        int verticalHeights = 0;
        for (final Map.Entry<CellKey, Column> column : grid.getCells().entrySet()) {
            final CellKey columnKey = column.getKey();
            final Column west = grid.getCells().get(new CellKey(columnKey.x - 1, columnKey.y));
            final Column east = grid.getCells().get(new CellKey(columnKey.x + 1, columnKey.y));
            final Column south = grid.getCells().get(new CellKey(columnKey.x, columnKey.y - 1));
            final Column north = grid.getCells().get(new CellKey(columnKey.x, columnKey.y + 1));
            // Every column contributes the top and bottom of its first run. firstKey requires each
            // column to hold at least one cell.
            levelHeights += 2;
            int lastRow = column.getValue().getCells().firstKey();
            for (final Integer row : column.getValue().getCells().keySet()) {
                // A gap in the row keys starts a new run and adds its top and bottom. Rows 3, 4
                // and 7 give 4 level faces in total.
                if (row - lastRow > 1) {
                    levelHeights += 2;
                }

                // West and east faces use the latitude cell size times the thickness; north and
                // south use the longitude size times the thickness.
                horizontalHeights += 2 - countNeighbours(west, east, row);
                verticalHeights += 2 - countNeighbours(north, south, row);
                lastRow = row;
            }
        }
        return levelHeights * heightLevel
                + horizontalHeights * heightHorizontal
                + verticalHeights * heightVertical;
    }

    /**
     * Counts how many of the two given columns, either of which may be absent, have a cell in the
     * given row; the result is 0, 1 or 2.
     */
    private static int countNeighbours(
            @Nullable final Column first, @Nullable final Column second,
            final Integer row) {
        int levelHeights = 0;
        if (first != null && first.getCells().get(row) != null) {
            ++levelHeights;
        }
        if (second != null && second.getCells().get(row) != null) {
            ++levelHeights;
        }
        return levelHeights;
    }

    @Nullable
    public SegmentGeometry getGridLayer() {
        return gridLayer;
    }

    /**
     * Every entry must carry a MorphologyAnalysis, since the analysis is used here without a null
     * check. The colour runs from green at factor 0 towards red as the factor rises, with blue
     * fixed at 0.2.
     */
    private static void addRegion(
            final SceneGroup map,
            final Geometry points,
            final MorphologyAnalysis analysis,
            final float factor) {
        final ShapeNode region
                = new ShapeNode();
        region.setGeometry(points);
        final SurfaceRenderer surfaceRenderer = new SurfaceRenderer(analysis.getSecondSurface());
        surfaceRenderer.setDiffuseColor(factor, 1.0f - factor, 0.2f);
        region.setAppearance(surfaceRenderer);
        map.add(region);
    }

    @Override
    public List<? extends Property> getItems() {
        return overlays;
    }

    public Position getCorrectedBoxCenter() {
        return correctedBoxCenter.getValue();
    }

    public Position getCorrectedBoxExtent() {
        return correctedBoxExtent.getValue();
    }

    public float getCorrectedBoxRotation() {
        return correctedBoxRotation.getValue();
    }

    public Position getUncorrectedBoxCenter() {
        return uncorrectedBoxCenter.getValue();
    }

    public Position getUncorrectedBoxExtent() {
        return uncorrectedBoxExtent.getValue();
    }

    public float getUncorrectedBoxRotation() {
        return uncorrectedBoxRotation.getValue();
    }

    public float getGridVolume() {
        return gridVolume.getValue();
    }

    /**
     * Scales the average Sv by the gridded volume divided by the linear maximum Sv, then keeps the
     * larger of that and the corrected volume. For example, avg 0.002, volume 1000 and a maxSv
     * whose linear value is 0.01 give 200.
     */
    public float computeVolumeEstimate(final AverageSvAspect spike) {
        final MorphologySettings settings = (MorphologySettings) getSettings();
        final float target = spike.getAvgSvV() * getGridVolume() / Decibels.toLinear(settings.maxSv.getValue());
        return Math.max(gridVolumeCorrected.getValue(), target);
    }

    public float getGridSurface() {
        return gridSurface.getValue();
    }

    /**
     * Computes 2(xy + xz + yz) for both box extents and divides the grid surface by the
     * uncorrected-to-corrected ratio. Extents (1,1,1) and (2,2,2) give 6 / 24 = 0.25, so a surface
     * of 100 yields 400. A zero corrected extent makes the ratio infinite, so the result is 0, or
     * NaN when both extents are zero.
     */
    public float computeVolumeRatio() {
        final Position extentCorr = correctedBoxExtent.getValue();
        final Position extentUncorr = uncorrectedBoxExtent.getValue();
        final float areaBox = 2 * extentCorr.x * extentCorr.y
                + 2 * extentCorr.x * extentCorr.z
                + 2 * extentCorr.y * extentCorr.z;
        final float areaNB = 2 * extentUncorr.x * extentUncorr.y
                + 2 * extentUncorr.x * extentUncorr.z
                + 2 * extentUncorr.y * extentUncorr.z;
        final float areaNBBox = areaNB / areaBox;
        return getGridSurface() / areaNBBox;
    }

    public float getCorrectedMaxElongation() {
        return correctedMaxElongation.getValue();
    }

    public float getCorrectedMinElongation() {
        return correctedMinElongation.getValue();
    }

    public float getUncorrectedMaxElongation() {
        return uncorrectedMaxElongation.getValue();
    }

    public float getUncorrectedMinElongation() {
        return uncorrectedMinElongation.getValue();
    }

    public Position getGeoReference() {
        return geoReference.getValue();
    }

    /**
     * The first call creates the renderer and forces configuration. Later calls reconfigure only
     * after a render has set the dirty flag, so repeated detail requests reuse the configured
     * view.
     */
    public MorphologyGridRenderer getRenderer() {
        if (renderer == null) {
            renderer = new MorphologyGridRenderer(this);
            dirty = true;
        }
        if (dirty) {
            // The anchor reads the geo reference in the same order as the grid reference: first
            // component as longitude, second as latitude.
            final Projection correctedBoxAnchor = new Projection(
                    geoReference.getValue().x,
                    geoReference.getValue().y);
            renderer.configure(
                    correctedBoxRotation.getValue(),
                    correctedBoxCenter.getValue(),
                    correctedBoxExtent.getValue(),
                    barColorA,
                    uncorrectedBoxRotation.getValue(),
                    uncorrectedBoxCenter.getValue(),
                    uncorrectedBoxExtent.getValue(),
                    barColorB,
                    colorMap, correctedBoxAnchor,
                    getGridLayer());
        }
        dirty = false;
        return renderer;
    }

    @Override
    public DetailsView createDetails() {
        // Each details request gets the same shared renderer, not a new one.
        return getRenderer();
    }

}
