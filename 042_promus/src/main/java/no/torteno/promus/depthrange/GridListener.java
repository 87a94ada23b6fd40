/*
 * Callback run when a sample grid is reallocated or has new data to show.
 */
package no.torteno.promus.depthrange;

public interface GridListener {

    void onGridChanged(SampleGrid grid);
    
}
