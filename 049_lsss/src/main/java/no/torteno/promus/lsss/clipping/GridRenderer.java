/*
 * Scene node that draws two grids with lighting off: first a CellGrid, then the ShellGrid's
 * clipped surfaces. updateFromData rebuilds both from echo data, a transform and the shared
 * PromusGridConf. collectResources compiles only the ShellGrid shaders, and render needs them
 * before it draws. update always returns false.
 */
package no.torteno.promus.lsss.clipping;

import com.jogamp.opengl.GL2;

import java.util.List;

import no.torteno.korona.data.echo.EchoData;
import no.torteno.promus.lsss.config.PromusGridConf;
import no.torteno.tools.graphics.GlResource;
import no.torteno.tools.graphics.GlUtil;
import no.torteno.tools.render.scene.SceneNode;
import no.torteno.tools.math.geometry.Transform;

final class GridRenderer extends SceneNode {

    private final PromusGridConf settings;
    private final CellGrid shellGrid = new CellGrid();
    private final ShellGrid sectorGrid = new ShellGrid();

    GridRenderer(PromusGridConf settings) {
        this.settings = settings;
    }

    @Override
    public void collectResources(GL2 gl, List<GlResource> utils) {
        sectorGrid.initShaders(gl, utils);
    }

    @Override
    protected boolean update(GL2 gl) {
        return false;
    }

    @Override
    protected void draw(GL2 gl) {
        // The grids are drawn without lighting.
        GlUtil.disableLighting(gl);
        shellGrid.drawCells(gl);
        sectorGrid.render(gl);
    }

    /**
     * The ShellGrid keeps its previous geometry when the data has no EchoConfiguration.
     */
    void updateFromData(EchoData data, Transform transform) {
        shellGrid.buildCells(data, transform, settings);
        sectorGrid.buildGrids(data, settings, transform);
    }

}
