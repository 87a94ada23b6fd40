/*
 * List attribute used by MorphologyAnalysis to store the surface-area samples as AttributeGroups.
 * It keeps a reference to its owning analysis. Items it creates itself are empty AttributeGroups
 * built from the given identifier, description and unit.
 */
package no.torteno.promus.lsss.morphology;

import no.torteno.korona.analysis.attributes.Attribute;
import no.torteno.korona.analysis.attributes.AttributeGroup;
import no.torteno.korona.analysis.attributes.ListAttribute;
import no.torteno.tools.parameters.Identifier;

class SurfaceGraph extends ListAttribute<AttributeGroup> {
   final MorphologyAnalysis owner;

   SurfaceGraph(MorphologyAnalysis owner, Identifier idPattern, String description, String unit) {
      super(idPattern, description, unit);
      this.owner = owner;
   }

   protected AttributeGroup createGraph(Identifier nid, String ndesc, String nunit) {
      return new AttributeGroup(nid, ndesc, nunit);
   }

   /**
    * Returns false regardless of what the list holds.
    */
   public boolean isEmpty() {
      return false;
   }

   protected Attribute createItem(Identifier nid, String ndesc, String nunit) {
      return this.createGraph(nid, ndesc, nunit);
   }
}
