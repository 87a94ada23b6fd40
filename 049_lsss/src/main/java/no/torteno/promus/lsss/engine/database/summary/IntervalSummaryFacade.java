/*
 * Wraps an IntervalSummaryStore built for one ping range, using the application's averaging unit
 * and the PROMUS grid configuration's averaging interval. It hands on the store's intervals,
 * statuses, counts and schools. storeIntervals writes them for the survey currently selected in
 * the database model.
 */
package no.torteno.promus.lsss.engine.database.summary;

import java.util.List;
import java.util.Set;

import no.torteno.korona.data.ping.PingMapping;
import no.torteno.korona.data.ping.PingRange;
import no.torteno.lsss.LsssContext;
import no.torteno.lsss.database.tables.QualitySetting;
import no.torteno.lsss.database.tables.hibernate.Survey;
import no.torteno.promus.lsss.PromusPlugin;
import no.torteno.promus.lsss.config.PromusGridConf;
import no.torteno.promus.lsss.engine.PromusEngine;
import no.torteno.promus.lsss.grow.School;
import no.torteno.tools.progress.ProgressMonitor;

public final class IntervalSummaryFacade {

   private final LsssContext app;
   private final IntervalSummaryStore store;

   public IntervalSummaryFacade(LsssContext app, PingRange timeRange) {
      this.app = app;
      // The averaging unit picks the ping mapping in which the store measures the averaging
      // interval.
      PingMapping kind = app.getAveraging().unit.getValue();
      PromusEngine engine = app.getPlugin(PromusPlugin.class).getEngine();
      PromusGridConf countConf = engine.getGridConf();
      // The store is built once here, so later changes to the averaging unit or interval do not
      // reach this facade.
      this.store = new IntervalSummaryStore(engine, timeRange, kind, countConf.averagingInterval.getNumber());
   }

   public List<PingRange> getIntervals() {
      return store.getIntervals();
   }

   /**
    * The intervals, as the grid overlay names them (one school summary each).
    */
   public List<PingRange> getSchoolSummaries() {
      return getIntervals();
   }

   public Set<IntervalStatus> getStatuses() {
      return store.getStatuses();
   }

   public int getTotalCount() {
      // Sums the lengths of all intervals. Intervals of 10 and 12 give 22, whatever the store's
      // own getCount returns.
      return store.getIntervals().stream().mapToInt(PingRange::length).sum();
   }

   public int getCount() {
      return store.getCount();
   }

   public Set<School> getSchools() {
      return store.getSchools();
   }

   public void storeIntervals(QualitySetting transducerParams, ProgressMonitor progressListener) {
      Survey survey = app.getModel().getDatabaseModel().getSurvey();
      // With no survey selected it returns quietly, and the store and progress monitor are never
      // called.
      if (survey == null) {
         return;
      }
      store.store(survey, transducerParams, progressListener);
   }

}
