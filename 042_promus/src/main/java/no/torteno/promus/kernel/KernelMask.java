package no.torteno.promus.kernel;

import java.util.Arrays;

import no.torteno.korona.data.ping.acoustic.echogram.ChannelData;

/**
 * Provides a mask for the convolver which excludes the near field.
 *
 */
class KernelMask {

  /**
   * The true/false mask to avoid as many new allocations as possible
   */
  private final boolean[] mask;

  /**
   * The spacing between samples
   */
  private final float spacing;

  /**
   * The length in samples
   */
  private final int length;

  /**
   * Creates a mask instance for a specific channel and near-field range.
   * @param channel    The channel in question
   * @param spacing The near-field range
   */
  KernelMask(ChannelData channel, float spacing) {
    // The field keeps the channel's sample distance. The constructor argument of the same name is
    // the near-field range.
    this.spacing = channel.getSampleDistance();
    this.length = channel.getSampleCount();
    mask = new boolean[length];
    Arrays.fill(mask, true);
    maskNearField(spacing);
  }

  /**
   * Whether this instance matches a specific channel
   * @param channel The channel in question
   * @return true if and only if the instance matches that channel.
   */
  boolean matches(ChannelData channel) {
    // Exact float comparison: any change in sample distance, however small, counts as a different
    // channel.
    return channel.getSampleDistance() == spacing && channel.getSampleCount() == length;
  }

  /**
   * Masks the nearfield.
   * @param spacing The near-field range
   */
  private void maskNearField(float spacing) {
    // Whole samples inside the near field, truncated and clamped to [0, length]. Example: range
    // 1.0 with distance 0.3 gives 3, so samples 0 to 2 are masked.
    int maskEnd = clampIndex((int) (spacing/this.spacing));
    Arrays.fill(mask, 0, maskEnd, false);
  }

  /**
   * Clamps the input value to the range of the mask array.
   * @param in The input value that is to be clamped to the range.
   */
  private int clampIndex(int in) {
    return Math.min(
        Math.max(
            in,
            0
        ),
        mask.length
    );
  }

  /**
   * Returns the field itself, so writes through it change the mask for every later matching
   * channel.
   */
  public boolean[] getMask() {
    return mask;
  }
}
