/*
 * Holds one depth parameter, defaulting to 0, alongside the inherited h and i, and creates a
 * TransducerDepthComputation that applies it to incoming data.
 */
package no.torteno.promus.transducer;

import java.util.List;

import no.torteno.korona.computation.j_2;
import no.torteno.korona.computation.l;
import no.torteno.korona.computation.m;
import no.torteno.korona.computation.n;
import no.torteno.korona.data.e.u;
import no.torteno.tools.m.B;
import no.torteno.tools.m.U;
import no.torteno.tools.m.a_2;
import no.torteno.tools.m.t;

public final class TransducerDepthParameters extends m {

    final t depth = new t(new B("TransducerDepth", "Transducer depth"), 0.0f, U.o, "Sets the transducer depth");

    @Override
    public List<? extends a_2<?>> getParameters() {
        return List.of(h, i, depth);
    }

    public n createComputation(final l cec, final u di) {
        return new TransducerDepthComputation(this, cec, di);
    }

    /**
     * Delegates to createComputation, giving a new computation per call.
     */
    public j_2 c(final l cec, final u di) {
        return createComputation(cec, di);
    }
}
