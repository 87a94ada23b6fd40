package no.torteno.promus.lsss.browser;

import no.torteno.korona.data.ping.Ping;
import no.torteno.korona.data.util.transform.PingTransform;
import no.torteno.promus.lsss.clipping.SphericalClipRenderer;
import no.torteno.promus.lsss.engine.PromusEngine;
import no.torteno.promus.lsss.engine.ViewTransform;
import no.torteno.tools.gl.transform.ScaleTransform;
import no.torteno.tools.math.geometry.Transform;
import no.torteno.tools.math.geometry.Vector3;

/**
 * Render layer that adds shaders for side and top views.
 */
public final class ShaderLayer extends AbstractLayer {

    private final SphericalClipRenderer topShader;
    private final SphericalClipRenderer sideShader;
    private final ScaleTransform scale;

    public ShaderLayer(PromusEngine engine, ScaleTransform scale, boolean deleteOutside) {
        super(engine);
        this.scale = scale;
        // Discards a fragment when both x and y, taken modulo 20, exceed 4. Only bands 4 units
        // wide every 20 units in x or y remain. For example, x = 3 is kept, while x = y = 10 is
        // discarded.
        String fragmentCode =
            "   bvec3 gt = greaterThan(mod(xyz, vec3(20.0, 20.0, 20.0)), vec3(4.0, 4.0, 4.0));\n" +
            "   bool pattern = gt.x && gt.y;\n" +
            "   if (pattern) discard;\n"
        ;
        String scaleExpression = "0.8 * rad/(2.0*maxR), 0.8 * rad/(2.0*maxR), 1.0";
        // Both shaders use the same fragment code and scale expression. They differ only in the
        // clip bounds set in updateFromFrame.
        topShader = new SphericalClipRenderer(scale, deleteOutside, fragmentCode, scaleExpression);
        sideShader = new SphericalClipRenderer(scale, deleteOutside, fragmentCode, scaleExpression);
        getRenderer().add(sideShader);
        getRenderer().add(topShader);
    }

    /**
     * Updates the clip shaders from the given frame.
     *
     * @param frame observed frame
     * @param engine engine providing the view settings
     */
    public void updateFromFrame(Ping frame, PromusEngine engine) {
        // Compute 3d frame coordinates from 2d coordinates.
        ViewTransform tf = new ViewTransform(engine.getSettings());
        // The frame placed from the origin ping, then the transducer's placement on the vessel.
        Transform plane = new PingTransform(engine.getDepthEngine().getOrigin()).getTransform(frame)
            .multiply(tf.getTransform());

        // Unlike in SectionLayer, the bound points are also passed through the scale transform.
        Vector3 zNear = scale.apply(plane.transformPoint(new Vector3(0, 0, -extent.lo)));
        Vector3 zFar = scale.apply(plane.transformPoint(new Vector3(0, 0, -extent.hi)));
        // Direction of the depth axis in the transformed coordinate system.
        Vector3 dir = plane.transformPoint(new Vector3(0, 0, 1))
            .subtract(plane.transformPoint(new Vector3(0, 0, 0)))
            .normalize();

        topShader.updateFromRegion(frame);
        sideShader.updateFromRegion(frame);
        // The top shader clips at the near bound and the side shader at the far bound, both along
        // the frame's depth direction.
        topShader.setClipBounds(zNear, dir);
        sideShader.setClipBounds(zFar, dir);
    }
}
