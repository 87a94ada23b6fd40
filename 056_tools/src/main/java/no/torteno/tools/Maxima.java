/*
 * Static helpers that return the largest of two, three or many ints, longs, floats, doubles or
 * Comparable values. The two-argument numeric versions delegate to Math.max. The three-argument
 * ones chain two comparisons. The varargs versions forward to a scan over the whole array. The
 * private constructor keeps the class from being instantiated.
 */
package no.torteno.tools;

/** Finds the maximum of a set of values.
 */

public class Maxima {
  private Maxima() {
  }

  public static int max(int first, int second) {
    return Math.max(first, second);
  }

  public static long max(long first, long second) {
    return Math.max(first, second);
  }

  public static float max(float first, float second) {
    return Math.max(first, second);
  }

  public static double max(double first, double second) {
    return Math.max(first, second);
  }

  public static int max(int first, int second, int third) {
    int max = first > second ? first : second;
    return max > third ? max : third;
  }

  public static long max(long first, long second, long third) {
    long max = first > second ? first : second;
    return max > third ? max : third;
  }

  /**
   * Comparisons with NaN are false, so the result depends on position: (NaN, 1, 2) gives 2, but
   * (1, 2, NaN) gives NaN.
   */
  public static float max(float first, float second, float third) {
    float max = first > second ? first : second;
    return max > third ? max : third;
  }

  public static double max(double first, double second, double third) {
    double max = first > second ? first : second;
    return max > third ? max : third;
  }

  public static int max(int... values) {
    return maxRange(values, 0, values.length);
  }

  /** Like {@link #max(int...)}, searching only the given range */
  public static int maxRange(int[] values, int start, int end) {
    // An empty range, where start equals end or the array has no elements, returns
    // Integer.MIN_VALUE. start and end must lie within the array.
    int max = Integer.MIN_VALUE;
    for (int i = start; i < end; i++) {
      int value = values[i];
      if (value > max) {
        max = value;
      }
    }
    return max;
  }

  public static float max(float... values) {
    return maxRange(values, 0, values.length);
  }

  /** Like {@link #max(float...)}, searching only the given range */
  public static float maxRange(float[] values, int start, int end) {
    // An empty range returns NEGATIVE_INFINITY, and NaN entries are passed over because value >
    // max is false for them.
    float max = Float.NEGATIVE_INFINITY;
    for (int i = start; i < end; i++) {
      float value = values[i];
      if (value > max) {
        max = value;
      }
    }
    return max;
  }

  public static <T extends Comparable<? super T>> T max(T first, T second) {
    // On a tie, where compareTo returns 0, the second argument is returned.
    return first.compareTo(second) > 0 ? first : second;
  }
}
