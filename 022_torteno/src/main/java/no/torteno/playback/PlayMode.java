/*
 * Lists the playback states and gives each the direction a play task steps in; STOP also carries
 * forward.
 */
package no.torteno.playback;

import no.torteno.profos.model.Direction;

enum PlayMode {
    STOP(Direction.FORWARD),
    PLAY_FORWARD(Direction.FORWARD),
    PLAY_BACKWARD(Direction.BACKWARD);

    private final Direction stepDirection;

    PlayMode(Direction stepDirection) {
        this.stepDirection = stepDirection;
    }

    Direction getStepDirection() {
        return stepDirection;
    }

}
