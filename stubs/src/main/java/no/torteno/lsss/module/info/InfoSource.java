// Stand-in for the desktop host's numeric view source: a module whose info the host can read as values.
package no.torteno.lsss.module.info;

public interface InfoSource {

    /** What the module shows now; empty when it shows nothing. */
    Info buildPingInfo();
}
