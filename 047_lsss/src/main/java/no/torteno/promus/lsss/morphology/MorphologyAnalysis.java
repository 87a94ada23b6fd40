/*
 * Computes a sonar school's shape figures and keeps them as attributes for display. apply is the
 * entry point. It fits a box around the sample points and a second box around whole sample
 * volumes, and scales the measured volume by the ratio of the two box volumes. It then measures
 * surface area at doubling sample steps and derives sphericity and elongation. The results are
 * shared with MorphologyChart through createDetails, and the computed flag controls when the chart
 * gets new data. corners, grid and secondSurface are refreshed on each apply call for other
 * readers.
 */
package no.torteno.promus.lsss.morphology;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import no.torteno.korona.analysis.attributes.Attribute;
import no.torteno.korona.analysis.attributes.AttributeGroup;
import no.torteno.korona.analysis.attributes.FlagAttribute;
import no.torteno.korona.analysis.attributes.FloatAttribute;
import no.torteno.korona.analysis.attributes.ListAttribute;
import no.torteno.korona.analysis.attributes.VectorAttribute;
import no.torteno.korona.analysis.filter.DistributionFilter;
import no.torteno.korona.analysis.geometry.BoundingBox;
import no.torteno.korona.data.sonar.SonarFrame;
import no.torteno.korona.data.sonar.beam.samples.BeamData;
import no.torteno.promus.datagram.config.GridSpec;
import no.torteno.promus.grid.Ping;
import no.torteno.promus.lsss.aspects.DetailsView;
import no.torteno.promus.lsss.aspects.StatefulSection;
import no.torteno.promus.lsss.aspects.VolumeCalculator;
import no.torteno.promus.lsss.school.School;
import no.torteno.tools.Pair;
import no.torteno.tools.logging.Log;
import no.torteno.tools.math.Angle;
import no.torteno.tools.math.Spherical;
import no.torteno.tools.math.geometry.CoordinateTransform;
import no.torteno.tools.math.geometry.Position;
import no.torteno.tools.parameters.Identifier;
import no.torteno.tools.plot.PlotSeries;
import no.torteno.tools.plot.PlotTooltips;
import no.torteno.tools.progress.ProgressListener;

import org.jetbrains.annotations.Nullable;
import org.jfree.chart.renderer.xy.StandardXYItemRenderer;

public class MorphologyAnalysis extends StatefulSection {
   /**
    * Set from VolumeCalculator.isClosed on every recomputation.
    */
   private final FlagAttribute closed = new FlagAttribute(new Identifier("Closed", "Closed"));
   
   private final VectorAttribute correctedCenter = new VectorAttribute(new Identifier("CorrectedBoxCenter", "Center of corrected box"), "m", "%.1f");
   private final VectorAttribute correctedExtent = new VectorAttribute(new Identifier("CorrectedBoxExtent", "Extent of corrected box"), "m", "%.1f");
   private final FloatAttribute correctedRotation = new FloatAttribute(new Identifier("CorrectedBoxRotation", "Rotation of corrected box"), "rad", "%.1f");
   private final FloatAttribute correctedVolume = new FloatAttribute(new Identifier("CorrectedVolume", "Corrected volume"), "m\u00b3", "%.1f");
   
   private final VectorAttribute uncorrectedCenter = new VectorAttribute(new Identifier("UncorrectedBoxCenter", "Center of uncorrected box"), "m", "%.1f");
   private final VectorAttribute uncorrectedExtent = new VectorAttribute(new Identifier("UncorrectedBoxExtent", "Extent of uncorrected box"), "m", "%.1f");
   private final FloatAttribute uncorrectedRotation = new FloatAttribute(new Identifier("UncorrectedBoxRotation", "Rotation of uncorrected box"), "rad", "%.1f");
   private final FloatAttribute uncorrectedVolume = new FloatAttribute(new Identifier("UnCorrectedVolume", "Uncorrected volume"), "m\u00b3", "%.1f");
   
   private final FloatAttribute correctedArea = new FloatAttribute(new Identifier("CorrectedSurfaceArea", "Corrected area of school (best resolution)"), "", "%.3f");
   private final FloatAttribute uncorrectedArea = new FloatAttribute(new Identifier("UncorrectedAurfaceArea", "Uncorrected area of school (best resolution)"), "", "%.3f");
   
   private final FloatAttribute correctedSphericity = new FloatAttribute(new Identifier("CorrectedSphericity", "Corrected sphericity"), "", "%.3f");
   private final FloatAttribute uncorrectedSphericity = new FloatAttribute(new Identifier("UncorrectedSphericity", "Uncorrected sphericity"), "", "%.3f");
   
   private final FloatAttribute correctedMaxElongation = new FloatAttribute(new Identifier("CorrectedMaxElongation", "Corrected maximum elongation"), "m", "%.3f");
   private final FloatAttribute uncorrectedMaxElongation = new FloatAttribute(new Identifier("UncorrectedMaxElongation", "Uncorrected maximum elongation"), "m", "%.3f");
   
   private final FloatAttribute correctedMinElongation = new FloatAttribute(new Identifier("CorrectedMinElongation", "Corrected minimum elongation"), "m", "%.3f");
   private final FloatAttribute uncorrectedMinElongation = new FloatAttribute(new Identifier("UncorrectedMinElongation", "Uncorrected minimum elongation"), "m", "%.3f");
   
   /**
    * One AttributeGroup per sampled step, holding an x value (step length in metres) and a y value
    * (area). This lets later runs replot without recomputing.
    */
   private final ListAttribute<AttributeGroup> surfaceGraph = new SurfaceGraph(this, new Identifier("SurfaceGraph"), "", "%.1f");
   
   /**
    * The Ping from the latest apply call, including calls that return early after setting it.
    */
   private Ping grid;
   /**
    * Fixed order in which getItems lists the attributes; filled once by the constructor.
    */
   private final List<Attribute> items = new ArrayList<>();
   /**
    * Surface computed at twice the finest sample step; handed to the chart for 3D drawing. It is
    * left unchanged when the loop does not reach that step.
    */
   private SurfaceModel secondSurface;
   /**
    * Rebuilt on each apply call; handed to the chart by createDetails.
    */
   private PlotSeries plotData;
   private static final Color correctedColor = new Color(1710796);
   private static final Color uncorrectedColor = new Color(1756186);
   @Nullable
   private MorphologyChart chart;
   private List<Position> corners = Collections.emptyList();
   /**
    * Set at the end of a completed apply and cleared by createDetails once the chart has taken the
    * data. An apply that returns early leaves it unchanged.
    */
   private boolean computed = false;

   /**
    * Package-private; MorphologyPlugin creates instances with itself as parent.
    */
   MorphologyAnalysis(MorphologyPlugin parent) {
      super(parent);
      this.initItems();
   }

   private void initItems() {
      this.items.add(this.closed);
      this.items.add(this.correctedRotation);
      this.items.add(this.correctedVolume);
      this.items.add(this.correctedCenter);
      this.items.add(this.correctedExtent);
      this.items.add(this.correctedArea);
      this.items.add(this.correctedSphericity);
      this.items.add(this.correctedMaxElongation);
      this.items.add(this.correctedMinElongation);
      this.items.add(this.uncorrectedRotation);
      this.items.add(this.uncorrectedVolume);
      this.items.add(this.uncorrectedCenter);
      this.items.add(this.uncorrectedExtent);
      this.items.add(this.uncorrectedArea);
      this.items.add(this.uncorrectedSphericity);
      this.items.add(this.uncorrectedMaxElongation);
      this.items.add(this.uncorrectedMinElongation);
      this.items.add(this.surfaceGraph);
   }

   @Override
   public void apply(School school, Ping grid, SonarFrame data, ProgressListener progress, boolean contentsChanged) {
      // The cached state's isUpToDate flag, or the caller's contentsChanged flag, decides whether
      // boxes, volumes and stored areas are recomputed. Otherwise only corners, plot data and the
      // second surface are rebuilt.
      boolean changed = !((MorphologyState)school.getProcessorContext().get(MorphologyState.class)).isUpToDate() || contentsChanged;
      this.grid = grid;

      if (changed) {
         GridSpec gridSpec = data.getDatagrams().find(GridSpec.class);
         if (gridSpec == null) {
            // Without grid geometry nothing is updated, computed stays as it was, and the previous
            // values remain visible.
            Log.LOGGER.warning("No CON1-datagram");
            return;
         }

         VolumeCalculator vc = new VolumeCalculator(gridSpec);
         this.closed.setValue(VolumeCalculator.isClosed(grid, gridSpec));

         // Corrected box: fitted to one point per accepted sample, at the sample's range along the
         // beam direction.
         List<Position> pts = collectSurfacePoints(grid, data, this.getFilteredChildren(), progress);
         // Each cancellation check returns before computed is set, so attributes may be
         // half-updated, such as a corrected box without its uncorrected counterpart.
         if (progress.isCancelled()) {
            return;
         }

         BoundingBox bb = BoundingBox.fit(pts);
         if (progress.isCancelled()) {
            return;
         }

         this.correctedCenter.setValue(bb.getCenter());
         this.correctedExtent.setValue(bb.getExtent());
         this.correctedRotation.setValue(bb.getRotation());
         // Uncorrected box: fitted to the eight corners of every sample volume, so it encloses the
         // full beam footprints.
         pts = this.collectBoxPoints(grid, data, this.getFilteredChildren(), progress);
         if (progress.isCancelled()) {
            return;
         }

         BoundingBox bb2 = BoundingBox.fit(pts);
         if (progress.isCancelled()) {
            return;
         }

         this.uncorrectedCenter.setValue(bb2.getCenter());
         this.uncorrectedExtent.setValue(bb2.getExtent());
         this.uncorrectedRotation.setValue(bb2.getRotation());
         double uncorrectedVolume = vc.computeVolume(grid, data);
         this.uncorrectedVolume.setValue(uncorrectedVolume);
         // Example: a measured volume of 1000 m³ with a point box of 600 m³ and a footprint box of
         // 800 m³ gives 1000 × 600 / 800 = 750 m³.
         this.correctedVolume.setValue(uncorrectedVolume * bb.getVolume() / bb2.getVolume());
      }

      // Runs even when nothing changed, using the stored uncorrected box values, so corners are
      // available after every call that gets this far.
      this.computeCorners(this.uncorrectedCenter.getValue(), this.uncorrectedExtent.getValue(), (double)this.uncorrectedRotation.getValue());
      this.plotData = new PlotSeries().withRenderer(() -> new StandardXYItemRenderer(3, PlotTooltips.createGenerator()));
      // Also treated as changed when no stored surface values exist, so the plot is filled from
      // fresh computations.
      boolean reallyChanged = changed || this.surfaceGraph.getElements().isEmpty();
      if (!reallyChanged) {
         // Reuse the surface areas stored from an earlier run
         Iterator<?> iterator = this.surfaceGraph.getElements().iterator();

         while(iterator.hasNext()) {
            AttributeGroup ser = (AttributeGroup)iterator.next();
            this.plotData.addPoint(((FloatAttribute)ser.getElements().get(0)).getValue(), ((FloatAttribute)ser.getElements().get(1)).getValue());
         }
      }

      BeamData referenceBeam = data.getReferenceBeam();
      // With no reference beam, the resolution is 0, so every plotted x value is 0.
      float resolution = referenceBeam == null ? 0.0F : referenceBeam.getRangeResolution();
      int smallestFactor = school.getGrowParams().sampleStep.getValue();
      // Example with sampleStep 2: when changed, i runs 2, 4, 8. When only the stored values are
      // missing, it runs 4, 8. Otherwise only i = 4 runs, to rebuild secondSurface, and the plot
      // comes from stored values.
      int limit = changed ? smallestFactor : smallestFactor * 2;
      if (changed) {
         // Stored values are cleared only on a real change, so new entries replace the old ones
         // instead of adding to them.
         this.surfaceGraph.getElements().clear();
      }

      // Surface area at doubling resolution steps
      for(int i = limit; i < (reallyChanged ? smallestFactor * 8 : smallestFactor * 4); i *= 2) {
         SurfaceModel surface = VolumeCalculator.computeSurface(grid, data, i, progress);
         if (progress.isCancelled()) {
            return;
         }

         double surfaceArea = surface.computeSurfaceArea();
         // Converts the sample step into metres along the beam. For example, step 4 with 0.2 m
         // resolution gives 0.8 m.
         float sigmaA = (float)i * resolution;
         if (reallyChanged) {
            this.plotData.addPoint(sigmaA, surfaceArea);
         }

         if (changed) {
            AttributeGroup series = new AttributeGroup(new Identifier("SurfaceVals"), "", "");
            FloatAttribute xVal = new FloatAttribute(new Identifier("XVal"));
            xVal.setValue(sigmaA);
            series.add(xVal);
            FloatAttribute yVal = new FloatAttribute(new Identifier("YVal"));
            yVal.setValue(surfaceArea);
            series.add(yVal);
            this.surfaceGraph.add(series);
         }

         // Reached only when changed, since otherwise the loop starts at twice the finest step.
         // Areas are refreshed only on real changes.
         if (i == smallestFactor) {
            this.uncorrectedArea.setValue(surfaceArea);
            // The area is scaled by the ratio of the two box volumes, taken from their extents,
            // the same way volume is corrected.
            this.correctedArea.setValue(surfaceArea * BoundingBox.volumeOf((Position)this.correctedExtent.getValue()) / BoundingBox.volumeOf((Position)this.uncorrectedExtent.getValue()));
         }

         if (i == smallestFactor * 2) {
            this.secondSurface = surface;
         }
      }

      if (changed) {
         // A zero area sets sphericity to 0 without calling ProjectionUtil.
         this.correctedSphericity.setValue(this.correctedArea.getValue() != 0.0F ? ProjectionUtil.equivalentRadius(this.correctedVolume.getValue(), this.correctedArea.getValue()) : 0.0F);
         this.uncorrectedSphericity.setValue(this.uncorrectedArea.getValue() != 0.0F ? ProjectionUtil.equivalentRadius(this.uncorrectedVolume.getValue(), this.uncorrectedArea.getValue()) : 0.0F);
         // The first Float of the pair becomes the maximum elongation and the second the minimum.
         Pair res = ProjectionUtil.normalizedRatios((Position)this.correctedExtent.getValue());
         this.correctedMaxElongation.setValue(((Float)res.getFirst()).floatValue());
         this.correctedMinElongation.setValue(((Float)res.getSecond()).floatValue());
         res = ProjectionUtil.normalizedRatios((Position)this.uncorrectedExtent.getValue());
         this.uncorrectedMaxElongation.setValue(((Float)res.getFirst()).floatValue());
         this.uncorrectedMinElongation.setValue(((Float)res.getSecond()).floatValue());
      }

      this.computed = true;
   }

   /**
    * Builds the eight box corners. The x and y axes are rotated by rotation about the vertical
    * axis, z stays vertical, and each axis is scaled by half the extent. The list holds every sign
    * combination of ±dx ±dy ±dz. For example, rotation 0, centre at the origin and extent (2, 4,
    * 6) give corners at (±1, ±2, ±3).
    */
   private void computeCorners(Position center, Position extent, double rotation) {
      float cosR = (float)Math.cos(rotation);
      float sinR = (float)Math.sin(rotation);
      Position ex = new Position(cosR, sinR, 0.0F);
      Position ey = new Position(-sinR, cosR, 0.0F);
      Position ez = new Position(0.0F, 0.0F, 1.0F);
      Position dx = ex.scale(extent.x * 0.5F);
      Position dy = ey.scale(extent.y * 0.5F);
      Position dz = ez.scale(extent.z * 0.5F);
      this.corners = Arrays.asList(
              center.subtract(dx).subtract(dy.subtract(dz)),
              center.subtract(dx).subtract(dy.add(dz)),
              center.subtract(dx).add(dy.subtract(dz)),
              center.subtract(dx).add(dy.add(dz)),
              center.add(dx).subtract(dy.subtract(dz)),
              center.add(dx).subtract(dy.add(dz)),
              center.add(dx).add(dy.subtract(dz)),
              center.add(dx).add(dy.add(dz)));
   }

   /**
    * Returns one point per accepted sample in each grid cell that the ping contains. Each point is
    * the beam direction scaled by the sample's range, then projected. A missing GridSpec gives an
    * empty list. On cancellation it returns the points gathered so far, and the caller then checks
    * the same progress listener.
    */
   private static List<Position> collectSurfacePoints(Ping grid, SonarFrame data, CoordinateTransform projection, ProgressListener progress) {
      List<Position> pts = new ArrayList<>();
      GridSpec gridSpec = data.getDatagrams().find(GridSpec.class);
      if (gridSpec == null) {
         Log.LOGGER.warning("No CON1-datagram");
         return pts;
      }

      for(int y = 0; y < gridSpec.getRowCount(); ++y) {
         for(int x = 0; x < gridSpec.getColumnCount(); ++x) {
            if (grid.contains(y, x)) {
               DistributionFilter fr = grid.getFilter(y, x);
               int cell = gridSpec.getBeamIndex(y, x);
               BeamData beam = data.getBeam(cell);
               if (beam != null) {
                  Position origin = gridSpec.getBeamDirection(cell);
                  // Pairs of start (inclusive) and end (exclusive) sample indices
                  int[] indexRanges = fr.getSampleSet().toRangeArray();
                  // Sample indices are absolute. Subtracting the beam's first sample index turns
                  // them into offsets for getRange.
                  int rangeOffset = beam.getFirstSampleIndex();
                  int i = 0;

                  while(i < indexRanges.length) {
                     int firstIX = indexRanges[i++];
                     int lastIX = indexRanges[i++];
                     if (progress.isCancelled()) {
                        return pts;
                     }

                     for(int ix = firstIX; ix < lastIX; ++ix) {
                        pts.add(projection.transform(origin.scale(beam.getRange(ix - rangeOffset))));
                     }
                  }
               }
            }
         }
      }

      return pts;
   }

   /**
    * Uses the same traversal as collectSurfacePoints, but adds the eight corners of each sample
    * volume, so the list is eight times longer for the same samples.
    */
   private List<Position> collectBoxPoints(Ping grid, SonarFrame data, CoordinateTransform projection, ProgressListener progress) {
      List<Position> pts = new ArrayList<>();
      GridSpec gridSpec = data.getDatagrams().find(GridSpec.class);
      if (gridSpec == null) {
         Log.LOGGER.warning("No CON1-datagram");
         return pts;
      }

      float sizeX = (float)gridSpec.getSpanX();
      float sizeY = (float)gridSpec.getSpanY();
      // Half of one cell's angular width, the span divided by the cell count. For example, a span
      // of 64 over 32 cells gives 1.
      float halfSizeX = 0.5F * sizeX / (float)gridSpec.getRowCount();
      float halfSizeY = 0.5F * sizeY / (float)gridSpec.getColumnCount();
      Angle hvx = new Angle(halfSizeX);
      Angle hvy = new Angle(halfSizeY);

      for(int y = 0; y < gridSpec.getRowCount(); ++y) {
         for(int x = 0; x < gridSpec.getColumnCount(); ++x) {
            if (grid.contains(y, x)) {
               DistributionFilter fr = grid.getFilter(y, x);
               int cell = gridSpec.getBeamIndex(y, x);
               BeamData beam = data.getBeam(cell);
               if (beam != null) {
                  // Half a range bin on each side of the sample range gives the near and far faces
                  // of the sample volume.
                  float halfRange = 0.5F * beam.getRangeResolution();
                  int[] indexRanges = fr.getSampleSet().toRangeArray();
                  int rangeOffset = beam.getFirstSampleIndex();
                  int i = 0;

                  while(i < indexRanges.length) {
                     int firstIX = indexRanges[i++];
                     int lastIX = indexRanges[i++];
                     if (progress.isCancelled()) {
                        return pts;
                     }

                     for(int ix = firstIX; ix < lastIX; ++ix) {
                        float r = beam.getRange(ix - rangeOffset);
                        this.addVoxelCorners(pts, projection, r, halfRange, hvx, hvy, gridSpec, cell);
                     }
                  }
               }
            }
         }
      }

      return pts;
   }

   // Adds the eight corners of the sample volume around range r in the given beam
   private void addVoxelCorners(List<Position> pts, CoordinateTransform projection, float r, float halfRange, Angle hvx, Angle hvy, GridSpec gridSpec, int cell) {
      // Near and far ranges around r. With r = 10 and halfRange 0.1, the faces are at 9.9 and
      // 10.1.
      double rl = r - halfRange;
      double rh = r + halfRange;
      // The cell's centre angles are widened by the half cell widths on both axes to form the four
      // edges of the footprint.
      Angle vx = gridSpec.getAngleX(cell);
      Angle vxl = vx.minus(hvx);
      Angle vxh = vx.plus(hvx);
      Angle vy = gridSpec.getAngleY(cell);
      Angle vyl = vy.minus(hvy);
      Angle vyh = vy.plus(hvy);
      pts.add(projection.transform(Spherical.toCartesian(rl, vxl, vyl)));
      pts.add(projection.transform(Spherical.toCartesian(rl, vxl, vyh)));
      pts.add(projection.transform(Spherical.toCartesian(rl, vxh, vyl)));
      pts.add(projection.transform(Spherical.toCartesian(rl, vxh, vyh)));
      pts.add(projection.transform(Spherical.toCartesian(rh, vxl, vyl)));
      pts.add(projection.transform(Spherical.toCartesian(rh, vxl, vyh)));
      pts.add(projection.transform(Spherical.toCartesian(rh, vxh, vyl)));
      pts.add(projection.transform(Spherical.toCartesian(rh, vxh, vyh)));
   }

   /**
    * Empty until the first apply reaches computeCorners, and again after onReset.
    */
   public List<Position> getCorners() {
      return this.corners;
   }

   @Override
   public void onReset() {
      this.corners = Collections.emptyList();
   }

   public Ping getGrid() {
      return this.grid;
   }

   public SurfaceModel getSecondSurface() {
      return this.secondSurface;
   }

   public float getUncorrectedVolume() {
      return this.uncorrectedVolume.getValue();
   }

   @Override
   public List<? extends Attribute> getItems() {
      return this.items;
   }

   @Override
   public DetailsView createDetails() {
      if (this.chart == null) {
         this.chart = new MorphologyChart(this);
         this.computed = true;
      }

      if (this.computed) {
         // Hands over both boxes with their fixed colours, the second surface and the plot series
         // built by the latest apply.
         this.chart.updateWithSurface(
           (double)this.correctedRotation.getValue(),
           this.correctedCenter.getValue(),
           this.correctedExtent.getValue(),
           correctedColor,
           (double)this.uncorrectedRotation.getValue(),
           this.uncorrectedCenter.getValue(),
           this.uncorrectedExtent.getValue(),
           uncorrectedColor,
           this.secondSurface,
           this.plotData);
      }

      this.computed = false;
      return this.chart;
   }

   public FlagAttribute getClosed() {
      return this.closed;
   }

   public  Position getCorrectedCenter() {
      return this.correctedCenter.getValue();
   }

   public  Position getCorrectedExtent() {
      return this.correctedExtent.getValue();
   }

   public float getCorrectedRotation() {
      return this.correctedRotation.getValue();
   }

   public float getCorrectedVolume() {
      return this.correctedVolume.getValue();
   }


   public  Position getUncorrectedCenter() {
      return this.uncorrectedCenter.getValue();
   }

   public  Position getUncorrectedExtent() {
      return this.uncorrectedExtent.getValue();
   }

   public float getUncorrectedRotation() {
      return this.uncorrectedRotation.getValue();
   }

   public float getCorrectedArea() {
      return this.correctedArea.getValue();
   }

   public  float getUncorrectedArea() {
      return this.uncorrectedArea.getValue();
   }

   public float getCorrectedSphericity() {
      return this.correctedSphericity.getValue();
   }

   public float getUncorrectedSphericity() {
      return this.uncorrectedSphericity.getValue();
   }

   public float getCorrectedMaxElongation() {
      return this.correctedMaxElongation.getValue();
   }

   public float getUncorrectedMaxElongation() {
      return this.uncorrectedMaxElongation.getValue();
   }

   public float getCorrectedMinElongation() {
      return this.correctedMinElongation.getValue();
   }

   public float getUncorrectedMinElongation() {
      return this.uncorrectedMinElongation.getValue();
   }
}
