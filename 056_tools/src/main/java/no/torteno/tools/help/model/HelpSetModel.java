/*
 * Public, mutable and empty at start; get gives null for an id that isn't in the map.
 */
package no.torteno.tools.help.model;

import java.util.HashMap;
import java.util.Map;

/**
 * The contents of a help set's build/helpSet.json: each topic id with the page it opens.
 */
public class HelpSetModel {

    public Map<String, String> idToHref = new HashMap<>();
}
