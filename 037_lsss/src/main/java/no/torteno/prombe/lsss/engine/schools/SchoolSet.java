/*
 * Tracks a subset of the registry's schools with its own version notifier. A listener on the
 * registry prunes schools that the registry no longer holds, and the set fires only when that
 * pruning actually removed something. Every add, replace or remove fires exactly once.
 */
package no.torteno.prombe.lsss.engine.schools;

import java.util.Collection;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import no.torteno.tools.CollectionTools;
import no.torteno.tools.events.Listener;
import no.torteno.tools.events.Notifier;

public class SchoolSet {

  private final Set<School> schools = ConcurrentHashMap.newKeySet();
  private final Notifier version = new Notifier();

  public SchoolSet(SchoolRegistry schools) {
    schools.getVersion().addListener((Listener) () -> {
      // Forget deleted schools
      if (this.schools.retainAll(schools.getSchools())) {
        version.fire();
      }
    });
  }

  public Notifier getVersion() {
    return version;
  }

  public Set<School> getSchools() {
    return schools;
  }

  public void addSchools(Collection<School> ss) {
    this.schools.addAll(ss);
    this.version.fire();
  }

  /**
   * Clears and refills before a single notification, so listeners never see the intermediate empty
   * state through the version.
   */
  public void replaceSchools(Collection<School> ss) {
    this.schools.clear();
    this.schools.addAll(ss);
    this.version.fire();
  }

  public void removeSchools(Collection<School> ss) {
    CollectionTools.removeAll(schools, ss);
    this.version.fire();
  }
}
