/*
 * Builds and caches a three-dimensional grid for a school and derives shape measures from it,
 * exposing them as child values and as getters. render first rebuilds a scene of surface meshes,
 * one per entry. On recompute it refreshes the geographic reference and the uncorrected box from
 * the raw morphology points. It then either reads a per-school cache file or computes a Tracker
 * grid plus two sparse grids, which it queues for saving, and fills the box, elongation, volume,
 * surface, strongest-Sv and open-side values from the result. The fields, scene, schoolResult and
 * layoutDirty are shared state that getLayout reads lazily, and apply removes the cache file under
 * the same lock file that saving and loading use.
 */
package no.torteno.promus.lsss.c.a.a.render;

import java.awt.Color;
import java.awt.geom.Point2D;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.NavigableMap;
import java.util.TreeMap;
import java.util.concurrent.ForkJoinPool;
import java.util.logging.Level;

import no.torteno.korona.data.ping.acoustic.echogram.ChannelData;
import no.torteno.korona.util.geometry.OrientedBox;
import no.torteno.korona.util.index.sparse.SparseGrid;
import no.torteno.korona.util.value.FloatValue;
import no.torteno.korona.util.value.IntValue;
import no.torteno.korona.util.value.ListValue;
import no.torteno.korona.util.value.Value;
import no.torteno.korona.util.value.VectorValue;
import no.torteno.lsss.core.data.sources.files.DirectoryType;
import no.torteno.korona.data.util.transform.PingTransform;
import no.torteno.promus.echo.EchoConfiguration;
import no.torteno.promus.lsss.clipping.PolarGrid;
import no.torteno.promus.lsss.clipping.SamplePair;
import no.torteno.promus.lsss.grid.Bin;
import no.torteno.promus.lsss.grid.Cell;
import no.torteno.promus.lsss.grid.Column;
import no.torteno.promus.lsss.grid.Grid;
import no.torteno.promus.lsss.grid.Tracker;
import no.torteno.promus.lsss.school.SaveJobScheduler;
import no.torteno.promus.lsss.grow.NtDatePings;
import no.torteno.promus.lsss.grow.School;
import no.torteno.promus.lsss.c.a.render.DetailPanel;
import no.torteno.promus.lsss.c.a.render.ParallelRenderTask;
import no.torteno.promus.lsss.c.a.render.Renderer;
import no.torteno.promus.lsss.school.aspects.distribution.AverageSvAspect;
import no.torteno.tools.MathUtils;
import no.torteno.tools.concurrent.CancelToken;
import no.torteno.tools.file.LockFile;
import no.torteno.tools.files.FileUtils;
import no.torteno.tools.geo.GeoPoint;
import no.torteno.tools.geo.GeoMath;
import no.torteno.tools.render.scene.EmptyNode;
import no.torteno.tools.render.scene.GroupNode;
import no.torteno.tools.render.scene.SceneNode;
import no.torteno.tools.render.scene.TransformNode;
import no.torteno.tools.logging.Log;
import no.torteno.tools.math.geometry.Transform;
import no.torteno.tools.math.geometry.Vector3;
import no.torteno.tools.param.ParameterName;
import no.torteno.tools.param.Unit;
import no.torteno.tools.range.FloatInterval;

import org.jetbrains.annotations.Nullable;

public final class SchoolGridCache extends Renderer {

    /**
     * Subdirectory under the work directory's "promus" folder that holds one grid file per school;
     * see cachePath for the full file name.
     */
    public static final String SCHOOL_CACHE_DIR = "schoolCache";
    /**
     * The three corrected-box fields and the two corrected elongations are written only by
     * updateBoxes, from corner points of a sparse grid.
     */
    private final VectorValue correctedBoxCenter =
            new VectorValue(new ParameterName("CorrectedBoxCenter", "Center of corrected box"), "m", "%.1f");
    private final VectorValue correctedBoxExtent =
            new VectorValue(new ParameterName("CorrectedBoxExtent", "Extent of corrected box"), "m", "%.1f");
    private final FloatValue correctedBoxRotation =
            new FloatValue(new ParameterName("CorrectedBoxRotation", "Rotation of corrected box"), "rad", "%.1f");
    /**
     * The uncorrected-box fields are written by updateBounds, from raw morphology points on
     * recompute and again from sparse-grid corner points once the cache data is available.
     */
    private final VectorValue uncorrectedBoxCenter =
            new VectorValue(new ParameterName("UncorrectedBoxCenter", "Center of uncorrected box"), "m", "%.1f");
    private final VectorValue uncorrectedBoxExtent =
            new VectorValue(new ParameterName("UncorrectedBoxExtent", "Extent of uncorrected box"), "m", "%.1f");
    private final FloatValue uncorrectedBoxRotation =
            new FloatValue(new ParameterName("UncorrectedBoxRotation", "Rotation of uncorrected box"), "rad", "%.1f");
    /**
     * Max and min elongation are the hi and lo ends of MorphologyMath.projectToPlane applied to
     * the box extent.
     */
    private final FloatValue correctedMaxElongation =
            new FloatValue(new ParameterName("CorrectedMaxElongation", "Corrected maximum elongation"), "m", "%.3f");
    private final FloatValue uncorrectedMaxElongation =
            new FloatValue(new ParameterName("UncorrectedMaxElongation", "Uncorrected maximum elongation"), "m", "%.3f");
    private final FloatValue correctedMinElongation =
            new FloatValue(new ParameterName("CorrectedMinElongation", "Corrected minimum elongation"), "m", "%.3f");
    private final FloatValue uncorrectedMinElongation =
            new FloatValue(new ParameterName("UncorrectedMinElongation", "Uncorrected minimum elongation"), "m", "%.3f");
    /**
     * Set from the volume of the cache file's secondIndex grid; computeAspectValue uses the other
     * volume field as its lower bound.
     */
    private final FloatValue gridVolume =
            new FloatValue(new ParameterName("GridVolume", "Gridded volume"), "m^3", "%.1f");
    private final FloatValue gridVolumeCorrected =
            new FloatValue(new ParameterName("GridVolumeCorrected", "Corrected gridded volume"), "m^3", "%.1f");
    /**
     * Exposed face area of the grid cells, as counted by the static computeCellArea.
     */
    private final FloatValue gridSurface =
            new FloatValue(new ParameterName("GridSurface", "Grid surface"), "m^2", "%.1f");
    /**
     * Stored in decibels; it is -Float.MAX_VALUE when the grid has no bins.
     */
    private final FloatValue strongestCellSv =
            new FloatValue(new ParameterName("StrongestCellSv", "Strongest grid cell Sv"), Unit.SV.getSymbol(), "%.1f");
    /**
     * x and y come from the school's timeframe position and are set only when recompute is true
     * and that position exists; otherwise the previous value stays and is still used as the origin
     * for grids and projections.
     */
    private final VectorValue geoReference =
            new VectorValue(new ParameterName("GeoReference", "Geographical reference position"), "deg", "%.2f");
    /**
     * Cleared and refilled with six entries by each updateOpenSides call.
     */
    private final ListValue<IntValue> openSideHistogram =
            new ShapeFactory(this, new ParameterName("OpenSideHistogram", "Open side histogram"), "", "");
    /**
     * Fixed order in which getChildren reports the values.
     */
    private final List<Value> boxList;
    /**
     * Replaced on every render, even when the grid work is later cancelled, and handed to the
     * layout on reconfigure.
     */
    private SceneNode scene = new EmptyNode();
    private static final Color gridColorLow = new Color(0x336699);
    private static final Color gridColorHigh = new Color(0x339966);
    /**
     * School and sample projection of the last render that finished; loadCachedGrid needs both to
     * find and read the cache file, so it stays null until then.
     */
    @Nullable
    private SamplePair schoolResult;
    /**
     * Created on the first getLayout call.
     */
    @Nullable
    private MorphologyRenderer layout;
    /**
     * Set when render produces new values; getLayout reconfigures the layout only while it is
     * true.
     */
    private boolean layoutDirty = false;

    public SchoolGridCache(MorphologyModule module) {
        super(module);
        // List.of gives an immutable list, so the set of children cannot change after
        // construction.
        boxList = List.of(openSideHistogram, correctedBoxCenter, correctedBoxExtent, correctedBoxRotation,
                correctedMaxElongation, correctedMinElongation,
                uncorrectedBoxCenter, uncorrectedBoxExtent, uncorrectedBoxRotation,
                uncorrectedMaxElongation, uncorrectedMinElongation,
                gridVolume, gridVolumeCorrected, gridSurface, strongestCellSv, geoReference);
    }

    /**
     * Sizes the grid from the oriented box of the morphology points. The box corners are turned
     * into distances in metres, and each distance is divided by the cell step, rounding up so the
     * grid covers the whole box. For example, a 105 m width with a 10 m step gives ceil(10.5) = 11
     * steps.
     */
    private static Tracker buildGrid(
            final School school,
            final GeoPoint origin, final double tickSizeLat, final double tickSizeLon,
            final double depthStep, final PingTransform projection) {
        final CorrectedBox correctedBox = computeBounds(school, origin,
                new GridGeometry(tickSizeLat, tickSizeLon));
        // The box center's x and y are used as latitude and longitude here; the lower corner is
        // center minus half the extent.
        double minLat = correctedBox.getCenter().getX() - 0.5 * correctedBox.getExtent().getX();
        double minLon = correctedBox.getCenter().getY() - 0.5 * correctedBox.getExtent().getY();
        final GeoPoint boxLb = new GeoPoint(minLat, minLon);
        double maxLat = correctedBox.getCenter().getX() + 0.5 * correctedBox.getExtent().getX();
        double maxLon = correctedBox.getCenter().getY() + 0.5 * correctedBox.getExtent().getY();
        // Multiplying the degree ticks by the scale at the box corner turns them back into
        // lengths. createGrid divided by the scale at its fixed reference, so these steps are the
        // cell size measured at the box corner.
        final GeoPoint delta = GeoMath.scaleAt(boxLb);
        final double latStep = tickSizeLat * delta.getX();
        final double lonStep = tickSizeLon * delta.getY();
        // boxBr differs from boxLb only in latitude and boxTl only in longitude, so the two
        // distances give the box's extent along each axis.
        final GeoPoint boxBr = new GeoPoint(maxLat, minLon);
        final GeoPoint boxTl = new GeoPoint(minLat, maxLon);
        final double boxWidth = GeoMath.distance(boxLb, boxBr);
        final double boxHeight = GeoMath.distance(boxLb, boxTl);
        final int xSteps = (int) Math.ceil(boxWidth / latStep);
        final int ySteps = (int) Math.ceil(boxHeight / lonStep);
        return new Tracker(boxLb, xSteps, ySteps, tickSizeLat, tickSizeLon, depthStep,
                1f, createGridProjection(school, correctedBox, projection));
    }

    /**
     * Gathers the data points of every MorphologyAnalysis aspect into one list, fits an
     * OrientedBox to them, and wraps it with the given origin and extent correction.
     */
    private static CorrectedBox computeBounds(final School school, final GeoPoint origin,
                                              ExtentCorrection metric) {
        final List<Vector3> points = new ArrayList<>();
        for (final MorphologyAnalysis analysis : school.getAspectsOfType(MorphologyAnalysis.class)) {
            points.addAll(analysis.getData());
        }
        final OrientedBox box = OrientedBox.fromPoints(points);
        return new CorrectedBox(origin, box.getCenter(), box.getExtent(), (float) box.getRotation(),
                metric);
    }

    /**
     * Anchors the projection at the box's lower corner, which is the same corner buildGrid uses as
     * the grid origin, so projected positions and grid indices share one origin.
     */
    private static PingTransform createGridProjection(final School school, final CorrectedBox correctedBox,
                                                       final PingTransform projection) {
        double minLat = correctedBox.getCenter().getX() - 0.5 * correctedBox.getExtent().getX();
        double minLon = correctedBox.getCenter().getY() - 0.5 * correctedBox.getExtent().getY();
        GeoPoint boxLb = new GeoPoint(minLat, minLon);
        return projection.at(boxLb);
    }

    /**
     * Replaces the scene first, then on recompute refreshes geoReference and the uncorrected box.
     * It obtains cache data and derives every measure from it, and finally records the school and
     * marks the layout dirty.
     */
    @Override
    public void render(final School school, final PingTransform projection,
                       final EchoConfiguration config,
                       final CancelToken cancelToken,
                       final boolean recompute, final SaveJobScheduler saveJobs) {
        GroupNode scene = new GroupNode();
        // Alpha steps from 0 upward by 1/n; with 4 entries the layers get 0, 0.25, 0.5 and 0.75.
        // With no entries the loop body never runs.
        final float factor = 1f / school.getEntries().size();
        float alpha = 0f;
        for (NtDatePings nt : school.getEntries().values()) {
            MorphologyAnalysis analysis = nt.requireOfType(MorphologyAnalysis.class);
            Transform grid = nt.getGrid();
            // The assert only takes effect when assertions are enabled; otherwise a null grid
            // reaches addLayer.
            assert grid != null;
            addLayer(scene, grid, analysis, alpha);
            alpha += factor;
        }
        this.scene = scene;
        if (recompute) {
            // geoReference must be updated before createProjection and createGrid below read it as
            // their origin.
            final GeoPoint position = school.getTimeframe().getGeographicalPosition();
            if (position != null) {
                geoReference.set(new Vector3(position.toPoint2D()));
            }
            // Returning here leaves every value except geoReference and the scene as the previous
            // render left them.
            if (cancelToken.isCancelled()) {
                return;
            }
            final List<Vector3> dataPoints = new ArrayList<Vector3>();
            for (final MorphologyAnalysis analysis : school.getAspectsOfType(MorphologyAnalysis.class)) {
                dataPoints.addAll(analysis.getData());
            }
            if (cancelToken.isCancelled()) {
                return;
            }
            updateBounds(dataPoints);
        }
        // The same projection is the key for reading the cache file and is stored in schoolResult
        // for later reads.
        var samplePosition = createProjection(school, projection);
        SchoolCacheFile cacheFile = loadOrCompute(school, projection, recompute, cancelToken, config,
                saveJobs, samplePosition);
        // Null means cancellation or an empty parallel result; the values, schoolResult and
        // layoutDirty then keep their previous state.
        if (cacheFile == null) {
            return;
        }
        final Tracker schoolGrid = cacheFile.schoolData;
        SparseGrid ellipsoidsCorrected = cacheFile.secondIndex;
        SparseGrid ellipsoidsUncorrected = cacheFile.firstIndex;
        updateOpenSides(schoolGrid);
        gridVolume.set(ellipsoidsCorrected.getVolume());
        gridVolumeCorrected.set(ellipsoidsUncorrected.getVolume());
        // This call overwrites the uncorrected box that the recompute branch set above.
        updateBounds(collectPoints(schoolGrid, ellipsoidsCorrected, school));
        updateBoxes(collectPoints(schoolGrid, ellipsoidsUncorrected, school));
        double surface = computeCellArea(schoolGrid);
        gridSurface.set(surface);
        float strongestSv = maxSv(schoolGrid);
        strongestCellSv.set(strongestSv);
        // Set only after all values are filled, so loadCachedGrid and getLayout never see a school
        // with half-updated results.
        this.schoolResult = new SamplePair(school, samplePosition);
        this.layoutDirty = true;
    }

    /**
     * Non-empty points set the uncorrected box and elongations; an empty list resets them all to
     * zero, so no stale box from an earlier school remains.
     */
    private void updateBounds(List<Vector3> dataPoints) {
        if (!dataPoints.isEmpty()) {
            OrientedBox newUncorrected = OrientedBox.fromPoints(dataPoints);
            uncorrectedBoxCenter.set(newUncorrected.getCenter());
            uncorrectedBoxExtent.set(newUncorrected.getExtent());
            uncorrectedBoxRotation.set(newUncorrected.getRotation());
            FloatInterval unCorrectedProjected = MorphologyMath.projectToPlane(newUncorrected.getExtent());
            uncorrectedMaxElongation.set(unCorrectedProjected.hi);
            uncorrectedMinElongation.set(unCorrectedProjected.lo);
        } else {
            uncorrectedBoxCenter.set(Vector3.ORIGIN);
            uncorrectedBoxExtent.set(Vector3.ORIGIN);
            uncorrectedBoxRotation.set(0f);
            uncorrectedMaxElongation.set(0f);
            uncorrectedMinElongation.set(0f);
        }
    }

    /**
     * Same as updateBounds but for the corrected fields; an empty corner list zeroes them.
     */
    private void updateBoxes(List<Vector3> corners) {
        if (!corners.isEmpty()) {
            OrientedBox newCorrected = OrientedBox.fromPoints(corners);
            correctedBoxCenter.set(newCorrected.getCenter());
            correctedBoxExtent.set(newCorrected.getExtent());
            correctedBoxRotation.set(newCorrected.getRotation());
            var correctedProjected = MorphologyMath.projectToPlane(newCorrected.getExtent());
            correctedMaxElongation.set(correctedProjected.hi);
            correctedMinElongation.set(correctedProjected.lo);
        } else {
            correctedBoxCenter.set(Vector3.ORIGIN);
            correctedBoxExtent.set(Vector3.ORIGIN);
            correctedBoxRotation.set(0f);
            correctedMaxElongation.set(0f);
            correctedMinElongation.set(0f);
        }
    }

    /**
     * Turns each occupied run of the sparse grid into the eight corners of its cell box. Positions
     * are shifted by the offset between the grid origin and the school's start position; a missing
     * start position falls back to a default GeoPoint.
     */
    private static List<Vector3> collectPoints(Tracker targetGrid, SparseGrid ellipsoids, School school) {
        List<Vector3> points = new ArrayList<>();
        GeoPoint topLeft = targetGrid.getOrigin();
        GeoPoint schoolStart = school.getTimeframe().getGeographicalPosition();
        if (schoolStart == null) {
            schoolStart = new GeoPoint();
        }
        Point2D corrections = GeoMath.offset(topLeft, schoolStart);
        double xDiff = ellipsoids.getCellSizeX();
        double yDiff = ellipsoids.getCellSizeY();
        double zDiff = ellipsoids.getCellSizeZ();
        for (var row : ellipsoids.getRows().entrySet()) {
            // For example, row 3 with a 5 m cell size and an x correction of 2 gives x = 3 * 5 - 2
            // = 13.
            double currentX = row.getKey() * xDiff - corrections.getX();
            var line = ellipsoids.getRow(row.getKey());
            for (var column : row.getValue().entrySet()) {
                double currentY = column.getKey() * yDiff - corrections.getY();
                // The array holds pairs of (top index, lower index), so its length must be even
                // for the loop to read whole pairs.
                int[] elements = line.get(column.getKey()).toArray();
                int i = 0;
                while (i < elements.length) {
                    int zIndex = elements[i++];
                    int zMinus = elements[i++];
                    float currentZ = zIndex * (float) zDiff;
                    // With zDiff 2 and the pair (10, 3): currentZ = 20 and currentZMinus = 20 - 6
                    // = 14. The corners then lie at z 20 and 20 - 14 = 6, spanning from index 3 to
                    // index 10.
                    float currentZMinus = currentZ - zMinus * (float) zDiff;
                    Vector3 v0 = new Vector3((float) currentX, (float) currentY, currentZ);
                    points.add(v0);
                    points.add(v0.add(0f, (float) yDiff, 0f));
                    points.add(v0.add(0f, 0f, -currentZMinus));
                    points.add(v0.add(0f, (float) yDiff, -currentZMinus));
                    points.add(v0.add((float) xDiff, 0f, 0f));
                    points.add(v0.add((float) xDiff, (float) yDiff, 0f));
                    points.add(v0.add((float) xDiff, 0f, -currentZMinus));
                    points.add(v0.add((float) xDiff, (float) yDiff, -currentZMinus));
                }
            }
        }
        return points;
    }

    /**
     * Reads the cache unless recompute is set. Otherwise it builds the grid, then the uncorrected
     * and then the corrected sparse grid; a null from any step stops it with null. A freshly
     * computed result is returned at once while the file write is queued.
     */
    @Nullable
    private SchoolCacheFile loadOrCompute(School school, PingTransform projection, boolean recompute,
                                          CancelToken cancelToken, EchoConfiguration config,
                                          SaveJobScheduler saveJobs,
                                          PingTransform samplePosition) {
        Path cacheFilePath = cachePath(school);
        // A null path (no work directory) means nothing is read or written, and every render
        // computes from scratch.
        if (!recompute && cacheFilePath != null) {
            var existing = SchoolCacheFile.read(cacheFilePath, samplePosition);
            if (existing != null) {
                return existing;
            }
        }
        Tracker schoolGrid = createGrid(school, projection, cancelToken);
        if (schoolGrid == null) {
            return null;
        }
        SparseGrid ellipsoidsUncorrected = invokeUncorrected(school, schoolGrid, cancelToken, config);
        if (ellipsoidsUncorrected == null) {
            return null;
        }
        SparseGrid ellipsoidsCorrected = invokeCorrection(school, schoolGrid, cancelToken, config);
        if (ellipsoidsCorrected == null) {
            return null;
        }
        SchoolCacheFile cacheFile = new SchoolCacheFile(schoolGrid, ellipsoidsUncorrected, ellipsoidsCorrected);
        if (cacheFilePath != null) {
            // The write runs later on the save scheduler and takes the same ".lck" lock as apply
            // and loadCachedGrid, so a delete or read never overlaps it; an IOException is only
            // logged.
            saveJobs.addSaveJob(() -> {
                try (LockFile lock = LockFile.open(FileUtils.withSuffix(cacheFilePath, ".lck"))) {
                    lock.lock();
                    cacheFile.write(cacheFilePath);
                } catch (IOException ex) {
                    Log.LOGGER.log(Level.WARNING, "Error writing to school cache file " + cacheFilePath, ex);
                }
            });
        }
        return cacheFile;
    }

    /**
     * Builds a box with the default correction around the current geoReference and anchors the
     * projection at its lower corner.
     */
    private PingTransform createProjection(School school, PingTransform projection) {
        CorrectedBox nominalCorrectedBox =
                computeBounds(school, new GeoPoint(geoReference.getVector().getX(), geoReference.getVector().getY()),
                        CorrectedBox.defaultCorrection);
        return createGridProjection(school, nominalCorrectedBox, projection);
    }

    /**
     * Resolves to WORK/promus/schoolCache/[p-]school-<id>-grid.bin; for example, project-relative
     * school 42 gives "p-school-42-grid.bin". It returns null when the work directory has no path.
     */
    @Nullable
    private static Path cachePath(School school) {
        Path configDir = school.getLsss().getProject().getDirectories().get(DirectoryType.WORK).getPath();
        if (configDir == null) {
            return null;
        }
        boolean projectRelative = school.getGrowParameters().projectRelative.get();
        return configDir.resolve("promus").resolve(SCHOOL_CACHE_DIR)
                .resolve((projectRelative ? "p-" : "") + "school-" + school.getSchoolIdNumber()
                        + "-grid.bin");
    }

    /**
     * Deletes the school's cache file while holding its lock, then removes the lock file once the
     * lock is closed. The next render without recompute then has to rebuild the grid.
     */
    @Override
    public void apply(School school) {
        Path cacheFilePath = cachePath(school);
        if (cacheFilePath == null) {
            return;
        }
        try {
            Path lockPath = FileUtils.withSuffix(cacheFilePath, ".lck");
            try (LockFile lock = LockFile.open(lockPath)) {
                lock.lock();
                Files.deleteIfExists(cacheFilePath);
            }
            // Runs after the try-with-resources has closed the lock, so the lock file is not
            // deleted while it is still held.
            Files.deleteIfExists(lockPath);
        } catch (IOException ex) {
            Log.LOGGER.log(Level.WARNING, ex.getMessage(), ex);
        }
    }

    /**
     * Converts the configured cell size in metres to degree steps at a fixed reference position
     * and reuses the metre value as the depth step. It then fills the grid from the school's data
     * set and returns null if cancelled.
     */
    @Nullable
    private Tracker createGrid(School school, PingTransform projection,
                               CancelToken cancelToken) {
        final GeoPoint refPosition = new GeoPoint(5.33, 60.33);
        float metersPerTick = school.getGrowParameters().gridCellSize.getFloat();
        final double latStep = metersPerTick / GeoMath.scaleAt(refPosition).getX();
        final double lonStep = metersPerTick / GeoMath.scaleAt(refPosition).getY();
        Tracker schoolGrid = buildGrid(school,
                new GeoPoint(geoReference.getVector().getX(), geoReference.getVector().getY()),
                latStep, lonStep, metersPerTick, projection);
        schoolGrid.initialize(school.getDataSet(), cancelToken);
        if (cancelToken.isCancelled()) {
            return null;
        }
        return schoolGrid;
    }

    /**
     * For each bin it counts occupied face neighbours: the bins above and below in the same column
     * and the same depth in the four adjacent columns. Keys 1 to 6 are preset to zero so every
     * count appears in the histogram even when empty; bins with no neighbours are not counted.
     */
    private void updateOpenSides(Tracker schoolGrid) {
        NavigableMap<Integer, Integer> openSideSummary = new TreeMap<>();
        openSideSummary.put(1, 0);
        openSideSummary.put(2, 0);
        openSideSummary.put(3, 0);
        openSideSummary.put(4, 0);
        openSideSummary.put(5, 0);
        openSideSummary.put(6, 0);
        for (var zColumn : schoolGrid.getCells().entrySet()) {
            Cell cellPos = zColumn.getKey();
            Column column = zColumn.getValue();
            for (var bin : column.getBins().entrySet()) {
                int zIndex = bin.getKey();
                int numNeighbours = 0;
                if (column.getBins().get(zIndex - 1) != null) {
                    numNeighbours++;
                }
                if (column.getBins().get(zIndex + 1) != null) {
                    numNeighbours++;
                }
                Column westColumn = schoolGrid.getCells().get(new Cell(cellPos.column() - 1, cellPos.row()));
                if (westColumn != null && westColumn.getBins().get(zIndex) != null) {
                    numNeighbours++;
                }
                Column eastColumn = schoolGrid.getCells().get(new Cell(cellPos.column() + 1, cellPos.row()));
                if (eastColumn != null && eastColumn.getBins().get(zIndex) != null) {
                    numNeighbours++;
                }
                Column southColumn = schoolGrid.getCells().get(new Cell(cellPos.column(), cellPos.row() - 1));
                if (southColumn != null && southColumn.getBins().get(zIndex) != null) {
                    numNeighbours++;
                }
                Column northColumn = schoolGrid.getCells().get(new Cell(cellPos.column(), cellPos.row() + 1));
                if (northColumn != null && northColumn.getBins().get(zIndex) != null) {
                    numNeighbours++;
                }
                if (numNeighbours > 0) {
                    // Count bins that touch at least one neighbour
                    openSideSummary.put(numNeighbours, openSideSummary.get(numNeighbours) + 1);
                }
            }
        }
        // Store histogram
        openSideHistogram.clear();
        // Entries are emitted in descending key order and named by 6 minus the key. Six neighbours
        // becomes "OpenSides0", and a bin with neighbours above, west and north (3) increments
        // "OpenSides3".
        for (var openSideEntry : openSideSummary.descendingMap().entrySet()) {
            Integer key = openSideEntry.getKey();
            IntValue sliceEntry = new IntValue(new ParameterName("OpenSides" + (6 - key)), "");
            sliceEntry.set(openSideEntry.getValue());
            openSideHistogram.add(sliceEntry);
        }
    }

    /**
     * Runs the parallel render task with its flag false on the common pool, blocking until done;
     * an empty Optional becomes null.
     */
    @Nullable
    private static SparseGrid invokeCorrection(School school, Tracker schoolGrid,
                                               CancelToken cancelToken,
                                               EchoConfiguration config) {
        return ForkJoinPool.commonPool().invoke(new ParallelRenderTask(cancelToken, school.getDataSet(),
                schoolGrid, schoolGrid.getProjection(), false, config)).orElse(null);
    }

    /**
     * Same task with the flag true plus the horizontal and vertical beam scaling of the owning
     * module. The cast relies on the owner being the MorphologyModule passed to the constructor.
     */
    @Nullable
    private SparseGrid invokeUncorrected(School school, Tracker schoolGrid,
                                         CancelToken cancelToken,
                                         EchoConfiguration config) {
        MorphologyModule module = (MorphologyModule) this.getOwner();
        float horizontalScaling = module.horizontalBeamScaling.getFloat();
        float verticalScaling = module.verticalBeamScaling.getFloat();
        return ForkJoinPool.commonPool().invoke(new ParallelRenderTask(cancelToken, school.getDataSet(),
                schoolGrid, schoolGrid.getProjection(), true, horizontalScaling, verticalScaling, config))
                .orElse(null);
    }

    /**
     * Counts exposed cell faces and multiplies each count by its face area. Top and bottom get 2
     * per column plus 2 per vertical gap between bins; each side direction gets 2 minus the number
     * of occupied neighbours per bin. An isolated column with bins {0, 1, 3} gives 4 top/bottom
     * faces, 6 west/east faces and 6 south/north faces.
     */
    static double computeCellArea(Grid grid) {
        double areaWest = grid.getHeightMetres() * grid.getLayerThickness();
        double areaSouth = grid.getWidthMetres() * grid.getLayerThickness();
        // The top/bottom areas are counted twice below
        double areaTopBottom = grid.getWidthMetres() * grid.getHeightMetres();
        int counterTopBottom = 0, counterWestEast = 0, counterSouthNorth = 0;
        for (var columnEntry : grid.getCells().entrySet()) {
            final Cell cellPos = columnEntry.getKey();
            final Column wColumn = grid.getCells().get(new Cell(cellPos.column() - 1, cellPos.row()));
            final Column eColumn = grid.getCells().get(new Cell(cellPos.column() + 1, cellPos.row()));
            final Column sColumn = grid.getCells().get(new Cell(cellPos.column(), cellPos.row() - 1));
            final Column nColumn = grid.getCells().get(new Cell(cellPos.column(), cellPos.row() + 1));
            counterTopBottom += 2; // One area at each for the first and last bins
            // Each column must hold at least one bin for firstKey to succeed. On the first pass
            // previousZBin equals the current index, so no gap is counted.
            Integer previousZBin = columnEntry.getValue().getBins().firstKey();
            for (Integer zBinInd : columnEntry.getValue().getBins().keySet()) {
                // A jump greater than one, such as from 1 to 3, means a new run starts and adds
                // another top and bottom face.
                if (zBinInd - previousZBin > 1) {
                    counterTopBottom += 2;
                }
                counterWestEast += 2 - countNeighbours(wColumn, eColumn, zBinInd);
                counterSouthNorth += 2 - countNeighbours(nColumn, sColumn, zBinInd);
                previousZBin = zBinInd;
            }
        }
        return areaTopBottom * counterTopBottom
                + areaWest * counterWestEast + areaSouth * counterSouthNorth;
    }

    /**
     * Converts each bin's linear value to decibels and keeps the largest; with no bins the
     * starting -Float.MAX_VALUE is returned.
     */
    private static float maxSv(Grid schoolGrid) {
        float strongestSv = -Float.MAX_VALUE;
        for (Column column : schoolGrid.getCells().values()) {
            for (Bin bin : column.getBins().values()) {
                strongestSv = Math.max(ChannelData.toDecibels(bin.getValue()), strongestSv);
            }
        }
        return strongestSv;
    }

    /**
     * Returns 0, 1 or 2: how many of the two opposite columns hold a bin at the same depth index.
     */
    private static int countNeighbours(@Nullable Column wColumn, @Nullable Column eColumn, Integer zBinInd) {
        int counter = 0;
        if (wColumn != null && wColumn.getBins().get(zBinInd) != null) {
            counter++;
        }
        if (eColumn != null && eColumn.getBins().get(zBinInd) != null) {
            counter++;
        }
        return counter;
    }

    /**
     * Re-reads the cache file from disk under its lock, using the last school and sample
     * projection. It returns null when nothing has been rendered, there is no path or file, the
     * read yields null, or an IOException occurs, which is logged.
     */
    @Nullable
    PolarGrid loadCachedGrid() {
        if (schoolResult == null) {
            return null;
        }
        Path cacheFilePath = cachePath(schoolResult.model());
        if (cacheFilePath == null || !Files.exists(cacheFilePath)) {
            return null;
        }
        Path lockPath = FileUtils.withSuffix(cacheFilePath, ".lck");
        try (LockFile lock = LockFile.open(lockPath)) {
            lock.lock();
            var schoolCacheFile = SchoolCacheFile.read(cacheFilePath, schoolResult.samples());
            if (schoolCacheFile == null) {
                return null;
            }
            return new PolarGrid(schoolResult.model(), schoolCacheFile.schoolData);
        } catch (IOException ex) {
            Log.LOGGER.log(Level.WARNING, "Error reading school cache file " + cacheFilePath, ex);
        }
        return null;
    }

    /**
     * Puts the entry's surface mesh under a node carrying its grid transform; the line colour is
     * (alpha, 1 - alpha, 0.2), shifting from green toward red across entries.
     */
    private static void addLayer(final GroupNode surfaceScene, final Transform grid,
                                 final MorphologyAnalysis analysis, final float alpha) {
        final TransformNode transform = new TransformNode();
        transform.setTransform(grid);
        final TrackRenderer renderer = new TrackRenderer(analysis.getSurfaceMesh());
        renderer.setLineColor(alpha, 1 - alpha, 0.2f);
        transform.add(renderer);
        surfaceScene.add(transform);
    }

    @Override
    public List<? extends Value> getChildren() {
        return boxList;
    }

    public Vector3 getCorrectedBoxCenter() {
        return correctedBoxCenter.getVector();
    }

    public Vector3 getCorrectedBoxExtent() {
        return correctedBoxExtent.getVector();
    }

    public float getCorrectedBoxRotation() {
        return correctedBoxRotation.getFloat();
    }

    /**
     * Builds a new OrientedBox from the stored center, extent and rotation on each call.
     */
    public OrientedBox getCorrectedBox() {
        return OrientedBox.of(getCorrectedBoxCenter(), getCorrectedBoxExtent(), getCorrectedBoxRotation());
    }

    public Vector3 getUncorrectedBoxCenter() {
        return uncorrectedBoxCenter.getVector();
    }

    public Vector3 getUncorrectedBoxExtent() {
        return uncorrectedBoxExtent.getVector();
    }

    public float getUncorrectedBoxRotation() {
        return uncorrectedBoxRotation.getFloat();
    }

    public OrientedBox getUncorrectedBox() {
        return OrientedBox.of(getUncorrectedBoxCenter(), getUncorrectedBoxExtent(), getUncorrectedBoxRotation());
    }

    /** {@link #computeAspectValue}, the name most callers use. */
    public float computeCellArea(AverageSvAspect aspect) {
        return computeAspectValue(aspect);
    }

    public float getGridVolume() {
        return gridVolume.getFloat();
    }

    /**
     * Scales the grid volume by the average Sv relative to the module's maximum Sv in linear
     * units, but never returns less than gridVolumeCorrected. For example, avgSv 0.001, volume 500
     * and a linear maximum of 0.002 give 250, then max(gridVolumeCorrected, 250).
     */
    public float computeAspectValue(AverageSvAspect aspect) {
        MorphologyModule module = (MorphologyModule) this.getOwner();
        float simpleResult = aspect.getAvgSv() * getGridVolume()
                / ChannelData.toLinear(module.maxSv.getFloat());
        return Math.max(gridVolumeCorrected.getFloat(), simpleResult);
    }

    public float getGridSurface() {
        return gridSurface.getFloat();
    }

    /**
     * Compares the surface areas of the two boxes (2xy + 2xz + 2yz) and scales the grid surface by
     * corrected over uncorrected. Extents 2, 3, 4 give an area of 52; a corrected 52 and
     * uncorrected 104 make metric 2 and halve the surface. Two zeroed boxes give 0/0, a NaN under
     * float rules.
     */
    public float computeRatio() {
        Vector3 correctedExtent = this.correctedBoxExtent.getVector();
        Vector3 uncorrectedExtent = this.uncorrectedBoxExtent.getVector();
        float correctedCubeArea = 2f * correctedExtent.getX() * correctedExtent.getY() +
                2f * correctedExtent.getX() * correctedExtent.getZ() +
                2f * correctedExtent.getY() * correctedExtent.getZ();
        float uncorrectedCubeArea = 2f * uncorrectedExtent.getX() * uncorrectedExtent.getY() +
                2f * uncorrectedExtent.getX() * uncorrectedExtent.getZ() +
                2f * uncorrectedExtent.getY() * uncorrectedExtent.getZ();
        final float metric = uncorrectedCubeArea / correctedCubeArea;
        return getGridSurface() / metric;
    }

    public float getCorrectedMaxElongation() {
        return correctedMaxElongation.getFloat();
    }

    public float getCorrectedMinElongation() {
        return correctedMinElongation.getFloat();
    }

    public float getUncorrectedMaxElongation() {
        return uncorrectedMaxElongation.getFloat();
    }

    public float getUncorrectedMinElongation() {
        return uncorrectedMinElongation.getFloat();
    }

    public float getStrongestCellSv() {
        return strongestCellSv.getFloat();
    }

    public Vector3 getGeoReference() {
        return geoReference.getVector();
    }

    /**
     * Creates the layout on first use and marks it dirty so it is configured at once. When dirty,
     * it passes both boxes, colours, scene, reference position and a freshly loaded cached grid,
     * which means one disk read per reconfigure.
     */
    public MorphologyRenderer getLayout() {
        if (layout == null) {
            layout = new MorphologyRenderer(this);
            layoutDirty = true;
        }
        if (layoutDirty) {
            GeoPoint utmReference = new GeoPoint(geoReference.getVector().getX(), geoReference.getVector().getY());
            layout.configure(correctedBoxRotation.getFloat(), correctedBoxCenter.getVector(),
                    correctedBoxExtent.getVector(), gridColorLow, uncorrectedBoxRotation.getFloat(),
                    uncorrectedBoxCenter.getVector(), uncorrectedBoxExtent.getVector(),
                    gridColorHigh, scene, utmReference, loadCachedGrid());
        }
        // Cleared after configuring, so further calls return the same layout without re-reading
        // the cache until the next render.
        layoutDirty = false;
        return layout;
    }

    /**
     * Returns the shared layout instance, so every detail panel reflects the same configured
     * state.
     */
    @Override
    public DetailPanel createDetailPanel() {
        return getLayout();
    }
}
