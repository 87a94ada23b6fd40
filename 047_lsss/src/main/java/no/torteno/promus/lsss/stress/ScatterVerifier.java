/*
 * Cross-checks stored scatter data using Java assert statements, so the checks only fire when
 * assertions are enabled. The static verify entry builds an instance that captures the storer's
 * ping store and writer. verifyAll then clears the database cache and checks every survey. School
 * objects must fall inside time ranges built from the survey's scatters. Other objects must start
 * at their earliest scatter and carry a duration derived from their first and last scatter. For
 * the one survey given at construction, the stored objects, schools and scatters must also equal
 * the in-memory sets.
 */
package no.torteno.promus.lsss.stress;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.NavigableSet;
import java.util.Set;

import no.torteno.lsss.database.SurveyQueries;
import no.torteno.lsss.database.tables.hibernate.BaseObservationTimeContainer;
import no.torteno.lsss.database.tables.hibernate.Survey;
import no.torteno.promus.lsss.database.PromusDataType;
import no.torteno.promus.lsss.database.tables.hibernate.Scatter3D;
import no.torteno.promus.lsss.database.tables.hibernate.ScatterObject3D;
import no.torteno.promus.lsss.scatter.ScatterManager;
import no.torteno.promus.lsss.scatter.ScatterStorer;
import no.torteno.promus.lsss.scatter.cache.ScatterGroup;
import no.torteno.promus.lsss.scatter.cache.ScatterIndex;
import no.torteno.promus.lsss.scatter.cache.ScatterLoader;
import no.torteno.tools.interval.IntervalSet;

import org.jetbrains.annotations.Nullable;

/**
 * Checks the stored scatter data of every survey, and compares the current survey with the in-memory state.
 */
class ScatterVerifier {
    private final no.torteno.tools.db.Database database;
    /**
     * Loader taken from the storer's ping store; its scatter groups and pelagic index are the
     * in-memory state compared for the chosen survey.
     */
    private final ScatterLoader expected;
    /**
     * The storer's writer; its scatter objects are compared with the stored school objects of the
     * chosen survey.
     */
    private final ScatterManager schoolState;
    /**
     * Survey whose in-memory state is compared; when null, no listed survey equals it, so only the
     * stored-data checks run.
     */
    private final @Nullable Survey survey;

    private ScatterVerifier(no.torteno.tools.db.Database database,
                            ScatterStorer storer,
                            @Nullable Survey survey) {
        this.database = database;
        this.expected = storer.getPingStore();
        this.schoolState = storer.getWriter();
        this.survey = survey;
    }

    /**
     * Single entry point; each call builds a fresh instance and walks every survey once.
     */
    static void verify(no.torteno.tools.db.Database database,
                       ScatterStorer storer,
                       @Nullable Survey survey) {
        new ScatterVerifier(database, storer, survey).verifyAll();
    }

    private void verifyAll() {
        database.clearCache();
        List<Survey> surveys = database.list(new no.torteno.tools.db.query.EntityQuery<>(Survey.class));
        for (Survey survey : surveys) {
            verifySurvey(survey);
        }
    }

    private void verifySurvey(Survey survey) {
        // All scatters of the survey are listed up front; they feed both the time ranges and the
        // final comparison with the pelagic index.
        List<Scatter3D> allScatters = database.list(SurveyQueries.forSurvey(Scatter3D.class, survey));
        IntervalSet timeRanges = ScatterLoader.buildTimeRanges(allScatters);

        database.runInSession(s -> {
            Set<ScatterObject3D> loadedObjects = new HashSet<>();
            Set<ScatterObject3D> loadedSchools = new HashSet<>();
            // Every object of the survey is split by observation type code: school objects are
            // checked against the time ranges, all others against their own scatters.
            for (ScatterObject3D psoc : SurveyQueries.forSurvey(ScatterObject3D.class, survey).list(s)) {
                if (psoc.getObservationType() == PromusDataType.PROMUS_SCATTER_OBJECT_SCHOOL.getCode()) {
                    loadedSchools.add(psoc);
                    long school = no.torteno.lsss.database.time.ObservationTimes.getTime((BaseObservationTimeContainer) psoc);
                    // A school's observation time must fall within a range built from the survey's
                    // scatters.
                    assert timeRanges.contains(school) : psoc;
                } else {
                    loadedObjects.add(psoc);

                    // Collections.min and max throw NoSuchElementException if a non-school object
                    // has no scatters.
                    Scatter3D firstScatter = Collections.min(psoc.getScatter3Ds(), ScatterLoader.scatterOrder);
                    Scatter3D lastScatter = Collections.max(psoc.getScatter3Ds(), ScatterLoader.scatterOrder);

                    // The object's date and time must equal those of its earliest scatter under
                    // the loader's scatter order.
                    assert psoc.getObservationDate()
                            == firstScatter.getCompId().getObservationDate() &&
                            psoc.getObservationTime() == firstScatter.getCompId().getObservationTime() :
                            psoc.toString() + ", " + firstScatter;

                    long start = no.torteno.lsss.database.time.ObservationTimes.getTime(firstScatter);
                    long end = no.torteno.lsss.database.time.ObservationTimes.getTime(lastScatter);
                    // For example, start 1000, end 5000 and a last scatter duration of 30 give
                    // 4000 / 10 + 30 = 430.
                    long expectedDuration = (end - start) / 10L + lastScatter.getDuration();

                    assert psoc.getDuration() == expectedDuration :
                            psoc + ", expected duration: " + expectedDuration;
                }
            }
            // These comparisons sit inside the session callback because the object and school sets
            // are local to it.
            if (survey.equals(this.survey)) {
                assert loadedObjects.equals(collectObjects(expected.getScatterGroups()));
                assert loadedSchools.equals(new HashSet<>(schoolState.getScatterObjects()));
            }
        });
        // Runs after the session, comparing the scatters listed at the start with every scatter
        // held in the pelagic index sets.
        if (survey.equals(this.survey)) {
            assert new HashSet<>(allScatters).equals(collectScatters(expected.getPelagicIndex()));
        }
    }

    /**
     * Collects one object per scatter group, ignoring the map keys; groups sharing an object
     * collapse into one entry.
     */
    private static Set<ScatterObject3D> collectObjects(Map<Integer, ScatterGroup> scatterObjects) {
        Set<ScatterObject3D> result = new HashSet<>();
        for (ScatterGroup group : scatterObjects.values()) {
            result.add(group.getScatterObject());
        }
        return result;
    }

    /**
     * Flattens all sets of the index into one set, so a scatter held in several sets counts once.
     */
    private static Set<Scatter3D> collectScatters(ScatterIndex index) {
        Set<Scatter3D> result = new HashSet<>();
        for (NavigableSet<Scatter3D> set : index.getSets().values()) {
            result.addAll(set);
        }
        return result;
    }
}
