// Stand-in for the desktop host's menu action: an id, the title shown, an icon, and what it does.
package no.torteno.lsss.gui.actions;

import javax.swing.Icon;

import org.jetbrains.annotations.Nullable;

public abstract class Action {
    private final String id;
    private final String title;
    @Nullable
    private Icon icon;
    private volatile boolean enabled = true;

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

    /** Whether the host's menus and keys may perform it now. */
    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public abstract void perform();
}
