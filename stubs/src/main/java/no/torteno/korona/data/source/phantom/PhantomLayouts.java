// Stand-in for the processing engine's phantom layouts: the data size of a synthetic source.
package no.torteno.korona.data.source.phantom;

import no.torteno.korona.data.grid.DataSize;

public final class PhantomLayouts {

    private PhantomLayouts() {
    }

    /** The source's samples per channel, with one channel per level. */
    public static DataSize createLayout(PhantomDataSource source) {
        return new DataSize(source.getSampleCount(), source.getLevels().length);
    }
}
