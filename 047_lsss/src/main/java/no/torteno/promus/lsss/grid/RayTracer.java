package no.torteno.promus.lsss.grid;

import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.NavigableMap;
import java.util.TreeMap;

import no.torteno.korona.data.records.SampleRecord;
import no.torteno.korona.data.records.TimeSlot;
import no.torteno.korona.data.records.acoustic.channel.ChannelEntry;
import no.torteno.korona.data.records.acoustic.channel.ChannelSamples;
import no.torteno.korona.processing.filter.DistributionFilter;
import no.torteno.promus.config.grid.GridSpec;
import no.torteno.promus.lsss.grow.SchoolMask;
import no.torteno.promus.model.Ping;
import no.torteno.promus.model.PingPositionCalculator;
import no.torteno.tools.math.MathUtils;
import no.torteno.tools.math.geometry.Position;
import no.torteno.tools.math.geometry.Projector;
import no.torteno.tools.projection.Projection;
import no.torteno.tools.query.Condition;
import no.torteno.tools.query.Interval;
import no.torteno.tools.query.Query;

/**
 * Traces each ping's channel beams as straight rays through the horizontal grid and collects, per
 * column, the sample ranges that fall inside each crossed cell.
 */
public class RayTracer extends AbstractGrid {
    /**
     * Rays are collected here during trace and handed to their columns only at the end; keys
     * compare by column and row, so equal positions share one list.
     */
    protected Map<Column, List<RaySample>> raysByColumn = new HashMap<>();

    /**
     * initialize the grid
     *
     * @param parent		parent projector
     * @param gridWidth		width in grid cells
     * @param gridHeight	height in grid cells
     * @param spacingY		grid spacing in latitude
     * @param spacingX		grid spacing in longitude
     * @param zThickness	thickness of grid layer
     * @param bubbleCorrection any kind of bubble correction applied to the source data
     * @param positionCalcutor calculator for vessel position at ping time
     */
    public RayTracer(Projection parent, int gridWidth, int gridHeight,
	    double spacingY, double spacingX,
	    double zThickness, float bubbleCorrection,
	    PingPositionCalculator positionCalcutor) {
	super(parent, gridWidth, gridHeight, spacingY, spacingX, zThickness, bubbleCorrection, positionCalcutor);
    }
    
    /**
     * Pings whose time slot matches discardPredicate, or that have no sample record, are skipped.
     * Without a GridSpec on the mask's channel, no ray is traced and no column receives rays.
     */
    public void trace(SchoolMask mask, Condition<TimeSlot> discardPredicate) {
        duration = durationOf(mask);

        final GridSpec managerSettings = mask.getChannel().getSettings(GridSpec.class);
	if (managerSettings == null) {
	    return;
	}
	
	for (Ping ping : mask.getPings()) {
            if (discardPredicate.test(mask.sampleAt(ping.getTime()))) {
                continue;
            }
	    // load sample record for ping time
            SampleRecord pingSampleSet
                    = mask.getSampleAtNtDate(ping.getTime());
	    if (pingSampleSet == null) {
		continue;
	    }
	    // load projector for ping time
	    Projector projector
		    = parent.projectorFor(pingSampleSet);
	    // acquire time index used as ray id
	    long pingTime
		    = pingSampleSet.getTimeIndex();
	    // get ray origin for the ping
	    Position start = projector.transformPoint(Position.ORIGIN);
	    // Vertical coordinate of the transducer origin; every beam's vertical drop is measured
	    // from here.
	    float y0 = start.z;
	    // process all channels
	    for (ChannelEntry elements : pingSampleSet.getChannels()) {
		if (elements == null) {
		    continue;
		}
		// obtain sampler matching channel number
		ChannelSamples data = elements.getSamples();
		int index = data.getChannelNumber();
		// decide whether values are to be included
		if (!ping.includesChannel(index)) {
		    // exclude this channel
		    continue;
		}
		Position termination
			= managerSettings.directionOf(index);
		// Range at the sample count, used as the slant length of the whole beam.
		float range = data.rangeAt(data.getSampleCount());
		// get sample position
		Position samplepoint
			= projector.transformPoint(termination.scale(range));
                // compute vertical and horizontal step per sample
                double dy = y0 - samplepoint.z;
                // Horizontal extent from Pythagoras, with the slant range as hypotenuse. With
                // range 100 and dy 60, dx is 80; over 200 samples the steps are 0.4 horizontal and
                // 0.3 vertical. It is NaN when |dy| exceeds range.
                double dx = Math.sqrt(range * range - dy * dy);
                double dyStep = dy / data.getSampleCount();
                double dxStep = dx / data.getSampleCount();
                // trace ray through the grid
                traceRay(pingTime, data, ping.filterFor(index), start, samplepoint, dxStep, dyStep);
	    }
	}
        
        // hand collected rays to their columns
        for (Map.Entry<Column, List<RaySample>> entry : raysByColumn.entrySet()) {
            // Each column receives all rays from every ping of the mask in a single call.
            entry.getKey().addRays(entry.getValue());
        }
    }


    /**
     * Angle of the ray from straight down: 0 when vertical, PI/2 when horizontal. With horizontal
     * 3 and drop 4 it is atan(0.75), about 0.64. A zero-length ray gives 0, and a rising ray gives
     * a negative angle.
     */
    private static double angleBetween(Position start, Position samplepoint) {
        Position raydelta = samplepoint.subtract(start);

        double dy = -raydelta.z;
        double dx = Math.sqrt(raydelta.x * raydelta.x + raydelta.y * raydelta.y);
        if (dy == 0d) {
            return dx > 0 ? Math.PI / 2 : 0;
        } else {
            return Math.atan(dx / dy);
        }
    }

    /**
     * dx and dy are per-sample steps. One RaySample is emitted for each crossed cell and each
     * filter bin pair that overlaps that cell's sample range.
     */
    private void traceRay(long time, ChannelSamples data,
	    DistributionFilter channel, Position start,
	    Position samplePoint, double dx,
	    double dy) {
        Position dir = samplePoint.subtract(start).normalize();
        
        // The sample count is the key of the end point, so crossings are keyed by sample index
        // along the ray.
        List<CellIndex> crossings = findCrossings(new Point2D.Double(start.x, start.y), new Point2D.Double(samplePoint.x, samplePoint.y), dx, data.getSampleCount());
        
        float angle = (float) angleBetween(start, samplePoint);
        for(CellIndex cellIndex : crossings) {
            Query<Integer> range = cellIndex.getRange();
            // Bins are flattened from/to pairs, so the array length must be even or the loop reads
            // past its end.
            int[] bins = channel.getBins().toArray();
            for (int i = 0; i < bins.length;) {
                int binFrom = bins[i++];
                int binTo = bins[i++];
                // Both bounds are clamped into the cell's sample range; a pair that does not
                // overlap the cell collapses to an empty interval and is dropped.
                int binExit = range.clamp(binFrom);
                int binEnter = range.clamp(binTo);
                if (binExit < binEnter) {
                    // Height is the negated vertical coordinate of the point at the cell's first
                    // sample index along the ray.
                    RaySample ray = new RaySample(
                        time, range, data, channel
                        , -start.add(dir.scale(((Integer) range.lower) * data.getSampleInterval())).z //height
                        , (float) dy
                        , (float) angle
                    );
                    addRay(getOrCreateCell(cellIndex.getCol(), cellIndex.getRow()), ray);
                }
            }
        }
    }

    /**
     * Compute all intersections of a ray with the raster cell boundaries of a grid given a ray cast.
     * 
     * <p>The method will sample each element that matches the line parameterized with start and end points where it intersects the edges in between columns and edges in between rows.
     * It then matches up successive sampled points, and checks whether the midpoint between the pair of samples falls within the grid extents.
     * If so, it appends a cell index for a cell that the line traverses. The resulting list holds successive traversed cells.
     *
     * All points are given in map coordinates, where *x* is easting and *y* is northing.
     * 
     * @param start start point cartesian coordinates
     * @param end end point cartesian coordinates
     * @param rayLengthH horizontal span of a single sample along the ray
     * @param yEnterIndex sample index assigned to the end point
     * @return a list of successive cell coordinates covered by the ray.
     */
    public List<CellIndex> findCrossings(Point2D start, Point2D end, double rayLengthH, int yEnterIndex) {
        // squared length for later detection
        double squaredRayLength = end.distanceSq(start);
        // normalized direction
        Position dirH = new Position((float) (end.getX() - start.getX()), (float) (end.getY() - start.getY()), 0).normalize();
        // construct ray from start to end
        Line2D rayLineH = new Line2D.Double(start, end);
        // collect intersections keyed by sample index along the ray
        NavigableMap<Integer, Point2D.Double> intersections = new TreeMap<>();
        // check all horizontal edges for intersections
        Query<Double> gridRangeH = cellSizeLonMeters >= 0 ? new Interval<Double>(0., gridWidth * cellSizeLonMeters + 0.1) : new Interval<Double>(gridWidth * cellSizeLonMeters, 0.1); // add an offset to make sure last edge is not discarded
        sampleHorizontalEdges(start, rayLengthH, squaredRayLength, dirH, rayLineH, intersections, gridRangeH);
        // check all vertical edges for intersections
        Query<Double> gridRangeV = cellSizeLatMeters >= 0 ? new Interval<Double>(0., gridHeight * cellSizeLatMeters + 0.1) : new Interval<Double>(gridHeight * cellSizeLatMeters, 0.1); // add an offset to make sure last edge is not discarded
        sampleVerticalEdges(start, rayLengthH, squaredRayLength, dirH, rayLineH, intersections, gridRangeV);
        
        // The ray's own ends are added only when inside the grid, keyed 0 and yEnterIndex, so a
        // segment can start or stop inside a cell. An edge hit with the same key is replaced.
        if(gridRangeH.contains(start.getX()) && gridRangeV.contains(start.getY())) {
            // Stored in cell units, like the edge hits, so the midpoints below become cell
            // indices.
            intersections.put(0, new Point2D.Double(start.getX() / cellSizeLonMeters, start.getY() / cellSizeLatMeters));
        }
        if(gridRangeH.contains(end.getX()) && gridRangeV.contains(end.getY())) {
            intersections.put(yEnterIndex, new Point2D.Double(end.getX() / cellSizeLonMeters, end.getY() / cellSizeLatMeters));
        }
        
        List<CellIndex> cells = new ArrayList<>();
        Entry<Integer, Point2D.Double> previous = null;
        // The TreeMap iterates in ascending sample index, so consecutive entries are consecutive
        // points along the ray. Hits at x 2.0 and 3.0 average to 2.5, which truncates to column 2.
        for (Entry<Integer, Point2D.Double> entry: intersections.entrySet()) {
            if(previous != null) {
                Point2D pnt = entry.getValue();
                Point2D prev = previous.getValue();
                // The int cast truncates toward zero, and only the upper bounds are checked below.
                int avrgX = (int)(0.5 * (pnt.getX() + prev.getX()));
                int avrgY = (int)(0.5 * (pnt.getY() + prev.getY()));
                
                // midpoint out of map bounds: discard, keeping the previous point
                if(avrgX >= gridWidth || avrgY >= gridHeight) {
                    continue;
                }
                if(!previous.getKey().equals(entry.getKey())) {
                    cells.add(new CellIndex(avrgX, avrgY, previous.getKey(), entry.getKey()));
                }
            }
            previous = entry;
        }
        
        return cells;
    }

    /**
     * Intersects the ray with the left and right grid borders, then interpolates the crossing y at
     * each of the gridWidth+1 column boundaries. If either border hit is null, no column-boundary
     * crossing is recorded.
     */
    private void sampleVerticalEdges(Point2D start, double rayLengthH, double squaredRayLength, Position dirH, Line2D rayLineH, NavigableMap<Integer, Point2D.Double> intersectionSet, Query<Double> gridRangeY) {
        Line2D edge0 = new Line2D.Double(0, 0, 0, gridHeight * cellSizeLatMeters);
        Point2D firstHit = MathUtils.intersection(rayLineH, edge0);
        edge0 = new Line2D.Double(gridWidth * cellSizeLonMeters, 0, gridWidth * cellSizeLonMeters, gridHeight * cellSizeLatMeters);
        Point2D lastHit = MathUtils.intersection(rayLineH, edge0);
        if(firstHit != null && lastHit != null) {
            // With a first hit at y 0, a last hit at y 50 and 10 columns, y advances 5 per
            // boundary.
            double dy = (lastHit.getY() - firstHit.getY()) / gridWidth;
            for(int i = 0; i <= gridWidth; i++) {
                double y = firstHit.getY() + i * dy;
                if(!gridRangeY.contains(y)) {
                    continue;
                }
                Point2D pnt = new Point2D.Double(i * cellSizeLonMeters, y);
                Position toInters = new Position((float) (pnt.getX() - start.getX()), (float) (pnt.getY() - start.getY()), 0);
            
                // Distance of the crossing from the start along the horizontal direction; dividing
                // it by the per-sample horizontal length gives the sample index.
                double entry = toInters.dot(dirH);
                int bin = (int) (entry / rayLengthH);
                // Crossings behind the start or beyond the ray's length, compared in squared units
                // with a tolerance of 10, are ignored. Two crossings with the same sample index
                // keep the later one.
                if(entry >= 0 && entry * entry <= squaredRayLength + 10) {
                    intersectionSet.put(bin, new Point2D.Double(i, y / cellSizeLatMeters));
                }
            }
        }
    }

    /**
     * Mirror of sampleVerticalEdges for the gridHeight+1 row boundaries, interpolating x between
     * the bottom and top border hits.
     */
    private void sampleHorizontalEdges(Point2D start, double rayLengthH, double squaredRayLength, Position dirH, Line2D rayLineH, NavigableMap<Integer, Point2D.Double> intersectionSet, Query<Double> gridRangeX) {
        Line2D edge0 = new Line2D.Double(0, 0, gridWidth * cellSizeLonMeters, 0);
        Point2D firstHit = MathUtils.intersection(rayLineH, edge0);
        edge0 = new Line2D.Double(0, gridHeight * cellSizeLatMeters, gridWidth * cellSizeLonMeters, gridHeight * cellSizeLatMeters);
        Point2D lastHit = MathUtils.intersection(rayLineH, edge0);
        if(firstHit != null && lastHit != null) {
            double dx = (lastHit.getX() - firstHit.getX()) / gridHeight;
            for(int i = 0; i <= gridHeight; i++) {
                double x = firstHit.getX() + i * dx;
                
                if(!gridRangeX.contains(x)) {
                    continue;
                }
                Point2D pnt = new Point2D.Double(x, i * cellSizeLatMeters);
                Position toInters = new Position((float) (pnt.getX() - start.getX()), (float) (pnt.getY() - start.getY()), 0);
            
                double entry = toInters.dot(dirH);
                int bin = (int) (entry / rayLengthH);
                if(entry >= 0 && entry * entry <= squaredRayLength + 10) {
                    intersectionSet.put(bin, new Point2D.Double(x / cellSizeLonMeters, i));
                }
            }
        }
    }
    
    /**
     * Pushes each column's buffered samples into its cell statistics; call after trace.
     */
    public void flushAll() {
        for (Entry<Column, List<RaySample>> entry : raysByColumn.entrySet()) {
            entry.getKey().flush();
        }
    }
    
    /**
     * Creates the column's list on first use.
     */
    protected void addRay(Column colIdx, RaySample ray) {
        List<RaySample> list = raysByColumn.get(colIdx);
        if(list == null) {
            list = new ArrayList<>();
            raysByColumn.put(colIdx, list);
        }
        list.add(ray);
    }
    
}
