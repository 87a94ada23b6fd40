/*
 * Displays the morphology results. It holds the box renderables passed through setSurfaces in
 * MorphologyRendererBase, a 3D surface renderer and the surface-area plot series.
 * MorphologyAnalysis.createDetails fills it through updateWithSurface. The scene groups are
 * rebuilt on every getLegend or getTooltip call, following the MorphologyPlugin toggles.
 * createScrollPane stacks the plot above the details table.
 */
package no.torteno.promus.lsss.morphology;

import java.awt.Color;
import java.util.Collections;

import javax.swing.JComponent;
import javax.swing.JScrollPane;

import no.torteno.promus.lsss.aspects.Section;
import no.torteno.tools.graphics.scene.Renderable;
import no.torteno.tools.graphics.scene.RenderableGroup;
import no.torteno.tools.graphics.scene.SceneElement;
import no.torteno.tools.math.geometry.Position;
import no.torteno.tools.plot.LineChart;
import no.torteno.tools.plot.PlotSeries;
import no.torteno.tools.ui.PanelBuilder;

import org.jetbrains.annotations.Nullable;

public class MorphologyChart extends MorphologyRendererBase {
   /**
    * Null until updateWithSurface runs; createScrollPane then leaves out the plot.
    */
   private PlotSeries series;
   private final RenderableGroup surfaceItems = new RenderableGroup();
   /**
    * Renderable.NONE stands in when no surface is available, so getTooltip can add it without a
    * null check.
    */
   private Renderable surfaceRenderer = Renderable.NONE;
   private final RenderableGroup boxItems = new RenderableGroup();

   public MorphologyChart(Section a) {
      super(a);
   }

   public void updateWithSurface(double correctedRotation, Position correctedCenter, Position correctedExtent, Color correctedColor, double uncorrectedRotation, Position uncorrectedCenter, Position uncorrectedExtent, Color uncorrectedColor, SurfaceModel secondSurface, PlotSeries newstuff) {
      // Box data goes to the base class first. Then the surface renderer and plot series are
      // replaced.
      super.setSurfaces(correctedRotation, correctedCenter, correctedExtent, correctedColor, uncorrectedRotation, uncorrectedCenter, uncorrectedExtent, uncorrectedColor);
      this.setSurface(secondSurface);
      this.setSeries(newstuff);
   }

   void setSeries(PlotSeries newstuff) {
      this.series = newstuff;
   }

   /**
    * A null surface, such as when the loop never reached twice the finest step, switches to
    * Renderable.NONE.
    */
   void setSurface(@Nullable SurfaceModel surface) {
      if (surface != null) {
         this.surfaceRenderer = new SurfaceRenderer(surface);
      } else {
         this.surfaceRenderer = Renderable.NONE;
      }

   }

   @Override
   public SceneElement getLegend() {
      // Cleared on every call, so toggling a parameter takes effect at the next call without
      // leftover boxes.
      this.boxItems.clear();
      // Requires the section's group to be a MorphologyPlugin; any other group type throws
      // ClassCastException.
      MorphologyPlugin parent = (MorphologyPlugin)this.getSection().getGroup();
      if (parent.showCorrectedBox.getValue()) {
         this.boxItems.add(this.getCorrectedBox());
      }

      if (parent.showUncorrectedBox.getValue()) {
         this.boxItems.add(this.getUncorrectedBox());
      }

      return this.boxItems;
   }

   @Override
   public SceneElement getTooltip() {
      // The same group cast as getLegend; the surface renderer is added only while
      // showSchoolSurface is on, which defaults to off.
      MorphologyPlugin parent = (MorphologyPlugin)this.getSection().getGroup();
      this.surfaceItems.clear();
      if (parent.showSchoolSurface.getValue()) {
         this.surfaceItems.add(this.surfaceRenderer);
      }

      return this.surfaceItems;
   }

   @Override
   public JComponent createScrollPane() {
      // Vertical layout: the area-versus-resolution line chart, when a series exists, above a
      // scrolling details table.
      PanelBuilder tools = new PanelBuilder();
      tools.setVertical(true);
      if (this.series != null) {
         JComponent surfaceChart = (new LineChart("Surface area", "Resolution in beam direction [m]", "Area [m^2]", Collections.singletonList(this.series))).createComponent();
         tools.add(surfaceChart);
      }

      tools.add(new JScrollPane(this.getDetailsTable()));
      return tools.build();
   }
}
