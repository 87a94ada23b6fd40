/*
 * Keeps the set of all schools and announces every change through the version notifier. That
 * notifier is also registered with the engine state's listeners. Adding or merging a school hands
 * it to the parameter serializer's schedule, while removal does not. Also exports the schools
 * whose dates fall in a ping range to XML and parses XML back into schools.
 */
package no.torteno.prombe.lsss.engine.schools;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Stream;

import no.torteno.korona.data.ping.PingRange;
import no.torteno.korona.data.ping.Timestamp;
import no.torteno.korona.data.store.DataSet;
import no.torteno.prombe.lsss.engine.context.EngineState;
import no.torteno.prombe.lsss.engine.report.model.ParameterSerializer;
import no.torteno.tools.events.Notifier;
import no.torteno.tools.events.Observable;

import org.dom4j.Branch;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

/**
 * Model for fish school data.
 */
public class SchoolRegistry {

  /**
   * A concurrent set, so readers such as exports and SchoolSet listeners can iterate while schools
   * are added or removed.
   */
  private final Set<School> schools = ConcurrentHashMap.newKeySet();
  private final DataSet context;
  private final ParameterSerializer serializer;
  private final Notifier version = new Notifier();
  private final Observable<School> observable = new Observable<>();

  public SchoolRegistry(EngineState state) {
    context = state.getDataSet();
    state.getListeners().add(version);
    serializer = new ParameterSerializer(state, this);
  }

  public Notifier getVersion() {
    return version;
  }

  public Observable<School> getObservable() {
    return observable;
  }

  public Set<School> getSchools() {
    return schools;
  }

  public ParameterSerializer getSerializer() {
    return serializer;
  }

  public void addSchool(School s) {
    this.schools.add(s);
    this.version.fire();
    register(s);
  }

  public void addSchools(Collection<School> ss) {
    this.schools.addAll(ss);
    this.version.fire();
    ss.forEach(this::register);
  }

  public void removeSchool(School s) {
    this.schools.remove(s);
    this.version.fire();
  }

  /**
   * The argument is copied first, so passing this registry's own set does not change the
   * collection while it is being iterated.
   */
  public void removeSchools(Collection<School> ss) {
    new ArrayList<>(ss).forEach(schools::remove);
    this.version.fire();
  }

  /**
   * Merge the given schools into the first one of them.
   *
   * @param selected set of schools
   */
  public void mergeSchools(Set<School> selected) {
    // The survivor is whichever school the set yields first, so for an unordered set it is
    // arbitrary. The other schools' masks are merged into it and those schools are removed, and
    // their parameters are not kept. Its range is then recomputed and it is rescheduled. Fewer
    // than two schools do nothing.
    if (selected.size() < 2) {
      return;
    }
    List<School> merge = new ArrayList<>(selected);
    School s1 = merge.get(0);
    for (int i = 1; i < merge.size(); i++) {
      School s2 = merge.get(i);
      s1.getMask().mergeFrom(s2.getMask());
      this.schools.remove(s2);
    }
    s1.updateRange(context.getPingIndex());
    register(s1);
    this.version.fire();
  }

  public void clearSchools() {
    this.schools.clear();
    this.version.fire();
  }

  private void register(School school) {
    serializer.schedule(school);
  }

  static Comparator<School> byDate() {
    return Comparator.comparingLong(School::getNtDate);
  }

  /**
   * Filters by each school's ntDate lying exactly in the range, not by mask overlap, and writes
   * the schools in date order.
   */
  public Element toXmlInRange(PingRange range) {
    Element content = DocumentHelper.createElement("schools");
    schools.stream().filter(s -> range.contains(Timestamp.ofNtDate(s.getNtDate()), Timestamp.EXACT)).
        sorted(byDate()).map(s -> s.toXml(serializer)).forEach(((Branch) content)::add);
    return content;
  }

  /**
   * The stream is lazy and its schools are not added here; the caller must pass them to
   * addSchools.
   */
  public Stream<School> parseSchools(Element content) {
    return content.elements().stream().map(e -> School.fromXml(e, context, serializer));
  }
}
