/*
 * Turns the values gathered for one time into a TrawlSample with an upper and a lower depth,
 * deriving a missing depth from an opening. It wraps all kept samples of a file in a TrawlRecord.
 */
package no.privenix.trawl.data.load;

import com.google.common.collect.ImmutableList;

import java.time.Instant;

import org.jetbrains.annotations.Nullable;

/**
 * Helper class to build trawl records.
 */
final class SampleBuilder {

  private final ImmutableList.Builder<TrawlSample> samples = new ImmutableList.Builder<>();

  void addSample(final Instant timestamp, @Nullable Float upperDepth, @Nullable Float lowerDepth,
      @Nullable Float openingValue, @Nullable Float nominalOpening) {
    float upper, lower;

    // Two measured depths win over any opening. With one depth, the nominal opening is preferred
    // to the measured one: upper 12.0, no lower, nominal 8.0 and measured 7.5 give lower 20.0.
    if (upperDepth != null) {
      upper = upperDepth;
      if (lowerDepth != null) {
        lower = lowerDepth;
      } else {
        if (nominalOpening != null) {
          lower = upper + nominalOpening;
        } else if (openingValue != null) {
          lower = upper + openingValue;
        } else {
          return;
        }
      }
    } else {
      if (lowerDepth != null) {
        lower = lowerDepth;
        if (nominalOpening != null) {
          upper = lower - nominalOpening;
        } else if (openingValue != null) {
          // Example: lower 30.0, no nominal, measured opening 6.0 gives upper 24.0.
          upper = lower - openingValue;
        } else {
          return;
        }
      } else {
        // Neither depth known: an opening alone fixes no position, so this time yields no sample.
        return;
      }
    }

    // The time is stored as epoch milliseconds.
    samples.add(new TrawlSample(timestamp.toEpochMilli(), upper, lower));
  }

  TrawlRecord build() {
    return new TrawlRecord(samples.build());
  }
}
