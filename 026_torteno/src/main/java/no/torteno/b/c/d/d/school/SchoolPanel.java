/*
 * Wraps the school canvas in a white BorderLayout panel and wires up its interaction. Undo and
 * redo actions are registered under the keys that FocusKeyBinder binds while the mouse is over the
 * panel. The canvas gets the plugin's transfer handler and a hover tooltip built by
 * PointInfoBuilder, which is refreshed on track events. It also gets a single input handler for
 * key, mouse, motion and wheel events.
 */
package no.torteno.b.c.d.d.school;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Point;

import javax.swing.JComponent;
import javax.swing.JPanel;

import no.torteno.lsss.info.HoverInfo;
import no.torteno.lsss.view.ViewPanel;

/**
 * Panel wrapper for school visualization.
 */
class SchoolPanel extends ViewPanel {

    final SchoolView school;
    final JPanel panel = new JPanel(new BorderLayout());
    final HoverInfo beamData;

    SchoolPanel(final SchoolView school) {
        super(school);
        this.school = school;
        panel.setBackground(Color.WHITE);
        panel.add(this.school.layerManager.getComponent());

        // These action keys must match the strings FocusKeyBinder puts in the input map.
        panel.getActionMap().put("undo", new UndoAction(this));
        panel.getActionMap().put("redo", new RedoAction(this));

        new FocusKeyBinder(this, panel);

        final JComponent parentComponent = this.school.layerManager.getComponent();
        parentComponent.setTransferHandler(this.school.mapContext.getProfosPlugin().getTransferHandler());
        // A new PointInfoBuilder is created for each tooltip request, so it always reads the
        // view's current state.
        beamData = new HoverInfo(
                this.school.getHost(),
                parentComponent,
                (final Point pt) -> new PointInfoBuilder(this.school).buildTooltip(pt));
        this.school.mapModel.getTrackEvents().addListener(beamData);

        // Keyboard and mouse input handling
        final SchoolInputHandler pml = new SchoolInputHandler(this.school);
        parentComponent.addKeyListener(pml);
        parentComponent.addMouseListener(pml);
        parentComponent.addMouseMotionListener(pml);
        parentComponent.addMouseWheelListener(pml);

        // Activates the view's initial tool, because setActiveNode is not called until the first
        // tool switch.
        school.activeNode.setActive(true);
    }

    public JComponent getComponent() {
        return panel;
    }
}
