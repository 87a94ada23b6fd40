/*
 * Builds the Swing panel for OmniTool: a white panel holding the playback toolbar, undo and redo
 * actions on the school registry's undo manager, hover descriptions of scene points, and the mouse
 * and key routing for the scene component. It ends by activating the current tool, which OmniTool
 * must have set beforehand.
 */
package no.torteno.b.c.d.e.info;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Point;

import javax.swing.JComponent;
import javax.swing.JPanel;

import no.torteno.lsss.LsssContext;
import no.torteno.lsss.gui.ModulePanel;
import no.torteno.lsss.info.HoverInfo;
import no.torteno.playback.PlaybackPanel;
import no.torteno.tools.swing.MouseWatcher;
import no.torteno.tools.swing.SwingSupport;

final class ViewPanel extends ModulePanel {
    final PlaybackPanel toolbar;
    final JPanel panel;
    final HoverInfo pointerHandler;

    ViewPanel(OmniTool tool) {
        super(tool);
        this.panel = new JPanel(new BorderLayout());
        toolbar = new PlaybackPanel(tool.playback);
        panel.setBackground(Color.WHITE);
        panel.add(toolbar.getComponent());

        // The action keys "undo" and "redo" must match the names KeyBindingListener binds while
        // the pointer is over the panel.
        panel.getActionMap()
            .put("undo", SwingSupport.action(tool.schools.getUndoManager()::undo));
        panel.getActionMap()
            .put("redo", SwingSupport.action(tool.schools.getUndoManager()::redo));
        new MouseWatcher(panel, new KeyBindingListener(this));

        var sceneComp = tool.scene.getComponent();
        // Drag-and-drop and paste onto the scene go through the session data plugin's transfer
        // handler.
        sceneComp.setTransferHandler(tool.session.getDataPlugin().getTransferHandler());

        LsssContext projection = tool.getApplication();
        PointInfo pointInfo = new PointInfo(tool);
        pointerHandler = new HoverInfo(
            projection, sceneComp, point -> {
                return pointInfo.describe(point);
            });
        // Active-layer changes in playback refresh the hover info.
        tool.playback.getActiveLayerChanges().addListener(pointerHandler);

        MouseKeyHandler mouseKeyHandler = new MouseKeyHandler(tool);
        sceneComp.addKeyListener(mouseKeyHandler);
        sceneComp.addMouseListener(mouseKeyHandler);
        sceneComp.addMouseMotionListener(mouseKeyHandler);
        sceneComp.addMouseWheelListener(mouseKeyHandler);

        tool.currentTool.setActive(true);
    }

    @Override
    public JComponent getComponent() {
        return panel;
    }

}
