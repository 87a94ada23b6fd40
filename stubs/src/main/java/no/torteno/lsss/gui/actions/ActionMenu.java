// Stand-in for the desktop host's menu of actions a plug-in adds to the menu bar.
package no.torteno.lsss.gui.actions;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.Icon;
import javax.swing.JMenu;

import org.jetbrains.annotations.Nullable;

public class ActionMenu {
    private final String name;
    @Nullable
    private final Icon icon;
    private final List<Action> actions = new CopyOnWriteArrayList<>();

    public ActionMenu(String name, @Nullable Icon icon) {
        this.name = name;
        this.icon = icon;
    }

    public String getName() {
        return name;
    }

    public void add(Action action) {
        actions.add(action);
    }

    public List<Action> getActions() {
        return List.copyOf(actions);
    }

    /** The menu as Swing shows it: one item per action. */
    public JMenu toMenu() {
        JMenu menu = new JMenu(name);
        menu.setIcon(icon);
        for (Action action : actions) {
            menu.add(action.getTitle()).addActionListener(e -> action.perform());
        }
        return menu;
    }
}
