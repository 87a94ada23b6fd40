/*
 * Triple of ints ordered first by primary, then by secondary, then by tertiary, so (1, 5, 0) sorts
 * before (2, 0, 0). Because it implements raw Comparable, compareTo casts its argument and throws
 * ClassCastException for anything that is not a SortKey.
 */
package no.torteno.promus.lsss.engine.database.summary;

public record SortKey(int primary, int secondary, int tertiary) implements Comparable {

   @Override
   public String toString() {
      return "(" + primary + ", " + secondary + ", " + tertiary + ")";
   }

   public int compareKeys(SortKey comparedWith) {
      int c1 = Integer.compare(primary, comparedWith.primary);
      if (c1 != 0) {
         return c1;
      }

      int c2 = Integer.compare(secondary, comparedWith.secondary);
      if (c2 != 0) {
         return c2;
      }

      return Integer.compare(tertiary, comparedWith.tertiary);
   }

   @Override
   public int compareTo(Object other) {
      return compareKeys((SortKey) other);
   }

}
