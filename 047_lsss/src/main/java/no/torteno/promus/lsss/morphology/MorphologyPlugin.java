/*
 * Holds the morphology settings: three display toggles, each wired to the group's parameter
 * listener so any change reaches it. isComplete returns those three parameters.
 * getFilteredChildren builds a new MorphologyAnalysis on every call, and getItems delegates to it.
 * Callers therefore get a fresh analysis with no computed values each time.
 */
package no.torteno.promus.lsss.morphology;

import java.util.Arrays;
import java.util.Collection;

import no.torteno.promus.lsss.aspects.Section;
import no.torteno.promus.lsss.aspects.StatefulGroup;
import no.torteno.promus.lsss.aspects.StatefulSection;
import no.torteno.tools.events.ParameterListener;
import no.torteno.tools.parameters.BooleanParameter;
import no.torteno.tools.parameters.Identifier;
import no.torteno.tools.parameters.Parameter;

public class MorphologyPlugin extends StatefulGroup {
   /**
    * Read by MorphologyChart.getLegend; defaults to on.
    */
   public final BooleanParameter showCorrectedBox = new BooleanParameter(new Identifier("ShowCorrectedBox", "Show corrected bounding box for current ping"), true, "");
   public final BooleanParameter showUncorrectedBox = new BooleanParameter(new Identifier("ShowUncorrectedBox", "Show uncorrected bounding box for current ping"), true, "");
   /**
    * Read by MorphologyChart.getTooltip; defaults to off, unlike the two box toggles.
    */
   public final BooleanParameter showSchoolSurface = new BooleanParameter(new Identifier("ShowSchoolSurface", "Show school surface for current ping"), false, "");

   public MorphologyPlugin() {
      super(new Identifier("Morphology"));
      ParameterListener tp = this.getParameterListener();
      this.showCorrectedBox.getListeners().add(tp);
      this.showUncorrectedBox.getListeners().add(tp);
      this.showSchoolSurface.getListeners().add(tp);
   }

   @Override
   protected Collection<? extends Parameter> isComplete() {
      return Arrays.asList(this.showCorrectedBox, this.showUncorrectedBox, this.showSchoolSurface);
   }

   /**
    * Each call constructs a separate MorphologyAnalysis with this plugin as parent; nothing is
    * cached.
    */
   public StatefulSection getFilteredChildren() {
      return new MorphologyAnalysis(this);
   }

   @Override
   public Section getItems() {
      return this.getFilteredChildren();
   }
}
