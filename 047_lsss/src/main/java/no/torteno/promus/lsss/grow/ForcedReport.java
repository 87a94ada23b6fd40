/*
 * A report whose error check answers true regardless of its content.
 */
package no.torteno.promus.lsss.grow;

class ForcedReport extends Report {

    public boolean hasErrors() {
        return true;
    }
}
