// Stand-in for the processing engine's selection rule: which items of a data file set a filter keeps.
package no.torteno.korona.data.util.selection;

import no.torteno.korona.data.datamanager.DataFileSet;

@FunctionalInterface
public interface SelectionRule {
    boolean matches(SelectionItem item, DataFileSet data);
}
