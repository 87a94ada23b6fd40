/*
 * An empty class with only a package-private no-argument constructor.
 */
package no.torteno.prombe.lsss.ping2;

class PingEmpty {
    
    PingEmpty() {
    }
    
}
