/*
 * Immutable pair of a fitted pulse's centre range and width, produced by PulseFitter.
 */
package no.torteno.promus.bottom;

class DepthEstimate {
    final float depth;
    final float width;

    DepthEstimate(float depth, float width) {
        this.depth = depth;
        this.width = width;
    }
}
