/*
 * Serves as the beam panel for nucleus masks. Its selected shape is the inherited view, which is
 * enabled or disabled on each request from the owning NucleiSettings' displaySurface flag.
 */
package no.torteno.promus.lsss.c.a.a.nuclei;

import no.torteno.promus.lsss.c.a.render.BeamPanel;
import no.torteno.promus.lsss.c.a.render.ComponentNode;
import no.torteno.tools.render.scene.SceneNode;

public final class NucleiRenderer extends BeamPanel {

    @Override
    public SceneNode getSelectedShape() {
        NucleiSettings settings = (NucleiSettings) getModel().getOwner();
        view.setEnabled(settings.displaySurface.getValue());
        return view;
    }

    public NucleiRenderer(ComponentNode owner) {
        super(owner);
    }

}
