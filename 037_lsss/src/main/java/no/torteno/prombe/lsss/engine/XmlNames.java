/*
 * Names used in PROMBE work-file XML; ROOT_ELEMENT and VERSION stay package-private for the root
 * element that WorkFileStore writes.
 */
package no.torteno.prombe.lsss.engine;

/**
 * Identifiers for PROMBE work files.
 */
public class XmlNames {
    
    static final String ROOT_ELEMENT = "prombeWorkFile";
    /**
     * Kept equal to the target version "1" of WorkFileStore's upgrader, which reads this attribute
     * back.
     */
    static final String VERSION = "1";

    public static final String SCHOOLS = "schools";
    public static final String SCHOOL = "school";
    public static final String MASK = "mask";
    public static final String NT_DATE = "ntDate";
    public static final String PING = "ping";
    public static final String BEAM_COUNT = "beamCount";
    public static final String PARAMETERS = "parameters";
    public static final String ALL_PINGS = "allPings";
    public static final String PER_PING = "perPing";
    
    
    private XmlNames() {
        // Disallow instantiation.
    }
}
