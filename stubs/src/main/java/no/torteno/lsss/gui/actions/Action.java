// Stand-in for the desktop host's menu action: an id, the title shown, an icon, and what it does.
package no.torteno.lsss.gui.actions;

import javax.swing.Icon;

import org.jetbrains.annotations.Nullable;

public abstract class Action {
    private final String id;
    private final String title;
    @Nullable
    private Icon icon;

    protected Action(String id, String title) {
        this.id = id;
        this.title = title;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    @Nullable
    public Icon getIcon() {
        return icon;
    }

    public Action withIcon(@Nullable Icon icon) {
        this.icon = icon;
        return this;
    }

    public abstract void perform();
}
