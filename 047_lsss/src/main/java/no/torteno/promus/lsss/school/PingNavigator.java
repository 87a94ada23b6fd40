/*
 * Measures how far a sample stays present when stepping a ping's angle index in one direction. The
 * GridSpec moves the angle one step, and the Ping is asked whether the sample at the new angle
 * contains the given value.
 */
package no.torteno.promus.lsss.school;

import no.torteno.promus.core.grid.GridSpec;
import no.torteno.promus.model.Ping;

public class PingNavigator {

    private final Ping grid;
    private final GridSpec angleTransform;

    public PingNavigator(final Ping grid, final GridSpec angleTransform) {
        this.grid = grid;
        this.angleTransform = angleTransform;
    }

    /**
     * Returns the number of steps taken before the sample is absent, or maxAngleShift + 1 if every
     * step holds it. For example, with maxAngleShift 2, present at step 0 and absent at step 1,
     * the result is 1.
     */
    public int countSteps(
            final PingDirection direction, int angle, final int firstRandomSample, final int maxAngleShift) {
        int stepCount = 0;
        for (int i = 0; i <= maxAngleShift; ++i, ++stepCount) {
            switch (direction) {
                case THETA_POS:
                    angle = angleTransform.nextTheta(angle);
                    break;
                case THETA_NEG:
                    angle = angleTransform.previousTheta(angle);
                    break;
                case PHI_POS:
                    angle = angleTransform.nextPhi(angle);
                    break;
                case PHI_NEG:
                    angle = angleTransform.previousPhi(angle);
                    break;
            }
            // A negative angle from the grid spec stops the walk with Integer.MAX_VALUE instead of
            // a count.
            if (angle < 0) {
                return Integer.MAX_VALUE;
            }
            if (!grid.getSample(angle).contains(firstRandomSample)) {
                return stepCount;
            }
        }
        return stepCount;
    }

}
