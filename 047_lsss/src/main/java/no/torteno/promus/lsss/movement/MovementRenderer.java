/*
 * A details view for a GravityCenterProcessor that supplies the 3D legend, rebuilding its drawable
 * group on each request according to the factory's showGravityCenter option.
 */
package no.torteno.promus.lsss.movement;

import com.jogamp.opengl.glu.GLU;

import no.torteno.promus.lsss.aspects.DetailsView;
import no.torteno.promus.lsss.aspects.Section;
import no.torteno.tools.graphics.gl.GlDrawable;
import no.torteno.tools.graphics.gl.GlGroup;

public class MovementRenderer extends DetailsView {

    private final GlGroup drawable = new GlGroup();
    /**
     * Used by the gravity-centre drawer for its spheres, cones and disks.
     */
    final GLU glu = new GLU();

    final GravityCenterProcessor getProcessor() {
        // The section given to the constructor must be a GravityCenterProcessor, or this cast
        // fails.
        return (GravityCenterProcessor) getNode();
    }

    @Override
    public GlDrawable getLegend() {
        // Emptied first so that repeated calls never stack drawers; the same group object is
        // returned each time, and it is empty when the option is off.
        drawable.clear();
        if (((MovementFactory)getProcessor().getGroup()).showGravityCenter.getValue()) {
            drawable.add(new GravityCenterGlDrawer(this));
        }
        return drawable;
    }



    /**
     * Constructor.
     * @param parent the data to render
     */
    public MovementRenderer(Section parent) {
        super(parent);
    }
}
