package no.torteno.promus.lsss.engine.database;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import no.torteno.lsss.LsssContext;
import no.torteno.lsss.database.Columns;
import no.torteno.lsss.database.Queries;
import no.torteno.lsss.database.time.ObservationTimes;
import no.torteno.lsss.database.tables.hibernate.BaseObservationTimeContainer;
import no.torteno.lsss.database.tables.hibernate.Observation;
import no.torteno.lsss.database.tables.hibernate.Survey;
import no.torteno.promus.lsss.engine.database.tables.ObservationType;
import no.torteno.promus.lsss.engine.database.tables.hibernate.Preprocess3D;
import no.torteno.promus.lsss.engine.database.tables.hibernate.ScatterObject3D;
import no.torteno.promus.lsss.engine.database.tables.hibernate.SchoolDetect3D;
import no.torteno.promus.lsss.engine.database.tables.hibernate.SchoolGrow3D;
import no.torteno.tools.cache.Cache;
import no.torteno.tools.database.Column;
import no.torteno.tools.database.access.DatabaseAction;
import no.torteno.tools.database.access.QueryBuilder;
import no.torteno.tools.function.Action;
import no.torteno.tools.range.Range;
import no.torteno.tools.task.ProgressTask;

import org.hibernate.Session;

/**
 * Keeps the PROMUS school objects and related settings of the current survey.
 */

public final class SchoolObjectStore {

    /**
     * Used to read the current survey and database, and as the owner window of the reload progress
     * task.
     */
    private final LsssContext context;

    // Scatter objects of schools, keyed by object ID
    private final Map<Integer, ScatterObject3D> scatterObjects = new HashMap<>();

    // School grow settings referenced by the scatter objects,
    // Keys are school grow codes
    private final SettingsRegistry schoolGrowSettings = new SettingsRegistry();

    // Preprocessing settings referenced by the scatter objects,
    // Keys are preprocess codes
    private final SettingsRegistry preprocessSettings = new SettingsRegistry();

    // Cache invalidated whenever the stored data change
    private final Cache cache = new Cache();

    /**
     * Constructs a new SchoolObjectStore.
     *
     * @param context application context
     */
    public SchoolObjectStore(LsssContext context) {
        this.context = context;
    }

    /**
     * Reloads the data from the database whenever the survey changes.
     */
    public void load() {
        // The store is filled only through this subscription. Each survey change runs reload
        // inside a progress task shown in the application window.
        context.getModel().getSurveyModel().surveyChanged
                .subscribe(d -> new ProgressTask(context.getWindow(),
                "Fetching PROMUS school summary from database...")
                .execute((Action) this::reload));
    }

    /**
     * All three collections are cleared before the survey check, so a change to no survey leaves
     * the store empty.
     */
    private void reload() {
        scatterObjects.clear();
        schoolGrowSettings.clear();
        preprocessSettings.clear();

        Survey survey = context.getModel().getSurveyModel().getSurvey();
        if (survey != null) {
            // Load the scatter objects
            for (ScatterObject3D schoolObject : context.getDatabase().getQueryService().list(Queries.forSurvey(ScatterObject3D.class, survey))) {
                // Only scatter objects of the PROMUS school observation type are kept; other
                // observation types of the survey are ignored.
                if (schoolObject.getObservationType() == ObservationType.PROMUS_SCATTER_OBJECT_SCHOOL.getCode()) {
                    // Keyed by object ID; if two objects share an ID, the one listed last is kept.
                    scatterObjects.put(schoolObject.getCompId().getObject3D(), schoolObject);
                }
            }
            // Load the school grow settings
            for (SchoolGrow3D schoolGrow : context.getDatabase().getQueryService().list(Queries.forSurvey(SchoolGrow3D.class, survey))) {
                schoolGrowSettings.put(schoolGrow.getSchoolGrowSettings(), schoolGrow.getCompId().getSchoolGrowCode());
            }
            // Load the preprocessing settings
            for (Preprocess3D preprocess : context.getDatabase().getQueryService().list(Queries.forSurvey(Preprocess3D.class, survey))) {
                preprocessSettings.put(preprocess.getPreprocessSettings(), preprocess.getCompId().getPreprocessCode());
            }
        }
        // Invalidated only after all three collections are rebuilt, so nothing cached from the
        // previous survey survives.
        cache.invalidate();
    }

    /**
     * @return School detection scatter objects
     */
    public Collection<ScatterObject3D> getScatterObjects() {
        // This is a view of the map, so later reloads, saves and deletes show through it.
        return scatterObjects.values();
    }

    /**
     * @return School grow codes
     */
    Map<String, Integer> getSchoolGrowCodes() {
        return schoolGrowSettings.getCodes();
    }

    /**
     * @return Number of school grow codes
     */
    int getSchoolGrowCount() {
        return schoolGrowSettings.count();
    }

    /**
     * @return Preprocessing codes
     */
    Map<String, Integer> getPreprocessCodes() {
        return preprocessSettings.getCodes();
    }

    /**
     * @return Number of preprocessing codes
     */
    int getPreprocessCount() {
        return preprocessSettings.count();
    }

    /**
     * Determines if the store contains the specified object.
     *
     * @param object PROMUS object ID
     * @return {@code true} if the store contains the object
     */
    public boolean containsScatterObject(int object) {
        return scatterObjects.containsKey(object);
    }

    /**
     * Creates a database transaction that saves the specified data.
     *
     * @param data the data to save
     * @return the transaction
     */
    public DatabaseAction createSaveAction(SchoolObjectBatch data) {
        // Add to store
        for (ScatterObject3D schoolObject : data.getScatterObjects()) {
            // The in-memory store changes when the action is created, not when it runs. If the
            // transaction is never run or fails, the store keeps these objects until the next
            // reload.
            scatterObjects.put(schoolObject.getCompId().getObject3D(), schoolObject);
        }
        // Add referenced school grow and preprocess codes
        for (SchoolGrow3D schoolGrow : data.getSchoolGrows()) {
            schoolGrowSettings.put(schoolGrow.getSchoolGrowSettings(), schoolGrow.getCompId().getSchoolGrowCode());
        }
        for (Preprocess3D preprocess : data.getPreprocesses()) {
            preprocessSettings.put(preprocess.getPreprocessSettings(), preprocess.getCompId().getPreprocessCode());
        }
        cache.invalidate();

        // Create database action
        return (s) -> {
            // Persist database objects
            data.getObservations().forEach((e) -> s.saveOrUpdate(e));
            // Observations are saved before the scatter objects that reference them.
            data.getScatterObjects().forEach((e) -> s.saveOrUpdate(e));
            data.getScatters().forEach((e) -> s.saveOrUpdate(e));
            data.getSchoolGrows().forEach((e) -> s.saveOrUpdate(e));
            data.getPreprocesses().forEach((e) -> s.saveOrUpdate(e));
            // School detections are saved last, after the school grow and preprocess settings they
            // reference.
            data.getSchoolDetects().forEach((e) -> s.saveOrUpdate(e));
        };
    }

    /**
     * Creates a database transaction that deletes objects in this store,
     * including related database objects.
     *
     * @param timeInterval time interval that includes the objects to delete
     * @return the transaction
     */
    public DatabaseAction createDeleteAction(Range<Long> timeInterval) {
        // Find the objects to remove
        List<ScatterObject3D> remove = new ArrayList<>();
        // Removing through the iterator drops matches from the map while scanning without a
        // concurrent modification error. As with saving, the store changes before the action runs.
        Iterator<ScatterObject3D> it = scatterObjects.values().iterator();
        while (it.hasNext()) {
            ScatterObject3D scatter = it.next();
            if (timeInterval.contains(ObservationTimes.getTime((BaseObservationTimeContainer) scatter))) {
                remove.add(scatter);
                it.remove();
            }
        }
        // Return the delete action
        return (s) -> {
            Set<Observation> observations = new HashSet<>();
            Set<SchoolGrow3D> schoolGrows = new HashSet<>();
            Set<Preprocess3D> preprocesses = new HashSet<>();
            for (ScatterObject3D object : remove) {
                // The scatter object and its school detection
                ScatterObject3D o = s.getReference(ScatterObject3D.class, object.getCompId());
                observations.add(o.getObservation());
                SchoolDetect3D p = o.getSchoolDetect3D();
                // A scatter object without a school detection adds no settings to check.
                if (p != null) {
                    schoolGrows.add(p.getSchoolGrow3D());
                    preprocesses.add(p.getPreprocess3D());
                }
                s.delete(o);
            }
            // Remove unused database entries
            deleteUnusedSchoolGrows(s, schoolGrows);
            deleteUnusedPreprocesses(s, preprocesses);
            deleteUnusedObservations(s, observations);
        };
    }

    /**
     * Invalidates the cache.
     */
    public void clearCache() {
        cache.invalidate();
    }

    // Removes unused observations
    private static void deleteUnusedObservations(Session s, Set<Observation> observations) {
        // An observation is kept while any scatter object with the same nation, platform, survey,
        // date, time and type remains.
        for (Observation observation : observations) {
            // Check for entries in the scatter objects
            List<ScatterObject3D> result = s.createQuery(QueryBuilder.from(ScatterObject3D.class).where()
                    .equal(Columns.NATION, observation.getCompId().getNation()).and()
                    .equal(Columns.PLATFORM, observation.getCompId().getPlatform()).and()
                    .equal(Columns.SURVEY, observation.getCompId().getSurvey()).and()
                    .equal(new Column("observationDate", ScatterObject3D.class), observation.getCompId().getObservationDate()).and()
                    .equal(new Column("observationTime", ScatterObject3D.class), observation.getCompId().getObservationTime()).and()
                    .equal(new Column("observationType", ScatterObject3D.class), observation.getCompId().getObservationType()).build()
            ).getResultList();
            // Delete the observation if no entry was found
            if (result.isEmpty()) {
                s.delete(observation);
            }
        }
    }

    // Removes unused preprocessing settings
    private void deleteUnusedPreprocesses(Session s, Set<Preprocess3D> preprocesses) {
        for (Preprocess3D preprocess : preprocesses) {
            // Check for entries in the school detections
            List<SchoolDetect3D> result = s.createQuery(QueryBuilder.from(SchoolDetect3D.class).where()
                    .equal(Columns.NATION, preprocess.getCompId().getNation()).and()
                    .equal(Columns.PLATFORM, preprocess.getCompId().getPlatform()).and()
                    .equal(Columns.SURVEY, preprocess.getCompId().getSurvey()).and()
                    .equal(new Column("preprocessCode", SchoolDetect3D.class), preprocess.getCompId().getPreprocessCode()).build()
            ).getResultList();
            // Delete the preprocessing settings if no entry was found
            if (result.isEmpty()) {
                // The setting is dropped from the in-memory registry as well as from the database,
                // so the codes map stays in step.
                preprocessSettings.remove(preprocess.getPreprocessSettings());
                s.delete(preprocess);
            }
        }
        // Called once after all removals of this pass.
        preprocessSettings.flush();
    }

    // Removes unused school grow settings
    private void deleteUnusedSchoolGrows(Session s, Set<SchoolGrow3D> schoolGrows) {
        for (SchoolGrow3D schoolGrow : schoolGrows) {
            // Check for entries in the school detections
            List<SchoolDetect3D> result = s.createQuery(QueryBuilder.from(SchoolDetect3D.class).where()
                    .equal(Columns.NATION, schoolGrow.getCompId().getNation()).and()
                    .equal(Columns.PLATFORM, schoolGrow.getCompId().getPlatform()).and()
                    .equal(Columns.SURVEY, schoolGrow.getCompId().getSurvey()).and()
                    .equal(new Column("schoolGrowCode", SchoolDetect3D.class), schoolGrow.getCompId().getSchoolGrowCode()).build()
            ).getResultList();
            // Delete the school grow settings if no entry was found
            if (result.isEmpty()) {
                // The setting is dropped from the in-memory registry as well as from the database,
                // so the codes map stays in step.
                schoolGrowSettings.remove(schoolGrow.getSchoolGrowSettings());
                s.delete(schoolGrow);
            }
        }
        schoolGrowSettings.flush();
    }

    /**
     * @return the cache
     */
    public Cache getCache() {
        return cache;
    }
}
