/*
 * Per-ping source registered under the parameter name "File". getAspect and getResult both go
 * through createRecord, so each call builds a new FileRecord bound to this source and no two calls
 * return the same object.
 */
package no.torteno.school.processing.aspect.file;

import no.torteno.aspect.AspectResult;
import no.torteno.aspect.ColumnItem;
import no.torteno.aspect.PerPingSource;
import no.torteno.tools.param.ParameterName;

public final class FileSource extends PerPingSource {

    public FileSource() {
        super(new ParameterName("File"));
    }

    public FileRecord createRecord() {
        return new FileRecord(this);
    }

    @Override
    public ColumnItem getAspect() {
        return createRecord();
    }

    @Override
    public AspectResult getResult() {
        return createRecord();
    }

}
