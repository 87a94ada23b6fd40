/*
 * A shape view for the nuclei masks whose tooltip drawable is the shape buffer, shown or hidden by
 * the module's showSurface option.
 */
package no.torteno.promus.lsss.nuclei;

import no.torteno.promus.lsss.aspects.Section;
import no.torteno.promus.lsss.aspects.ShapeView;
import no.torteno.tools.graphics.gl.GlDrawable;

public class NucleiRenderer extends ShapeView {

    /**
     * Constructor.
     * @param target the data to render
     */
    public NucleiRenderer(Section target) {
        super(target);
    }

    @Override
    public GlDrawable getTooltip() {
        // The node's group must be a NucleiModule for this cast.
        NucleiModule parent = (NucleiModule) getNode().getGroup();
        shapeBuffer.setVisible(parent.showSurface.getValue());
        return shapeBuffer;
    }
}
