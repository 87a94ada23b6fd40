/*
 * Displays morphology results. setData fills the two boxes held by BoundingBoxes, a mesh renderer
 * and a chart series. The hover and selected shapes are rebuilt on each request according to the
 * switches on the owning MorphologyModule2. The scroll pane places a surface-area chart above the
 * text once a series has been set.
 */
package no.torteno.promus.lsss.c.a.a.render;

import java.awt.Color;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.SwingUtilities;

import no.torteno.promus.lsss.c.a.render.ComponentNode;
import no.torteno.tools.render.scene.EmptyNode;
import no.torteno.tools.render.scene.GroupNode;
import no.torteno.tools.render.scene.SceneNode;
import no.torteno.tools.math.geometry.Vector3;
import no.torteno.tools.axis.ChartBuilder;
import no.torteno.tools.axis.SeriesSpec;

import org.jetbrains.annotations.Nullable;

public final class MorphologyView extends BoundingBoxes {
    private @Nullable SeriesSpec surfaceSeries;
    private final GroupNode sliceRenderer = new GroupNode();
    private SceneNode meshRenderer = new EmptyNode();
    private final GroupNode boxRenderer = new GroupNode();

    public MorphologyView(ComponentNode model) {
        super(model);
    }

    public void setData(double firstAngle, Vector3 firstCenter, Vector3 firstSize, Color firstColor,
                        double secondAngle, Vector3 secondCenter, Vector3 secondSize, Color secondColor,
                        SurfaceMesh mesh, SeriesSpec surfaceSeries) {
        setBoxes(firstAngle, firstCenter, firstSize, firstColor, secondAngle, secondCenter, secondSize, secondColor);
        setMesh(mesh);
        setSurfaceSeries(surfaceSeries);
    }

    void setSurfaceSeries(SeriesSpec surfaceSeries) {
        this.surfaceSeries = surfaceSeries;
    }

    /**
     * A null mesh becomes an empty node, so getSelectedShape can add meshRenderer without a null
     * check. The new renderer is picked up on the next getSelectedShape call.
     */
    void setMesh(@Nullable SurfaceMesh newMesh) {
        if (newMesh != null) {
            meshRenderer = new TrackRenderer(newMesh);
        } else {
            meshRenderer = new EmptyNode();
        }
    }

    @Override
    public SceneNode getHoverShape() {
        // The group is cleared and refilled on each call, so toggling a box switch takes effect
        // the next time the shape is requested. The owner must be a MorphologyModule2, otherwise
        // the cast throws ClassCastException.
        boxRenderer.clear();
        var options = (MorphologyModule2) getModel().getOwner();
        if (options.showCorrectedBox.getValue()) {
            boxRenderer.add(getFirstBox());
        }
        if (options.showUncorrectedBox.getValue()) {
            boxRenderer.add(getSecondBox());
        }
        return boxRenderer;
    }

    @Override
    public SceneNode getSelectedShape() {
        var options = (MorphologyModule2) getModel().getOwner();
        sliceRenderer.clear();
        if (options.showSchoolSurface.getValue()) {
            sliceRenderer.add(meshRenderer);
        }
        return sliceRenderer;
    }

    @Override
    public JComponent createScrollPane() {
        JScrollPane panel = new JScrollPane(createTextPane());
        // Until setData has supplied a series, only the text pane is shown.
        if (surfaceSeries == null) {
            return panel;
        } else {
            var chart = new ChartBuilder("Surface area", "Resolution in beam direction [m]", "Area [m^2]",
                    List.of(surfaceSeries)).createComponent();
            JSplitPane split = new JSplitPane(JSplitPane.VERTICAL_SPLIT,
                    chart, panel);

            // A proportional divider position has no effect until the split pane has a size, so it
            // is set after the current event has been handled.
            SwingUtilities.invokeLater(() -> {
                split.setDividerLocation(0.5);
            });
            return split;
        }
    }
}
