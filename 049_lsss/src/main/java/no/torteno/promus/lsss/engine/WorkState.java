package no.torteno.promus.lsss.engine;

import java.util.List;

import no.torteno.tools.param.LongParameter;
import no.torteno.tools.param.ParameterSet;
import no.torteno.tools.param.ParameterSource;
import no.torteno.tools.param.ParameterName;
import no.torteno.tools.param.Unit;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;

/**
 * Work data stored with the work files. It currently holds only the school id counter.
 */
public final class WorkState {

  /**
   * The counter for school id numbers ({@link School#getSchoolIdNumber()}).
   */
  private final LongParameter schoolIdCounter
          = new LongParameter(new ParameterName("PromusSchoolIdCounter"), 0L, Unit.COUNT, "School id counter");

  WorkState() {
    // Cannot instantiate this class externally.
  }

  /**
   * Never lowers the counter. With a counter of 7, a call with 5 leaves it at 7 and a call with 9
   * raises it to 9; a call with -1 changes nothing.
   */
  void ensureCounterAtLeast(long val) {
    synchronized (schoolIdCounter) {
      schoolIdCounter.setValue(Math.max(val, schoolIdCounter.getValue()));
    }
  }

  /**
   * Get a school ID number for a new school. The counter is incremented and its new value returned.
   *
   * @return The next available school ID number.
   */
  public long nextSchoolId() {
    // Incrementing and reading under one lock keeps two threads from getting the same id. A fresh
    // counter yields 1 first.
    synchronized (schoolIdCounter) {
      schoolIdCounter.setLong(schoolIdCounter.getLong() + 1);
      return schoolIdCounter.getValue();
    }
  }

  Element toElement() {
    Element element = DocumentHelper.createElement("promusWorkData");
    element.add(createParameters().toElement());
    return element;
  }

  void loadParameters(Element e) {
    Element paraElement = e.element("parameters");
    if (paraElement != null) {
      createParameters().fromElement(paraElement);
    }
  }

  /**
   * A new group wraps the same parameter object each time, so loading through it updates
   * schoolIdCounter.
   */
  private ParameterSet createParameters() {
    return new ParameterSet((ParameterSource) () -> List.of(schoolIdCounter));
  }
}
