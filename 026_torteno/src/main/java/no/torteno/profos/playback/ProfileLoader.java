/*
 * Loads the data set for a track through the given executor, away from the caller's thread, and
 * publishes it to the viewer once the load has finished.
 */
package no.torteno.profos.playback;

import java.util.concurrent.Executor;

import no.torteno.profos.data.model.Attribute;
import no.torteno.profos.data.model.ProfosDataSet;
import no.torteno.tools.concurrent.AsyncLoader;
import no.torteno.tools.concurrent.CancelToken;

class ProfileLoader extends AsyncLoader<Attribute, ProfosDataSet> {

    final Viewer viewer;

    ProfileLoader(Viewer viewer, Executor executor) {
        super(executor);
        this.viewer = viewer;
    }

    @Override
    protected ProfosDataSet compute(Attribute a, CancelToken cl) {
        ProfosDataSet result = viewer.getDataSet().createDataSet(a);
        result.load(); // client can expect that the data has been loaded
        return result;
    }

    @Override
    protected void onLoaded(Attribute a, ProfosDataSet t) {
        viewer.publishSample(t);
    }

}
