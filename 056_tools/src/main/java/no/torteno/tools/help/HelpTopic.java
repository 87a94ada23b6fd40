package no.torteno.tools.help;

import java.awt.event.KeyEvent;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;

import no.torteno.tools.error.ErrorLogs;
import no.torteno.tools.ui.Dialogs;

/**
 * A topic available in a {@link HelpSet}.
 */
@SuppressWarnings("SameParameterValue")
public class HelpTopic {

    private final String topicId;

    private final HelpSet helpSet;

    /**
     * Creates a topic that represents the help set root itself.
     */
    HelpTopic(HelpSet helpSet) {
        // The empty id makes this topic print as "name/" and, for an unnamed set, never valid.
        this.topicId = "";
        this.helpSet = helpSet;
    }

    /**
     * Creates a topic pointing to a resource found within the help set.
     */
    HelpTopic(String topicId, HelpSet helpSet) {
        this.topicId = topicId;
        this.helpSet = helpSet;
    }

    /**
     * Returns the simple name for the topic.
     */
    @Override
    public String toString() {
        return helpSet.getName() + "/" + this.topicId;
    }

    public HelpSet getHelpSet() {
        return helpSet;
    }

    public String getTopicId() {
        return topicId;
    }

    /**
     * Returns true if the help set has a name and its list of topic ids contains
     * this topic.
     */
    public boolean isValid() {
        // An unnamed set is never valid. The first call loads the topic ids from the resource
        // file.
        return !helpSet.getName().isEmpty() && helpSet.getTopicIds().contains(topicId);
    }

    /**
     * Shows the help topic with the displayer of the help set's help system.
     * Only logs a warning if the help set has no help system.
     */
    public void show() {
        HelpSystem system = helpSet.getSystem();
        if (system == null) {
            // Nothing is shown; a topic in a detached help set only produces this warning.
            ErrorLogs.Log.warning("No help system for help id: " + topicId);
        } else {
            system.getDisplayer().show(this);
        }
    }

    /**
     * Binds the help topic to the given button.
     */
    public void bindToButton(JButton button) {
        bindToButtonBase(button);
        KeyStroke help = KeyStroke.getKeyStroke(KeyEvent.VK_F1, 0);
        // Unlike bindToMenuItem, F1 is registered on the button through Dialogs rather than set as
        // an accelerator.
        Dialogs.registerKeyStroke(button, help);
    }

    /**
     * Binds the help topic to the given menu item.
     */
    public void bindToMenuItem(JMenuItem menuItem) {
        bindToButtonBase(menuItem);
        KeyStroke help = KeyStroke.getKeyStroke(KeyEvent.VK_F1, 0);
        menuItem.setAccelerator(help);
    }

    /**
     * Binds the help topic to the given button.
     */
    public void bindToButtonBase(AbstractButton button) {
        // Each call adds one more listener, so binding the same button twice shows the topic twice
        // per press.
        button.addActionListener(e -> {
            show();
        });
    }

}
