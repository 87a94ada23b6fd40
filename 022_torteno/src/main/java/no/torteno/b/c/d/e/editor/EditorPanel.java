/*
 * Builds the editor's Swing view: a white panel holding the map component, with undo and redo
 * actions on the school registry's undo manager. It adds a hover tooltip fed by SchoolPointInfo
 * and one EditorInputListener for keys, clicks, motion and the wheel. The constructor ends by
 * activating the editor's current tool, so that tool goes live only once the panel exists.
 */
package no.torteno.b.c.d.e.editor;

import java.awt.BorderLayout;
import java.awt.Color;

import javax.swing.JComponent;
import javax.swing.JPanel;

import no.torteno.lsss.LsssContext;
import no.torteno.lsss.info.HoverInfo;
import no.torteno.lsss.gui.ModulePanel;
import no.torteno.tools.swing.MouseWatcher;
import no.torteno.tools.swing.SwingSupport;

final class EditorPanel extends ModulePanel {

    final JPanel panel;
    final HoverInfo mapInteraction;

    EditorPanel(SchoolEditor editor) {
        super(editor);
        panel = new JPanel(new BorderLayout());
        panel.setBackground(Color.WHITE);
        panel.add(editor.map.getComponent());

        // These action names must match the ones PanelFocusListener puts into the input map while
        // the pointer is over the panel.
        panel.getActionMap().put("undo", SwingSupport.action(editor.schools.getUndoManager()::undo));
        panel.getActionMap().put("redo", SwingSupport.action(editor.schools.getUndoManager()::redo));
        new MouseWatcher(panel, new PanelFocusListener(this));

        JComponent map = editor.map.getComponent();
        map.setTransferHandler(editor.session.getDataPlugin().getTransferHandler());
        LsssContext application = editor.getApplication();
        SchoolPointInfo tool = new SchoolPointInfo(editor);
        mapInteraction = new HoverInfo(application, map, point -> tool.describe(point));
        // Registering the hover info here lets it react when the playback's active layer changes.
        editor.playback.getActiveLayerChanges().addListener(mapInteraction);

        EditorInputListener listener = new EditorInputListener(editor);
        map.addKeyListener(listener);
        map.addMouseListener(listener);
        map.addMouseMotionListener(listener);
        map.addMouseWheelListener(listener);

        editor.activeHandler.setActive(true);
    }

    @Override
    public JComponent getComponent() {
        return panel;
    }
}
