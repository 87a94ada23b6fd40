// Stand-in for the desktop host's popup menu of a phantom echogram module.
package no.torteno.lsss.view.echogram.layer;

import java.awt.Point;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

/**
 * The standard items go back to the start of the data or show the time clicked.
 */
public abstract class LayerMenu {
    private final AbstractLayer layer;

    protected LayerMenu(AbstractLayer layer) {
        this.layer = layer;
    }

    protected abstract JPopupMenu createPopupMenu(Point where);

    /** The menu at a point of the module. */
    public JPopupMenu getMenu(Point where) {
        return createPopupMenu(where);
    }

    protected void addStandardItems(Point where, JPopupMenu menu) {
        menu.add("Go to this time").addActionListener(e -> layer.setTime(layer.timeAt(where.getX())));
    }

    /** Closes the module: its data are shown no more. */
    protected JMenuItem getRemoveItem() {
        JMenuItem remove = new JMenuItem("Remove");
        remove.addActionListener(e -> layer.getRenderContext().fileManager().update(false, java.util.List.of()));
        return remove;
    }
}
