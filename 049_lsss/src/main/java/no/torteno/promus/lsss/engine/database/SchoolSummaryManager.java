/*
 * Keeps an in-memory cache of school scatter objects, keyed by object3D id, together with
 * registries of school-grow and preprocess settings codes for the current survey. loadSummary
 * registers a survey listener, so each survey change clears the cache and reloads it from the
 * database behind a busy dialog. saveSummary and removeMatching change the scatter-object cache at
 * once. Each returns a SessionTask that applies the matching database writes or deletes only when
 * the caller runs it in a session. The transactions signal is fired after a reload, after
 * saveSummary and on flushChanges. removeMatching does not fire it.
 */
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
import no.torteno.lsss.database.SurveyColumns;
import no.torteno.lsss.database.SurveyQuery;
import no.torteno.lsss.database.tables.hibernate.Observation;
import no.torteno.lsss.database.tables.hibernate.Survey;
import no.torteno.lsss.database.util.ObservationTime;
import no.torteno.promus.lsss.database.PromusDataType;
import no.torteno.promus.lsss.engine.database.tables.hibernate.Preprocess3D;
import no.torteno.promus.lsss.engine.database.tables.hibernate.ScatterObject3D;
import no.torteno.promus.lsss.engine.database.tables.hibernate.SchoolDetect3D;
import no.torteno.promus.lsss.engine.database.tables.hibernate.SchoolGrow3D;
import no.torteno.tools.db.Property;
import no.torteno.tools.db.hibernate.QueryBuilder;
import no.torteno.tools.database.session.SessionTask;
import no.torteno.tools.event.ChangeSignal;
import no.torteno.tools.range.RangeSet;
import no.torteno.tools.ui.BusyDialog;

import org.hibernate.Session;

public final class SchoolSummaryManager {

   private final LsssContext context;
   /**
    * Keyed by getCompId().getObject3D(). A later record with the same id replaces the earlier one.
    */
   private final Map<Integer, ScatterObject3D> scatterObjects = new HashMap<>();
   /**
    * Maps settings to school-grow codes. It is filled on reload and save, and pruned by the
    * deletion task.
    */
   private final SettingsCodes schoolGrowSettings = new SettingsCodes();
   /**
    * Same role as schoolGrowSettings, but for preprocess settings codes.
    */
   private final SettingsCodes preprocessSettings = new SettingsCodes();
   /**
    * Listeners are told that the cache or registries have changed. Nothing here blocks a reload or
    * save.
    */
   private final ChangeSignal transactions = new ChangeSignal();

   public SchoolSummaryManager(LsssContext context) {
      this.context = context;
   }

   public void loadSummary() {
      // Nothing loads at registration. Each notification from the survey property runs
      // reloadFromDatabase inside a BusyDialog, and each call to loadSummary adds one more
      // listener.
      context.getModel().getDatabaseModel().surveyProperty.getListeners().add(() -> new BusyDialog(context.getGui().getFrame(), "Fetching PROMUS school summary from database...").runSimple(this::reloadFromDatabase));
   }

   private void reloadFromDatabase() {
      // Clearing first means a missing survey leaves every cache empty, and listeners still get
      // the fire below.
      scatterObjects.clear();
      schoolGrowSettings.clear();
      preprocessSettings.clear();
      Survey currentSurvey = context.getModel().getDatabaseModel().getSurvey();
      if (currentSurvey != null) {
         // Load scatter records
         var scatterQuery = SurveyQuery.forSurvey(ScatterObject3D.class, currentSurvey);
         // The double cast through raw List gives the query result its element type without a
         // runtime check.
         for (ScatterObject3D scatterObject : (List<ScatterObject3D>) (List) context.getDatabase().getSessionRunner().query(scatterQuery::list)) {
            // Only rows whose observation type equals the PROMUS school code are cached. Other
            // scatter types are skipped.
            if (scatterObject.getObservationType() == PromusDataType.PROMUS_SCATTER_OBJECT_SCHOOL.getCode()) {
               scatterObjects.put(scatterObject.getCompId().getObject3D(), scatterObject);
            }
         }

         // Load algorithm metadata
         var schoolGrowQuery = SurveyQuery.forSurvey(SchoolGrow3D.class, currentSurvey);
         // The registries are refilled from the SchoolGrow3D and Preprocess3D tables, pairing each
         // settings value with its code.
         for (SchoolGrow3D schoolGrow3D : (List<SchoolGrow3D>) (List) context.getDatabase().getSessionRunner().query(schoolGrowQuery::list)) {
            schoolGrowSettings.put(schoolGrow3D.getSchoolGrowSettings(), schoolGrow3D.getCompId().getSchoolGrowCode());
         }
         var preprocessQuery = SurveyQuery.forSurvey(Preprocess3D.class, currentSurvey);
         for (Preprocess3D preprocess3D : (List<Preprocess3D>) (List) context.getDatabase().getSessionRunner().query(preprocessQuery::list)) {
            preprocessSettings.put(preprocess3D.getPreprocessSettings(), preprocess3D.getCompId().getPreprocessCode());
         }
      }

      // Fired even when no survey is selected, so listeners also see the emptied state.
      transactions.fire();
   }

   public Collection<ScatterObject3D> getScatterObjects() {
      // HashMap.values() is a live view, so callers see later reloads, saves and removals.
      return scatterObjects.values();
   }

   Map<String, Integer> getSchoolGrowSettings() {
      return schoolGrowSettings.getCodes();
   }

   int getSchoolGrowCount() {
      return schoolGrowSettings.count();
   }

   Map<String, Integer> getPreprocessSettings() {
      return preprocessSettings.getCodes();
   }

   int getPreprocessCount() {
      return preprocessSettings.count();
   }

   public boolean hasObject(int object3D) {
      return scatterObjects.containsKey(object3D);
   }

   /**
    * The cache and registries are updated and the signal fired before the returned task runs. They
    * therefore show the new records even if the task is never run or fails.
    */
   public SessionTask saveSummary(ObservationRecords observationRecords) {
      for (ScatterObject3D scatterObject : observationRecords.getScatterObjects()) {
         scatterObjects.put(scatterObject.getCompId().getObject3D(), scatterObject);
      }

      for (SchoolGrow3D schoolGrow3D : observationRecords.getSchoolGrows()) {
         schoolGrowSettings.put(schoolGrow3D.getSchoolGrowSettings(), schoolGrow3D.getCompId().getSchoolGrowCode());
      }
      for (Preprocess3D preprocess3D : observationRecords.getPreprocesses()) {
         preprocessSettings.put(preprocess3D.getPreprocessSettings(), preprocess3D.getCompId().getPreprocessCode());
      }

      transactions.fire();
      // saveOrUpdate inserts or updates each record. Groups are written in the fixed order below:
      // observations first and school detects last.
      return session -> {
         observationRecords.getObservations().forEach(session::saveOrUpdate);
         observationRecords.getScatterObjects().forEach(session::saveOrUpdate);
         observationRecords.getSchoolMorphologies().forEach(session::saveOrUpdate);
         observationRecords.getSchoolGrows().forEach(session::saveOrUpdate);
         observationRecords.getPreprocesses().forEach(session::saveOrUpdate);
         observationRecords.getSchoolDetects().forEach(session::saveOrUpdate);
      };
   }

   /**
    * An object is dropped now when its observation time in milliseconds lies in any range of
    * preferredTimes. Its database row and any orphaned parents go only when the returned task
    * runs.
    */
   public SessionTask removeMatching(RangeSet<Long> preferredTimes) {
      List<ScatterObject3D> objectsToDelete = new ArrayList<>();
      Iterator<ScatterObject3D> iterator = scatterObjects.values().iterator();
      while (iterator.hasNext()) {
         ScatterObject3D scatterObject = iterator.next();
         if (preferredTimes.contains(ObservationTime.toMillis(scatterObject))) {
            objectsToDelete.add(scatterObject);
            // Removing through the iterator avoids a ConcurrentModificationException while
            // iterating the map's values.
            iterator.remove();
         }
      }

      return session -> {
         Set<Observation> orphanObservations = new HashSet<>();
         Set<SchoolGrow3D> orphanSchoolGrows = new HashSet<>();
         Set<Preprocess3D> orphanPreprocesses = new HashSet<>();
         for (ScatterObject3D scatterObject3D : objectsToDelete) {
            // getReference gives an instance tied to this session, so its observation and detect
            // links can be followed and the delete is made in this session.
            scatterObject3D = session.getReference(ScatterObject3D.class, scatterObject3D.getCompId());
            orphanObservations.add(scatterObject3D.getObservation());
            SchoolDetect3D schoolDetect3D = scatterObject3D.getSchoolDetect3D();
            // A scatter object without a SchoolDetect3D adds no grow or preprocess candidates,
            // only its observation.
            if (schoolDetect3D != null) {
               orphanSchoolGrows.add(schoolDetect3D.getSchoolGrow3D());
               orphanPreprocesses.add(schoolDetect3D.getPreprocess3D());
            }
            session.delete(scatterObject3D);
         }
         // Parents are checked only after every selected scatter object has been deleted in this
         // session. The settings registries change here, when the task runs, not when
         // removeMatching is called.
         deleteOrphanSchoolGrowSettings(session, orphanSchoolGrows);
         deleteOrphanPreprocessSettings(session, orphanPreprocesses);
         deleteOrphanObservations(session, orphanObservations);
      };
   }

   public void flushChanges() {
      // Fires the signal without touching the cache, so listeners can refresh after a returned
      // task has run.
      transactions.fire();
   }

   /**
    * An observation is deleted only if no ScatterObject3D in the same nation, platform and survey
    * still has its date, time and type.
    */
   private static void deleteOrphanObservations(Session session, Set<Observation> orphanObservations) {
      for (Observation orphanObservation : orphanObservations) {
         var query = QueryBuilder.from(ScatterObject3D.class).where()
            .equal(SurveyColumns.NATION, orphanObservation.getCompId().getNation()).and()
            .equal(SurveyColumns.PLATFORM, orphanObservation.getCompId().getPlatform()).and()
            .equal(SurveyColumns.SURVEY, orphanObservation.getCompId().getSurvey()).and()
            .equal(new Property("observationDate", ScatterObject3D.class), orphanObservation.getCompId().getObservationDate()).and()
            .equal(new Property("observationTime", ScatterObject3D.class), orphanObservation.getCompId().getObservationTime()).and()
            .equal(new Property("observationType", ScatterObject3D.class), orphanObservation.getCompId().getObservationType()).build();
         if (query.list(session).isEmpty()) {
            session.delete(orphanObservation);
         }
      }
   }

   /**
    * A preprocess row is deleted, and its settings removed from the registry, only if no
    * SchoolDetect3D in its survey still uses its code. commit runs once after the loop, even when
    * nothing was removed.
    */
   private void deleteOrphanPreprocessSettings(Session session, Set<Preprocess3D> orphanPreprocesses) {
      for (Preprocess3D preprocess3D : orphanPreprocesses) {
         var query = QueryBuilder.from(SchoolDetect3D.class).where()
            .equal(SurveyColumns.NATION, preprocess3D.getCompId().getNation()).and()
            .equal(SurveyColumns.PLATFORM, preprocess3D.getCompId().getPlatform()).and()
            .equal(SurveyColumns.SURVEY, preprocess3D.getCompId().getSurvey()).and()
            .equal(new Property("preprocessCode", SchoolDetect3D.class), preprocess3D.getCompId().getPreprocessCode()).build();
         if (query.list(session).isEmpty()) {
            preprocessSettings.remove(preprocess3D.getPreprocessSettings());
            session.delete(preprocess3D);
         }
      }
      preprocessSettings.commit();
   }

   /**
    * Same rule as the preprocess check, applied to school-grow codes on SchoolDetect3D.
    */
   private void deleteOrphanSchoolGrowSettings(Session session, Set<SchoolGrow3D> orphanSchoolGrows) {
      for (SchoolGrow3D orphanSchoolGrow : orphanSchoolGrows) {
         var query = QueryBuilder.from(SchoolDetect3D.class).where()
            .equal(SurveyColumns.NATION, orphanSchoolGrow.getCompId().getNation()).and()
            .equal(SurveyColumns.PLATFORM, orphanSchoolGrow.getCompId().getPlatform()).and()
            .equal(SurveyColumns.SURVEY, orphanSchoolGrow.getCompId().getSurvey()).and()
            .equal(new Property("schoolGrowCode", SchoolDetect3D.class), orphanSchoolGrow.getCompId().getSchoolGrowCode()).build();
         if (query.list(session).isEmpty()) {
            schoolGrowSettings.remove(orphanSchoolGrow.getSchoolGrowSettings());
            session.delete(orphanSchoolGrow);
         }
      }
      schoolGrowSettings.commit();
   }

   public ChangeSignal getTransactions() {
      return transactions;
   }
}
