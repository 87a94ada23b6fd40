/*
 * Checks the stored PROMUS scatter data survey by survey, using Java assert statements. These only
 * fire when assertions are enabled; without them the queries still run. For each survey it checks
 * school objects against the complete regrow time ranges, and each bottom scatter object's start
 * and duration against its scatters. For the survey passed to check, it also compares the database
 * sets with the engine's scatter groups, exported objects and scatter store. Each check call uses
 * a new single-use instance.
 */
package no.torteno.promus.lsss.stress;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.NavigableSet;
import java.util.Set;

import no.torteno.lsss.database.SurveyQuery;
import no.torteno.lsss.database.tables.hibernate.BaseObservationTimeContainer;
import no.torteno.lsss.database.tables.hibernate.Survey;
import no.torteno.lsss.database.util.ObservationTime;
import no.torteno.promus.lsss.engine.database.PingRangeController;
import no.torteno.promus.lsss.engine.database.ScatterGroup;
import no.torteno.promus.lsss.engine.database.ScatterStore;
import no.torteno.promus.lsss.engine.database.ScatterTimes;
import no.torteno.promus.lsss.database.PromusDataType;
import no.torteno.promus.lsss.engine.database.tables.hibernate.Scatter3D;
import no.torteno.promus.lsss.engine.database.tables.hibernate.ScatterObject3D;
import no.torteno.tools.db.Database;
import no.torteno.tools.db.query.TypeQuery;
import no.torteno.tools.range.RangeSet;
import no.torteno.tools.checks.sets.SetComparison;

import org.jetbrains.annotations.Nullable;

final class ScatterConsistencyChecker {

  private final Database database;
  private final PingRangeController engineData;
  /**
   * When this is null no survey equals it, so only the database-internal checks run.
   */
  private final @Nullable Survey survey;

  private ScatterConsistencyChecker(
      final Database database, PingRangeController engineData,
      @Nullable Survey survey) {
    this.database = database;
    this.engineData = engineData;
    this.survey = survey;
  }

  static void check(
      final Database database, PingRangeController engineData,
      @Nullable Survey survey) {
    new ScatterConsistencyChecker(database, engineData, survey).checkAll();
  }

  private void checkAll() {
    // Refreshes the database before surveys are listed, so every survey in the database is
    // checked, not only the selected one.
    database.refresh();

    List<Survey> surveys = database.list(new TypeQuery<>(Survey.class));
    surveys.forEach(this::checkSurvey);
  }

  private void checkSurvey(Survey sv) {
    List<Scatter3D> scatters = database.list(SurveyQuery.forSurvey(Scatter3D.class, sv));

    // Times covered by complete scatter sets, taken from this survey's scatters; school objects
    // must fall inside them.
    RangeSet completeRegrows =
        ScatterTimes.getCompleteRanges(scatters);

    // The objects are listed through a session and checked inside it, together with the
    // comparisons against the engine's groups and exported objects.
    database.runInSession(session -> {
      Set<ScatterObject3D> schools = new HashSet<>();
      Set<ScatterObject3D> bottomScatters = new HashSet<>();

      for (ScatterObject3D o : SurveyQuery.forSurvey(ScatterObject3D.class, sv).list(session)) {
        // An object whose observation type has the school code is a school; any other type is
        // treated as a bottom scatter object.
        if (o.getObservationType() == PromusDataType.PROMUS_SCATTER_OBJECT_SCHOOL.getCode()) {
          schools.add(o);

          long ms = ObservationTime.toMillis((BaseObservationTimeContainer) o);
          assert completeRegrows.contains(ms) : o;
        } else {
          bottomScatters.add(o);

          // The object must have at least one scatter, or Collections.min throws
          // NoSuchElementException instead of failing an assertion.
          Scatter3D firstScatter = Collections.min(o.getScatter3Ds(),
              ScatterTimes.byTime);
          Scatter3D lastScatter = Collections.max(o.getScatter3Ds(),
              ScatterTimes.byTime);

          // The object starts at its earliest scatter
          assert o.getObservationDate() == firstScatter.getCompId().getObservationDate()
              && o.getObservationTime() ==
              firstScatter.getCompId().getObservationTime() : o + ", " + firstScatter;

          long firstMillis = ObservationTime.toMillis(firstScatter);
          long lastMillis = ObservationTime.toMillis(lastScatter);

          // For example, firstMillis = 1000, lastMillis = 3000 and a last scatter duration of 50
          // give (3000 - 1000) / 10 + 50 = 250.
          long expectedDuration = (lastMillis - firstMillis) / 10 + lastScatter
              .getDuration();
          // The object's duration must match the value derived above exactly.
          assert o.getDuration() == expectedDuration :
              o + ", expected duration: "
                  + expectedDuration;
        }
      }

      // For the selected survey only: bottom objects must match the objects of the work files'
      // scatter groups, and schools must match the exporter's scatter objects.
      if (sv.equals(survey)) {
        assertSameElements(bottomScatters, collectObjects(engineData
            .getWorkFiles().getScatterGroups()));
        assertSameElements(schools, new HashSet<>(engineData
            .getExporter().getScatterObjects()));
      }
    });

    // Runs outside the session: all scatters of the selected survey must match the union of the
    // scatter store's sets.
    if (sv.equals(survey)) {
      assertSameElements(new HashSet<>(scatters), collectScatters(
          engineData.getWorkFiles().getScatterStore()));
    }
  }

  /**
   * Collects each group's object; groups sharing an object count once, since the result is a set.
   */
  private static Set<ScatterObject3D> collectObjects(
      Map<Integer, ScatterGroup>
          groups) {

    Set<ScatterObject3D> objects = new HashSet<>();
    for (ScatterGroup group : groups.values()) {
      objects.add(group.getObject());
    }

    return objects;
  }

  /**
   * Flattens every NavigableSet in the store into one set, so duplicates across sets collapse.
   */
  private static Set<Scatter3D> collectScatters(ScatterStore store) {
    Set<Scatter3D> scatters = new HashSet<>();

    for (NavigableSet<Scatter3D> unit : store.getScatterSets().
        values()) {
      scatters.addAll(unit);
    }

    return scatters;
  }

  /**
   * The assertion message carries the difference description when the sets differ.
   */
  private static <T> void assertSameElements(Set<T> set1, Set<T> set2) {
    // SetComparison.describeDifference returns null when the sets hold the same elements,
    // otherwise a description of the difference.
    String error = SetComparison.describeDifference(set1, set2);
    assert error == null : error;
  }
}
