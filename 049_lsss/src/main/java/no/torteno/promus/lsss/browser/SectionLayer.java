package no.torteno.promus.lsss.browser;

import no.torteno.korona.data.ping.Ping;
import no.torteno.korona.data.util.transform.PingTransform;
import no.torteno.promus.lsss.engine.PromusEngine;
import no.torteno.promus.lsss.engine.ViewTransform;
import no.torteno.tools.math.geometry.Transform;
import no.torteno.tools.math.geometry.Vector3;

/**
 * Implementation of a simple section view.
 */
public final class SectionLayer extends AbstractLayer {
    /**
     * Built in the field initializer with this layer as owner, then added to the render group in
     * the constructor.
     */
    private final BoundsRenderer boundsRenderer = new BoundsRenderer(this);

    public SectionLayer(PromusEngine engine) {
        super(engine);
        getRenderer().add(boundsRenderer);
    }

    public void updateFromFrame(Ping frame, PromusEngine engine) {
        // Compute 3d frame coordinates from 2d coordinates.
        ViewTransform tf = new ViewTransform(engine.getSettings());
        // The frame placed from the origin ping, then the transducer's placement on the vessel.
        Transform plane = new PingTransform(engine.getDepthEngine().getOrigin()).getTransform(frame)
            .multiply(tf.getTransform());

        // Depths are negated into z. The two points mark the extent's lower and upper bounds on
        // the projected frame.
        Vector3 zNear = plane.transformPoint(new Vector3(0, 0, -extent.lo));
        Vector3 zFar = plane.transformPoint(new Vector3(0, 0, -extent.hi));
        // Direction of the depth axis in the transformed coordinate system.
        Vector3 dir = plane.transformPoint(new Vector3(0, 0, 1))
            .subtract(plane.transformPoint(new Vector3(0, 0, 0)))
            .normalize();
        // The depth direction excludes translation because the image of the origin is subtracted.
        // The axes are stored, then the lines are recomputed from them.
        boundsRenderer.setFrame(zNear, zFar, dir);
        setFrame(zNear, zFar, dir);
    }

    /**
     * Updates the current local coordinate systems. Used with user interaction to move the local cuts.
     * @param originNearPlane   origin of the coordinate system on the "near" view plane.
     * @param originFarPlane    origin of the coordinate system on the "far" view plane.
     * @param depthAxis         axis pointing in the "inward" direction.
     */
    public void setFrame(Vector3 originNearPlane, Vector3 originFarPlane, Vector3 depthAxis) {
        // The lines are recomputed here, also when called from updateFromFrame.
        boundsRenderer.updateFrame(originNearPlane, originFarPlane, depthAxis);
    }
}
