/*
 * Base class for tab contents. Subclasses supply the title, component and help topic. They may opt
 * out of being closeable and may override an empty activation hook.
 */
package no.torteno.tools.ui.tabs;

import javax.swing.JComponent;

import no.torteno.tools.WriteOnce;
import no.torteno.tools.help.HelpTopic;

public abstract class TabPanel {

    /**
     * The Tab this panel is attached to, set by register and read by getSelected.
     */
    private final WriteOnce<Tab> selected = new WriteOnce<>();
    /**
     * Starts as false, following Java's default for boolean fields, until setEnabled is called.
     */
    private boolean enabled;

    protected TabPanel() {

    }

    public abstract String getTitle();

    public abstract JComponent getComponent();

    public boolean isCloseable() {
        return true;
    }

    public abstract HelpTopic getHelp();

    public void onActivate() {

    }

    public Tab getSelected() {
        return selected.getValue();
    }

    void register(Tab tab) {
        selected.setValue(tab);
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @Override public String toString() {
        return getTitle();
    }

}
