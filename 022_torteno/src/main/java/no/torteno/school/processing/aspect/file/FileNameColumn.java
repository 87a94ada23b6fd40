package no.torteno.school.processing.aspect.file;

import no.torteno.korona.util.table.TextColumn;
import no.torteno.tools.param.ParameterName;

final class FileNameColumn extends TextColumn {

    FileNameColumn(ParameterName name) {
        super(name, "");
    }

    /**
     * Fixed display width of 20 characters for the file name column.
     */
    public int getWidth() {
        return 20;
    }

}
