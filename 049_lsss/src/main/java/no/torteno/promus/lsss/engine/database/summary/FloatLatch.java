/*
 * Remembers the first float passed to matchOrSet and reports whether each later one equals it
 * exactly under ==, so a later NaN never matches.
 */
package no.torteno.promus.lsss.engine.database.summary;

/**
 * Holds the first value it is given; later values are compared with it.
 */
final class FloatLatch {

   float value;
   private boolean set;

   /**
    * True when the value is the first one given, or equals it.
    */
   boolean matchOrSet(float other) {
      if (!set) {
         value = other;
         set = true;
         return true;
      }
      return value == other;
   }
}
