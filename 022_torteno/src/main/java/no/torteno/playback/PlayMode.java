package no.torteno.profos.playback;

import no.torteno.profos.data.model.StepDirection;

/**
 * STOP carries FORWARD so that getStepDirection never returns null. The panel only starts
 * PLAY_FORWARD or PLAY_BACKWARD.
 */
enum PlayMode {
    STOP(StepDirection.FORWARD),
    PLAY_FORWARD(StepDirection.FORWARD),
    PLAY_BACKWARD(StepDirection.BACKWARD);

    private final StepDirection stepDirection;

    PlayMode(StepDirection stepDirection) {
        this.stepDirection = stepDirection;
    }

    StepDirection getStepDirection() {
        return stepDirection;
    }

}
