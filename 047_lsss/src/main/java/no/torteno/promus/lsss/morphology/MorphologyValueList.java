/*
 * Value list of IntValue entries that keeps a reference to its SchoolGrid. createEntry builds each
 * entry through createValue, which keeps the tag but drops the given legend and format, so every
 * entry gets an empty legend.
 */
package no.torteno.promus.lsss.morphology;

import no.torteno.korona.model.values.IntValue;
import no.torteno.korona.model.values.Value;
import no.torteno.korona.model.values.ValueList;
import no.torteno.tools.settings.Tag;

class MorphologyValueList
        extends ValueList<IntValue> {

  final SchoolGrid owner;

  MorphologyValueList(SchoolGrid node,
          Tag aName,
          String aLegend,
          String aFormat) {
    super(aName, aLegend, aFormat);
    this.owner = node;
  }

  protected IntValue createValue(Tag aTag,
          String aLegend,
          String aFormat) {
    return new IntValue(aTag, "");
  }

  protected Value createEntry(Tag aTag,
          String aLegend,
          String aFormat) {
    return createValue(aTag, aLegend, aFormat);
  }
}
