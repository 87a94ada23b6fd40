/*
 * Represents one school, identified by its ntDate, which owns a ping mask, a selection set over
 * the ping index, and a parameter map. The ping range is derived from the mask's first and last
 * keys and is recomputed only through updateRange, which the constructor and
 * SchoolRegistry.mergeSchools call. XML round-trips through fromXml and toXml, which use child
 * elements named mask and parameters.
 */
package no.torteno.prombe.lsss.engine.schools;

import java.util.NavigableMap;

import no.torteno.korona.data.ping.PingRange;
import no.torteno.korona.data.ping.PingTime;
import no.torteno.korona.data.store.DataSet;
import no.torteno.korona.data.store.PingIndex;
import no.torteno.lsss.selection.Selection;
import no.torteno.lsss.selection.SelectionOwner;
import no.torteno.lsss.selection.SelectionSet;
import no.torteno.prombe.lsss.engine.report.model.ParameterMap;
import no.torteno.prombe.lsss.engine.report.model.ParameterSerializer;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;

public class School implements SelectionOwner {

  private final long ntDate;
  private final PingMask mask;
  private final SelectionSet pingSeries;
  /**
   * Cached from the mask; it becomes stale if the mask changes without a later call to
   * updateRange.
   */
  private PingRange range = PingRange.EMPTY;
  private ParameterMap parameters = new ParameterMap();

  public School(long ntDate, PingMask mask, DataSet config) {
    this.ntDate = ntDate;
    this.mask = mask;
    this.pingSeries = new SelectionSet(config.getPingIndex(), 1);
    updateRange(config.getPingIndex());
  }

  /**
   * The mask is parsed before construction so that the constructor's updateRange already sees its
   * pings; selections and parameters are filled afterwards.
   */
  static School fromXml(Element element, DataSet config, ParameterSerializer serializer) {
    long ntDate = Long.parseLong(element.attributeValue("ntDate"));
    PingMask mask = new PingMask(element.element("mask"), config.getPingIndex());
    School result = new School(ntDate, mask, config);
    result.pingSeries.readXml(element);
    result.parameters = serializer.fromXml(element.element("parameters"));
    return result;
  }

  Element toXml(ParameterSerializer serializer) {
    Element element = DocumentHelper.createElement("school").
        addAttribute("ntDate", Long.toString(ntDate));
    pingSeries.writeXml(element, false);
    element.add(serializer.toXml(parameters));
    element.add(mask.toXml());
    return element;
  }

  public long getNtDate() {
    return ntDate;
  }

  public PingMask getMask() {
    return mask;
  }

  public PingRange getRange() {
    return range;
  }

  /**
   * The end is the ping index's next ping after the last masked one, so the range runs from the
   * first masked ping up to its successor; an empty mask gives PingRange.EMPTY.
   */
  void updateRange(PingIndex pings) {
    NavigableMap<PingTime, PingBeams> set = mask.getMasks();
    if (set.isEmpty()) {
      range = PingRange.EMPTY;
      return;
    }
    PingTime end = pings.next(set.lastKey());
    range = PingRange.of(set.firstKey(), end);
  }

  public SelectionSet getPings() {
    return pingSeries;
  }

  public Selection getFirstPing() {
    return pingSeries.getSelection(1);
  }

  public ParameterMap getParameters() {
    return parameters;
  }

  public void setParameters(ParameterMap parameters) {
    this.parameters = parameters;
  }
}
