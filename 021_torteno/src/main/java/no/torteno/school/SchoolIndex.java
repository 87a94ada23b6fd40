/*
 * Holds per-key selection state for schools: a set of active schools, a set of pending ping
 * candidates and a map from school to assigned file items, all on concurrent collections. Each
 * mutator changes the collections first and then fires the shared notifier once, so listeners see
 * the finished change. The getters hand out the live collections, not copies.
 */
package no.torteno.school;

import java.util.Collection;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import no.torteno.survey.data.ping.FileItem;
import no.torteno.survey.data.ping.PingCandidate;
import no.torteno.tools.CollectionUtil;
import no.torteno.tools.event.ChangeNotifier;

public final class SchoolIndex {

  private final Set<School> active = ConcurrentHashMap.newKeySet();
  private final Set<PingCandidate> pending = ConcurrentHashMap.newKeySet();
  /**
   * Each value set is made concurrent by getOrCreate, so items can be added from several threads
   * while the map is shared.
   */
  private final Map<School, Set<FileItem>> assignments = new ConcurrentHashMap();
  private final ChangeNotifier notifier = new ChangeNotifier();

  public ChangeNotifier getNotifier() {
    return notifier;
  }

  public void reset() {
    active.clear();
    pending.clear();
    assignments.clear();
    notifier.fireChanged();
  }

  /**
   * Active schools.
   *
   * @return active schools
   */
  public Set<School> getActive() {
    return active;
  }

  public void replaceActive(Collection<School> activeSchools) {
    active.clear();
    active.addAll(activeSchools);
    notifier.fireChanged();
  }

  public void addActive(Collection<School> result) {
    active.addAll(result);
    notifier.fireChanged();
  }

  public void mergeActive(Collection<School> result) {
    CollectionUtil.removeAll(active, result);
    notifier.fireChanged();
  }

  /**
   * The school's assignment entry is dropped together with its active flag, so no item list is
   * kept for a school that has left the index.
   */
  void removeActive(School school) {
    active.remove(school);
    assignments.remove(school);
    notifier.fireChanged();
  }

  public Set<PingCandidate> getPending() {
    return pending;
  }

  public void replacePending(Collection<PingCandidate> result) {
    pending.clear();
    pending.addAll(result);
    notifier.fireChanged();
  }

  public void mergePending(Collection<PingCandidate> result) {
    CollectionUtil.removeAll(pending, result);
    notifier.fireChanged();
  }

  /**
   * Assigned items to schools.
   *
   * @return assigned items per school
   */
  public Map<School, Set<FileItem>> getAssignments() {
    return assignments;
  }

  public Set<FileItem> getAssignedItems(School school) {
    Set<FileItem> items = assignments.get(school);
    // A school with no entry gets an immutable empty set, so callers cannot add through this
    // result and must use addAssignments instead.
    return items == null ? Set.of() : items;
  }

  public void replaceAssignments(Map<School, Set<FileItem>> result) {
    assignments.clear();
    // The notifier fires once, from addAssignments, after the map is cleared and refilled.
    addAssignments(result);
  }

  public void addAssignments(Map<School, Set<FileItem>> result) {
    result.forEach(
        (school, itemSet) -> {
          Set<FileItem> items = getOrCreate(assignments, school);
          items.addAll(itemSet);
        });
    notifier.fireChanged();
  }

  public void removeAssignments(Map<School, Set<FileItem>> result) {
    result.forEach((school, itemSet) -> {
      // A school with no entry gets an empty set created here. Because that set stays empty, it is
      // removed again below, so the map never gains empty entries.
      Set<FileItem> items = getOrCreate(assignments, school);
      CollectionUtil.removeAll(items, itemSet);
      if (items.isEmpty()) {
        assignments.remove(school);
      }
    });
    notifier.fireChanged();
  }

  private static <K, V> Set<V> getOrCreate(Map<K, Set<V>> map, K key) {
    return map.computeIfAbsent(key, (k) -> ConcurrentHashMap.newKeySet());
  }

}
