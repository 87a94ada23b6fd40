/*
 * Shares one help resource, built from a classpath base path and a name; the private constructor
 * keeps the class from being instantiated.
 */
package no.torteno.prombe.support;

import no.torteno.tools.help.HelpResource;

public class HelpSource {
    public static final HelpResource help
        = new HelpResource("no/torteno/prombe/korona/resources/help", "prombe-korona");

    private HelpSource() {}
}
