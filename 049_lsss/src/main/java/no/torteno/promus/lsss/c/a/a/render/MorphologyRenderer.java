/*
 * Builds the 3D scene for one school and its map outline. configure stores the two wire boxes, the
 * surface node, an outline mask and the geographic reference point, and derives four top corners
 * from the first box. update then loads the colormap and the volume texture from the grid cache
 * into the shared VolumeSlicer. getHoverShape assembles whichever nodes the owning
 * MorphologyModule's toggles enable, and the outline methods project the four corners for map
 * drawing and selection. Until configure runs, the corners sit at the origin and the reference
 * point is a default GeoPoint.
 */
package no.torteno.promus.lsss.c.a.a.render;

import java.awt.Color;
import java.awt.Shape;
import java.awt.geom.Path2D;
import java.awt.geom.Point2D;
import java.util.Arrays;
import java.util.List;

import no.torteno.korona.data.ping.acoustic.echogram.ChannelData;
import no.torteno.promus.lsss.clipping.OutlineRenderer;
import no.torteno.promus.lsss.clipping.PolarGrid;
import no.torteno.promus.lsss.grid.Bin;
import no.torteno.promus.lsss.grid.Cell;
import no.torteno.promus.lsss.grid.Column;
import no.torteno.promus.lsss.grid.Grid;
import no.torteno.promus.lsss.grow.GrowthTracker;
import no.torteno.promus.lsss.c.a.render.ComponentNode;
import no.torteno.tools.Resources;
import no.torteno.tools.geo.GeoMath;
import no.torteno.tools.geo.GeoPoint;
import no.torteno.tools.geo.Projection;
import no.torteno.tools.render.scene.SceneNode;
import no.torteno.tools.render.scene.GroupNode;
import no.torteno.tools.render.scene.EmptyNode;
import no.torteno.tools.graphics.texture.ColormapTexture;
import no.torteno.tools.graphics.texture.VolumeTexture;
import no.torteno.tools.math.geometry.Vector3;
import no.torteno.tools.range.FloatInterval;
import no.torteno.tools.ui.Dialogs;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class MorphologyRenderer extends BoundingBoxes {

    private SceneNode surface;
    private final GroupNode drawGroup;
    private GeoPoint projection;
    private Vector3 corner1;
    private Vector3 corner2;
    private Vector3 corner3;
    private Vector3 corner4;
    private GeoPoint screenCorner1;
    private GeoPoint screenCorner2;
    private GeoPoint screenCorner3;
    private GeoPoint screenCorner4;
    private FloatInterval offset;
    private SceneNode mask;
    /**
     * Set once the grid or colormap has been loaded, so update fills each at least once even when
     * nothing reports a change.
     */
    private boolean gridLoaded;
    private boolean colorLoaded;
    /**
     * One shader for the renderer's lifetime; configure and update change its textures and corners
     * rather than replacing it, so the node added by getHoverShape stays the same.
     */
    private final VolumeSlicer gridShader;

    MorphologyRenderer(ComponentNode owner) {
        super(owner);
        this.surface = new EmptyNode();
        this.drawGroup = new GroupNode();
        this.projection = new GeoPoint();
        this.corner1 = Vector3.ORIGIN;
        this.corner2 = Vector3.ORIGIN;
        this.corner3 = Vector3.ORIGIN;
        this.corner4 = Vector3.ORIGIN;
        this.screenCorner1 = new GeoPoint();
        this.screenCorner2 = new GeoPoint();
        this.screenCorner3 = new GeoPoint();
        this.screenCorner4 = new GeoPoint();
        this.offset = FloatInterval.of(0.0f, 0.0f);
        this.mask = new EmptyNode();
        this.gridLoaded = false;
        this.colorLoaded = false;
        this.gridShader = new VolumeSlicer(
                Resources.readResourceText("no/torteno/promus/korona/resources/shaders/promusGrid.vert"),
                Resources.readResourceText("no/torteno/promus/korona/resources/shaders/promusGrid.frag"));
        // A colormap is installed before prepare so the shader holds one before update first
        // replaces its colors with the tracker's value buffer.
        ColormapTexture colors = createColorTexture();
        gridShader.setColormap(colors);
        gridShader.prepare();
    }

    /**
     * Boxes go to the superclass first; projection must be stored before computeCorners, which
     * offsets the screen corners from it. Corners and depth span come from the first box only, and
     * a null grid leaves an empty mask that getHoverShape can still add.
     */
    void configure(double firstAngle, Vector3 firstCenter, Vector3 firstSize, Color firstColor,
            double secondAngle, Vector3 secondCenter, Vector3 secondSize, Color secondColor,
            SceneNode surface,
            GeoPoint projection,
            @Nullable PolarGrid grid) {
        super.setBoxes(firstAngle, firstCenter, firstSize, firstColor, secondAngle, secondCenter, secondSize, secondColor);
        this.projection = projection;
        computeCorners(firstAngle, firstCenter, firstSize);

        this.surface = surface;
        if (grid != null) {
            this.mask = new OutlineRenderer(Color.RED, grid);
        } else {
            this.mask = new EmptyNode();
        }
    }

    /**
     * Rotates the box's x and y axes by angle about z and takes the four corners on its top face,
     * at z = center.z + size.z/2. For angle 0, center (0,0,-20) and size (10,4,6), cr1 is
     * (-5,-2,-17) and cr3 is (5,2,-17). The x and y of each become an offset from the stored
     * reference point for the screen corners.
     */
    private void computeCorners(double angle, Vector3 center, Vector3 size) {
        // Compute corners in world coordinates (x, y, z)
        float c = (float) Math.cos(angle);
        float s = (float) Math.sin(angle);
        Vector3 xUnit = new Vector3(c, s, 0.0f);
        Vector3 yUnit = new Vector3(-s, c, 0.0f);
        Vector3 zUnit = new Vector3(0.0f, 0.0f, 1.0f);

        // box corners
        Vector3 cr1 = center.subtract(xUnit.scale(size.x * 0.5f)).subtract(yUnit.scale(size.y * 0.5f)).add(zUnit.scale(size.z * 0.5f));
        Vector3 cr2 = center.add(xUnit.scale(size.x * 0.5f)).subtract(yUnit.scale(size.y * 0.5f)).add(zUnit.scale(size.z * 0.5f));
        Vector3 cr3 = center.add(xUnit.scale(size.x * 0.5f)).add(yUnit.scale(size.y * 0.5f)).add(zUnit.scale(size.z * 0.5f));
        Vector3 cr4 = center.subtract(xUnit.scale(size.x * 0.5f)).add(yUnit.scale(size.y * 0.5f)).add(zUnit.scale(size.z * 0.5f));

        corner1 = cr1;
        corner2 = cr2;
        corner3 = cr3;
        corner4 = cr4;
        // screen corners
        screenCorner1 = GeoMath.offset(projection, new Point2D.Double(cr1.x, cr1.y));
        screenCorner2 = GeoMath.offset(projection, new Point2D.Double(cr2.x, cr2.y));
        screenCorner3 = GeoMath.offset(projection, new Point2D.Double(cr3.x, cr3.y));
        screenCorner4 = GeoMath.offset(projection, new Point2D.Double(cr4.x, cr4.y));
        // Depth span from the box's top and bottom z, negated: with center.z -20 and size.z 6 this
        // is -(-17) = 17 to -(-23) = 23.
        offset = FloatInterval.of(-center.add(zUnit.scale(size.z * 0.5f)).z, -center.subtract(zUnit.scale(size.z * 0.5f)).z);
    }

    /**
     * Clears and refills the one drawGroup on every call, so it reflects the toggles at that
     * moment; the same GroupNode is returned each time.
     */
    @Override
    public SceneNode getHoverShape() {
        drawGroup.clear();
        MorphologyModule module = (MorphologyModule) getModel().getOwner();
        if (module.showCorrectedBox.getValue()) {
            drawGroup.add(getFirstBox());
        }
        if (module.showUncorrectedBox.getValue()) {
            drawGroup.add(getSecondBox());
        }
        if (module.showSchoolSurface.getValue()) {
            drawGroup.add(surface);
        }
        if (module.showSchool4DGrid.getValue()) {
            drawGroup.add(mask);
        }
        if (module.showSchoolTexture.getValue()) {
            drawGroup.add(gridShader);
        }
        return drawGroup;
    }

    /**
     * Finds the span of bin indices in use over all columns, builds a texture of that many layers,
     * and places its box from the grid origin, cell sizes and layer thickness.
     */
    private void buildGrid(PolarGrid polarGrid, FloatInterval levelRange) {
        Grid grid = polarGrid.getSource();
        int gridColumns = grid.getColumns();
        int gridRows = grid.getRows();

        int firstActiveBin = Integer.MAX_VALUE;
        int lastActiveBin = 0;
        for (Column col : grid.getCells().values()) {
            for (Integer binIndex : col.getBins().keySet()) {
                if (binIndex < firstActiveBin) {
                    firstActiveBin = binIndex;
                }
                if (binIndex > lastActiveBin) {
                    lastActiveBin = binIndex;
                }
            }
        }

        // Bins {3, 4, 7} across the columns give first 3, last 7 and 5 layers, gaps included; with
        // no cells the count is 0 and firstActiveBin stays at Integer.MAX_VALUE.
        int binCount = grid.getCells().isEmpty() ? 0 : lastActiveBin - firstActiveBin + 1;

        // setup texture
        VolumeTexture texture = buildVolumeTexture(grid, gridColumns, gridRows, firstActiveBin, binCount, levelRange);
        gridShader.setVolume(texture);

        // With firstActiveBin 3 and thickness 2, the start is the origin's z plus (3 - 1) * 2 = 4.
        Vector3 start = polarGrid.getOrigin().add(0, 0, (float) ((firstActiveBin - 1) * grid.getLayerThickness()));
        Vector3 size = new Vector3(
                (float) grid.getCellWidth() * gridColumns,
                (float) grid.getCellHeight() * gridRows,
                (float) grid.getLayerThickness() * binCount);
        // Corners negate z so depth points down; points 0 to 3 lie at start.y and 4 to 7 at end.y,
        // and VolumeSlicer treats points 0 and 6 as opposite corners of the box.
        Vector3 end = start.add(size);
        // corners of the grid volume, with depth as negative z
        Vector3[] points = {
            new Vector3(start.x, start.y, -start.z),
            new Vector3(end.x, start.y, -start.z),
            new Vector3(end.x, start.y, -end.z),
            new Vector3(start.x, start.y, -end.z),
            new Vector3(start.x, end.y, -start.z),
            new Vector3(end.x, end.y, -start.z),
            new Vector3(end.x, end.y, -end.z),
            new Vector3(start.x, end.y, -end.z)
        };

        gridShader.setCorners(points);
    }

    /**
     * Fills all 1024 entries with one value; update replaces these colors on its first call.
     */
    private static ColormapTexture createColorTexture() {
        int[] colorValues = new int[1024];
        Arrays.fill(colorValues, Color.RED.getRGB() & 0xFF);
        ColormapTexture result = new ColormapTexture();
        result.setColors(colorValues);
        return result;
    }

    /**
     * Voxels are ordered x first, then y, then bin: index = xi*rows*bins + yi*bins + (zi - first).
     * With 4 rows, 5 bins and first bin 3, cell (1,2) bin 6 lands at 20 + 10 + 3 = 33. Each value
     * is the bin level in dB, normalized to levelRange and clamped to 0..1. Missing cells and bins
     * stay 0.
     */
    private static VolumeTexture buildVolumeTexture(Grid grid, int gridColumns, int gridRows, int firstActiveBin, int binCount, FloatInterval levelRange) {
        // setup texture
        float[] voxels = new float[gridColumns * gridRows * binCount];
        Arrays.fill(voxels, 0.0f);

        // mark voxels with data values
        for (int xi = 0; xi < gridColumns; ++xi) {
            for (int yi = 0; yi < gridRows; ++yi) {
                Column column = grid.getCells().get(new Cell(xi, yi));
                if (column != null) {
                    for (int zi = firstActiveBin; zi < firstActiveBin + binCount; ++zi) {
                        int yzIndex = xi * gridRows * binCount + yi * binCount + (zi - firstActiveBin);
                        Bin bin = column.getBins().get(zi);
                        if (bin != null) {
                            // Levels are converted to decibels, mapped into levelRange and
                            // clamped, so values outside the range saturate at 0 or 1.
                            voxels[yzIndex] = Math.clamp(levelRange.normalize(ChannelData.toDecibels(bin.getValue())), 0, 1);
                        }
                    }
                }
            }
        }
        VolumeTexture result = new VolumeTexture();
        result.setData(voxels, gridColumns, gridRows, binCount, 0);
        return result;
    }

    /**
     * Returned in the order computed from the first box: (-x,-y), (+x,-y), (+x,+y), (-x,+y) on its
     * top face, which walks the rectangle's edge.
     */
    public List<Vector3> getCorners() {
        return List.of(corner1, corner2, corner3, corner4);
    }

    public List<GeoPoint> getScreenCorners() {
        return List.of(screenCorner1, screenCorner2, screenCorner3, screenCorner4);
    }

    /** The screen corners as map points (longitude, latitude): the outline the map's area selection tests. */
    public List<java.awt.geom.Point2D> getOutline() {
        return getScreenCorners().stream().map(GeoPoint::toPoint2D).toList();
    }

    public FloatInterval getOffset() {
        return offset;
    }

    /** The school's depth span (the offset): what its markers cover in depth. */
    public FloatInterval getPeriodRange() {
        return getOffset();
    }

    @NotNull
    public Path2D createOutline(Projection projection) {
        // Winding rule 1 is Path2D.WIND_NON_ZERO; the capacity of 5 covers the move, three lines
        // and the close.
        Path2D path = new Path2D.Float(1, 5);
        Dialogs.moveTo(path, projection.toScreen(screenCorner1));
        Dialogs.lineTo(path, projection.toScreen(screenCorner2));
        Dialogs.lineTo(path, projection.toScreen(screenCorner3));
        Dialogs.lineTo(path, projection.toScreen(screenCorner4));
        path.closePath();
        return path;
    }

    /** {@link #createOutline}, as the map's selection overlay names it. */
    public Path2D toPath(Projection projection) {
        return createOutline(projection);
    }

    /**
     * The colormap loads on initialization or on the first call; the volume loads only when the
     * cache yields a grid and either the data changed or none was loaded yet. Each rebuild marks
     * the shader dirty after changing its textures.
     */
    @Override
    public void update(GrowthTracker updateInfo) {
        // Rebuild color texture
        if (updateInfo.isInitializing() || !colorLoaded) {
            gridShader.getColormap().setColors(updateInfo.getValueBuffer());
            colorLoaded = true;
            gridShader.markDirty();
        }

        // Rebuild the volume texture from the cached grid
        SchoolGridCache gridCache = (SchoolGridCache) this.getModel();
        PolarGrid polarGrid = gridCache.loadCachedGrid();
        // A null grid leaves gridLoaded false, so the next update tries again even if nothing
        // changed.
        if (polarGrid != null && (updateInfo.hasChanged() || !gridLoaded)) {
            buildGrid(polarGrid, updateInfo.getColorScale().getRange());

            gridLoaded = true;
            gridShader.markDirty();
        }
    }

    /**
     * The closed quadrilateral through the four screen corners, the same path createOutline and
     * toPath return.
     */
    @Override
    @NotNull
    public Shape getShape(Projection projection) {
        return this.createOutline(projection);
    }
}
