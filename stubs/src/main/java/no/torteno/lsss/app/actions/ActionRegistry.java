// Stand-in for the desktop host's action registry: a plug-in's actions, and key bindings by key name, which the host's
// menus and key maps read.
package no.torteno.lsss.app.actions;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.KeyStroke;

import no.torteno.lsss.gui.actions.Action;

import org.jetbrains.annotations.Nullable;

public class ActionRegistry {
    private final String name;
    @Nullable
    private final ActionRegistry parent;
    private final List<Action> actions = new CopyOnWriteArrayList<>();
    private Map<String, Map<KeyStroke, List<ActionBinding>>> keyMap = new HashMap<>();

    /**
     * @param parent the registry whose actions this one adds to, or null
     */
    public ActionRegistry(String name, @Nullable ActionRegistry parent) {
        this.name = name;
        this.parent = parent;
    }

    public String getName() {
        return name;
    }

    @Nullable
    public ActionRegistry getParent() {
        return parent;
    }

    public void add(Action action) {
        actions.add(action);
    }

    public List<Action> getActions() {
        return actions;
    }

    /** The key bindings by key name (such as {@code preprocess}); the map given is used as it is. */
    public void setKeyMap(Map<String, Map<KeyStroke, List<ActionBinding>>> keyMap) {
        this.keyMap = keyMap;
    }

    public Map<String, Map<KeyStroke, List<ActionBinding>>> getKeyMap() {
        return keyMap;
    }
}
