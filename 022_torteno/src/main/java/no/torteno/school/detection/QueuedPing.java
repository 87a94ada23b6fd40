package no.torteno.school.detection;

import no.torteno.profos.model.DataEntry;

/**
 * A cell waiting in the grower's queue: the ping, its beam and its sample.
 */
record QueuedPing(DataEntry key, int beam, int sample) {
}
