/*
 * For each data object, passes the configured depth parameter to b on every entry of data.n(), so
 * all entries receive the same value.
 */
package no.torteno.promus.transducer;

import no.torteno.korona.computation.l;
import no.torteno.korona.computation.n;
import no.torteno.korona.data.e.f;
import no.torteno.korona.data.e.u;

final class TransducerDepthComputation extends n {
    private final TransducerDepthParameters params;

    TransducerDepthComputation(final TransducerDepthParameters parent,
            final l cec, final u di) {
        super(parent, cec, di);
        this.params = parent;
    }

    @Override
    protected void d(final f data) {
        data.n()
                .forEach(entry -> entry.b(params.depth.g()));
    }
}
