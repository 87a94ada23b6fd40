/*
 * Receives the BeamGrid to display; ImagePanel re-renders on each call.
 */
package no.torteno.promus.beam.grid;

interface ModelConsumer {

    void setModel(BeamGrid grid);

}
