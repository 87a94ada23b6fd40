/*
 * Contract for computations applied to a PingBuffer, each reporting the buffer radius it needs.
 */
package no.privenix.api.korona;

public interface ModuleComputation {

    int getPingBufferRadius() ;
    void compute(PingBuffer pingBuffer);

}
