// Stand-in for the processing engine's offset parameters: the names under which offset files are given.
package no.torteno.korona.computation.offset;

import no.torteno.tools.param.ParameterName;

public final class OffsetParameters {
    public static final ParameterName OFFSET_FILE = new ParameterName("OffsetFile", "Offset file");

    private OffsetParameters() {
    }
}
