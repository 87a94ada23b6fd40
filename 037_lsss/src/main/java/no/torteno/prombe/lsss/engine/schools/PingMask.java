/*
 * Maps ping times to their beam masks, in a concurrent map sorted by time, so XML and first and
 * last key lookups follow ping order. Reading from XML matches each entry's ntDate to an exact
 * ping in the index. Merging copies any entry this mask lacks and merges beams into entries it
 * already has.
 */
package no.torteno.prombe.lsss.engine.schools;

import java.util.NavigableMap;
import java.util.concurrent.ConcurrentSkipListMap;

import no.torteno.korona.data.ping.Ping;
import no.torteno.korona.data.ping.PingTime;
import no.torteno.korona.data.ping.Timestamp;
import no.torteno.korona.data.store.PingIndex;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;

public class PingMask {

  private final NavigableMap<PingTime, PingBeams> masks =
      new ConcurrentSkipListMap<>();

  public PingMask() {
  }

  /**
   * Entries whose ntDate has no exact match in the index are skipped silently.
   */
  PingMask(Element element, PingIndex dates) {
    element.elements().forEach(c -> {
      PingTime ping = dates.find(Timestamp.ofNtDate(Long.parseLong(c.attributeValue("ntDate"))),
          Timestamp.EXACT);
      if (ping == null) {
        return;
      }
      PingBeams pingMaskXml = new PingBeams(c);
      masks.put(ping, pingMaskXml);
    });
  }

  Element toXml() {
    Element container = DocumentHelper.createElement("mask");
    masks.forEach((ping, mask) -> {
      container.add(mask.toXml().addAttribute("ntDate", Long.toString(ping.getNtDate())));
    });
    return container;
  }

  public NavigableMap<PingTime, PingBeams> getMasks() {
    return masks;
  }

  /**
   * Creates an empty per-beam mask sized from the ping on its first request; later calls for the
   * same time return the same instance.
   */
  public PingBeams getOrCreateBeams(Ping ping) {
    return masks.computeIfAbsent(ping.getTime(), x ->
        new PingBeams(ping));
  }

  public void resetAll() {
    masks.values().forEach(PingBeams::resetBeams);
  }

  /**
   * Drops the ping entries whose beams are all null or empty, which resetAll alone leaves behind.
   */
  public void removeEmpty() {
    masks.values().removeIf(PingBeams::isEmpty);
  }

  public boolean isEmpty() {
    return masks.isEmpty();
  }

  public void mergeFrom(PingMask other) {
    other.masks.forEach(this::mergeBeams);
  }

  /**
   * Stores a copy when the time is new, so later edits to the source do not reach this mask.
   */
  public void mergeBeams(PingTime ping, PingBeams beams) {
    PingBeams myMask = masks.get(ping);
    if (myMask == null) {
      masks.put(ping, beams.copy());
    } else {
      myMask.merge(beams);
    }
  }
}
