/*
 * Text column whose constructor passes an empty string to TextValue and whose display width is
 * fixed at twenty characters.
 */
package no.torteno.school.processing.aspect.file;

import no.torteno.korona.util.value.TextValue;
import no.torteno.tools.param.ParameterName;

final class FileNameColumn extends TextValue {

    FileNameColumn(ParameterName name) {
        super(name, "");
    }

    public int getWidth() {
        return 20;
    }

}
