// Stand-in for the desktop host's menu bar: the menus plug-ins add.
package no.torteno.lsss.gui.actions;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class MenuBar {
    private final List<ActionMenu> menus = new CopyOnWriteArrayList<>();

    public void addMenu(ActionMenu menu) {
        menus.add(menu);
    }

    public List<ActionMenu> getMenus() {
        return List.copyOf(menus);
    }
}
