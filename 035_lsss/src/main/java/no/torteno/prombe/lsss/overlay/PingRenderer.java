package no.torteno.prombe.lsss.overlay;

import com.jogamp.opengl.GL2;

import java.util.List;

import no.torteno.prombe.lsss.util.RenderUtils;
import no.torteno.tools.Resources;
import no.torteno.tools.gl.UniformBlock;

/** Рендер данных профиля (ping). */
class PingRenderer extends no.torteno.tools.gl.scene.Renderer {
    private final PingOverlay overlay;
    private final no.torteno.tools.gl.ShaderProgram shaderProgram =
            new no.torteno.tools.gl.ShaderProgram();

    PingRenderer(PingOverlay overlay) {
        this.overlay = overlay;
    }

    /**
     * The program must be compiled before the angle block is attached to it. The textures are
     * initialised independently.
     */
    public void render(GL2 gl, List<no.torteno.tools.gl.GlResource> states) {
       String shaderPath = "no/torteno/prombe/korona/resources/shaders/"; // NON-NLS

        String vert = Resources.readText(shaderPath + "prombePing.vert"); // NON-NLS
        String frag = Resources.readText(shaderPath + "prombePing.frag"); // NON-NLS
       shaderProgram.compile(gl, states, vert, frag);
        gl.glBindFragDataLocation(shaderProgram.getId(), 0, "color");

        overlay.getTexture().init(gl, states);
        overlay.getColormap().init(gl, states);
        overlay.getAngleBlock().init(gl, states, shaderProgram);
    }

    private void setUniforms(PlotScale scale) {
        float maxRadius = scale.getMaxRadius();
        float halfExtent = scale.getHalfExtent();

        shaderProgram.setFloat("xscale", halfExtent);
        shaderProgram.setFloat("xoffset", 0.0f);
        shaderProgram.setFloat("yscale", halfExtent);
        shaderProgram.setFloat("yoffset", -1.0f);
        shaderProgram.setFloat("minR", 0.0f);
        // maxR is the full sample range of the scale, and the angle uniforms come from the current
        // layout.
        shaderProgram.setFloat("maxR", maxRadius);
        shaderProgram.setFloat("minTheta", RenderUtils.toTheta(overlay.getSettings().getMinAngle()));
        shaderProgram.setFloat("maxTheta", RenderUtils.toTheta(overlay.getSettings().getMaxAngle()));
        // Must match the number of entries PingOverlay loads into the angle block from the same
        // layout.
        shaderProgram.setInt("numAngles", overlay.getSettings().getAngles().size());
        shaderProgram.setInt("numSamples", scale.getSampleCount());
       // Sampler units 0 and 1 must match the GL_TEXTURE0 and GL_TEXTURE1 bindings in draw.
       shaderProgram.setInt("texture2d", 0);
        shaderProgram.setInt("colormap", 1);
    }

    protected void draw(GL2 gl) {
        PlotScale scale = overlay.getViewScale();
        UniformBlock angleBlock = overlay.getAngleBlock();

        setUniforms(scale);
       angleBlock.bind(gl);

        // Textures are bound before the program and unbound in reverse order after drawing.
        overlay.getTexture().bind(gl, GL2.GL_TEXTURE0);
        overlay.getColormap().bind(gl, GL2.GL_TEXTURE1);
        shaderProgram.bind(gl);
        Quad.drawQuad(gl, new no.torteno.tools.math.geometry.Vector3(scale.getAspect(), Quad.unit, Quad.unit));
        shaderProgram.unbind(gl);
        overlay.getColormap().unbind(gl, GL2.GL_TEXTURE1);
        overlay.getTexture().unbind(gl, GL2.GL_TEXTURE0);

        angleBlock.unbind(gl);
    }

    /**
     * Отображает точку из мировых координат целевого графа в экранные мировые координаты с учетом масштаба.
     *
     * @param worldPoint Точка в мировых координатах, соответствующих фактическим данным.
     * @return Позиция точки на экранных мировых координатах.
     */
    private no.torteno.tools.math.geometry.Vector3 localToScreen(no.torteno.tools.math.geometry.Vector3 worldPoint) {
        // Inverse of the scaling in screenToLocal, without the parent's mapping. Example: half
        // extent 100 maps (0.5, 1, z) to (50, 0, z).
        float halfExtent = overlay.getViewScale().getHalfExtent();
        return worldPoint.translate(0, -1, 0).scale(halfExtent, halfExtent, 1.0f);
    }

    /**
     * Отображает точку с экранных мировых координат в мировые координаты целевого графа.
     *
     * @param worldPoint Точка в экранных мировых координатах.
     * @return Позиция точки на мировых координатах, соответствующих фактическим данным.
     */
    @Override
    public no.torteno.tools.math.geometry.Vector3 screenToLocal(no.torteno.tools.math.geometry.Vector3 worldPoint) {
        float halfExtent = overlay.getViewScale().getHalfExtent();
        // Divides x and y by the half extent and shifts y up by 1, then hands the point to the
        // parent if there is one. Example: half extent 100 maps (50, 0, z) to (0.5, 1, z).
        no.torteno.tools.math.geometry.Vector3 plotPoint = worldPoint.scale(1 / halfExtent,
                1 / halfExtent, 1.0f).translate(0, 1, 0);
        return getParent() != null
                ? getParent().screenToLocal(plotPoint)
                : plotPoint;
    }

    /**
     * Отображает точку из мировых координат целевого графа в экранные мировые координаты с учетом масштаба.
     *
     * @param worldPoint Точка в мировых координатах, соответствующих фактическим данным.
     * @return Позиция точки на экранных мировых координатах.
     */
    public no.torteno.tools.math.geometry.Vector3 toScreen(no.torteno.tools.math.geometry.Vector3 worldPoint) {
        float halfExtent = overlay.getViewScale().getHalfExtent();
        // Same mapping as localToScreen, followed by the parent's toScreen when a parent exists.
        no.torteno.tools.math.geometry.Vector3 plotPoint = worldPoint.translate(0, -1, 0).scale(halfExtent, halfExtent, 1.0f);
        return getParent() != null
                ? getParent().toScreen(plotPoint)
                : plotPoint;
    }

    /**
     * Вычисляет экранные мировые координаты пересечения линии с плоскостью целевого графа.
     *
     * @param line Линия в экранных мировых координатах.
     * @return Позиция точки пересечения в экранных мировых координатах или (-1, -1, -1), если пересечения нет.
     */
    no.torteno.tools.math.geometry.Vector3 findIntersection(no.torteno.tools.math.geometry.Line line) {
        // The line runs along z through local (0, 1, 0).
        no.torteno.tools.math.geometry.Vector3 linePoint = new no.torteno.tools.math.geometry.Vector3(0, 1, 0);
        no.torteno.tools.math.geometry.Vector3 lineDirection = new no.torteno.tools.math.geometry.Vector3(0, 0, 1);

        // Both points are taken to screen space through toScreen, so the parent's mapping is
        // included in the line.
        no.torteno.tools.math.geometry.Vector3 screenPoint = localToScreen(linePoint);
        no.torteno.tools.math.geometry.Vector3 screenDirection = localToScreen(linePoint.add(lineDirection));

        no.torteno.tools.math.geometry.Vector3 screenLinePoint = toScreen(linePoint);
        no.torteno.tools.math.geometry.Vector3 screenLineDirection = toScreen(linePoint.add(lineDirection));
        no.torteno.tools.math.geometry.Vector3 screenLineDelta = screenLineDirection
                .subtract(screenLinePoint)
                .normalize();

        no.torteno.tools.math.geometry.Vector3 intersection = line.intersect(screenLinePoint, screenLineDelta);
        // (-1, -1, -1) marks no intersection; callers must test for this value.
        if (intersection != null)
            return intersection;
        else
            return new no.torteno.tools.math.geometry.Vector3(-1.0f, -1.0f, -1.0f);
    }
}
