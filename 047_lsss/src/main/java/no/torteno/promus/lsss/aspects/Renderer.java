/*
 * Abstract section created by a renderer group. Subclasses draw a school into a viewport from a
 * grid spec and a progress listener, optionally with beam correction and a save-job scheduler.
 */
package no.torteno.promus.lsss.aspects;

import no.torteno.promus.lsss.school.SaveJobScheduler;
import no.torteno.promus.lsss.school.School;
import no.torteno.promus.model.Viewport;
import no.torteno.promus.sonar.grid.GridSpec;
import no.torteno.tools.progress.ProgressListener;

/**
 * A section that renders a school into a viewport.
 */
public abstract class Renderer extends Section {

    protected Renderer(NodeGroup<? extends Renderer> parent) {
        super(parent);
    }

    public abstract void render(School school, Viewport view, final GridSpec grid,
            final ProgressListener progress, boolean useBeamCorrection, SaveJobScheduler saveJobScheduler);
}
