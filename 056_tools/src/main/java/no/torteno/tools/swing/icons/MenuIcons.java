/*
 * Enumerates menu and toolbar actions, each bound to an icon from Icons. apply sets that icon on a
 * button or menu item and hands the same item back, typed as given, so it can be used inline while
 * building menus and again when a button's action changes.
 */
package no.torteno.tools.swing.icons;

import javax.swing.AbstractButton;
import javax.swing.Icon;

import no.torteno.tools.ui.icons.Icons;

/**
 * The icons of menu items and tool buttons, applied to an item as it is added (and to a button again as its
 * action changes).
 */
public enum MenuIcons {
    OPEN(Icons.open),
    EDIT(Icons.edit),
    EXIT(Icons.power),
    CHECKED(Icons.check),
    UNCHECKED(Icons.empty),
    PLAY_BACKWARD(Icons.playBackward),
    PLAY_FORWARD(Icons.play),
    STEP_BACKWARD(Icons.back),
    STEP_FORWARD(Icons.forward),
    STOP(Icons.stop),
    GROW(Icons.add),
    DELETE(Icons.delete),
    EXPORT(Icons.export),
    UNDO(Icons.undo),
    REDO(Icons.redo),
    VISUALIZER(Icons.information);

    private final Icon icon;

    MenuIcons(Icon icon) {
        this.icon = icon;
    }

    /** The check mark of a toggle or choice item: a check when selected, an empty icon of the same size when not. */
    public static MenuIcons checkmark(boolean selected) {
        return selected ? CHECKED : UNCHECKED;
    }

    public <T extends AbstractButton> T apply(T item) {
        // Returns its argument, so a call such as add(OPEN.apply(new JMenuItem(...))) keeps the
        // item's own type.
        item.setIcon(icon);
        return item;
    }
}
