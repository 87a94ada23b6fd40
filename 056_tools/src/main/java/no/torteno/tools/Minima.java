/*
 * Static helpers that return the smallest of two, three or many ints, longs, floats, doubles or
 * Comparable values. The two-argument numeric versions delegate to Math.min. The three-argument
 * ones chain two comparisons. The varargs versions forward to a scan over the whole array. The
 * private constructor keeps the class from being instantiated.
 */
package no.torteno.tools;

/** Finds the minimum of a set of values.
 */

public class Minima {
  private Minima() {
  }

  public static int min(int first, int second) {
    return Math.min(first, second);
  }

  public static long min(long first, long second) {
    return Math.min(first, second);
  }

  public static float min(float first, float second) {
    return Math.min(first, second);
  }

  public static double min(double first, double second) {
    return Math.min(first, second);
  }

  public static int min(int first, int second, int third) {
    int min = first < second ? first : second;
    return min < third ? min : third;
  }

  public static long min(long first, long second, long third) {
    long min = first < second ? first : second;
    return min < third ? min : third;
  }

  /**
   * Comparisons with NaN are false, so the result depends on position: (NaN, 1, 2) gives 1, but
   * (1, 2, NaN) gives NaN.
   */
  public static float min(float first, float second, float third) {
    float min = first < second ? first : second;
    return min < third ? min : third;
  }

  public static double min(double first, double second, double third) {
    double min = first < second ? first : second;
    return min < third ? min : third;
  }

  public static int min(int... values) {
    return minRange(values, 0, values.length);
  }

  /** Like {@link #min(int...)}, searching only the given range */
  public static int minRange(int[] values, int start, int end) {
    // An empty range, where start equals end or the array has no elements, returns
    // Integer.MAX_VALUE. start and end must lie within the array.
    int min = Integer.MAX_VALUE;
    for (int i = start; i < end; i++) {
      int value = values[i];
      if (value < min) {
        min = value;
      }
    }
    return min;
  }

  public static float min(float... values) {
    return minRange(values, 0, values.length);
  }

  /** Like {@link #min(float...)}, searching only the given range */
  public static float minRange(float[] values, int start, int end) {
    // An empty range returns POSITIVE_INFINITY, and NaN entries are passed over because value <
    // min is false for them.
    float min = Float.POSITIVE_INFINITY;
    for (int i = start; i < end; i++) {
      float value = values[i];
      if (value < min) {
        min = value;
      }
    }
    return min;
  }

  public static <T extends Comparable<? super T>> T min(T first, T second) {
    // On a tie, where compareTo returns 0, the second argument is returned.
    return first.compareTo(second) < 0 ? first : second;
  }
}
