/*
 * Node type for renderers that turn a whole school into output, given a sampler, an echo
 * configuration, a cancel token and a save scheduler.
 */
package no.torteno.promus.lsss.c.a.render;

import no.torteno.promus.echo.EchoConfiguration;
import no.torteno.korona.data.util.transform.PingTransform;
import no.torteno.promus.lsss.school.SaveJobScheduler;
import no.torteno.promus.lsss.grow.School;
import no.torteno.tools.concurrent.CancelToken;

public abstract class Renderer extends ComponentNode {

    protected Renderer(Section<? extends Renderer> owner) {
        super(owner);
    }

    /**
     * Render the given school.
     */
    public abstract void render(School school, PingTransform sampler, EchoConfiguration config, CancelToken tracker, boolean regrow, SaveJobScheduler callback);
}
