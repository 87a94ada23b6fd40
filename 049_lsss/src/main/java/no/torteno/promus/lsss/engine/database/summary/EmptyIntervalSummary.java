/*
 * Summary that reports itself empty; all its limits stay zero.
 */
package no.torteno.promus.lsss.engine.database.summary;

class EmptyIntervalSummary extends IntervalSummary {

   @Override
   boolean isEmpty() {
      return true;
   }
}
