package no.torteno.tools.help;

import java.awt.event.KeyEvent;
import java.util.ServiceLoader;

import javax.swing.JMenuItem;

import no.torteno.tools.ui.icons.Icons;

import org.jetbrains.annotations.Nullable;

public class HelpSystem {

    private final HelpSet helpSet;
    private final HelpConfig config;
    @Nullable
    private HelpDisplayer displayer;

    public HelpSystem(HelpSet helpSet, HelpConfig config) {
        // Attaches the help set before the fields are set. Children added to it afterwards inherit
        // this system.
        helpSet.setSystem(this);
        this.helpSet = helpSet;
        this.config = config;
    }

    public HelpSet getHelpSet() {
        return helpSet;
    }

    public HelpConfig getConfig() {
        return config;
    }

    /**
     * Synchronized so the displayer is created only once. The first service found wins; without
     * one, a displayer that only logs is used.
     */
    public synchronized HelpDisplayer getDisplayer() {
        if (displayer == null) {
            // The displayer is looked up through the service loader, with a fallback
            // that only logs a warning.
            displayer = ServiceLoader.load(HelpDisplayerService.class)
                    .findFirst()
                    .map(service -> service.createDisplayer(this))
                    .orElseGet(FallbackHelpDisplayer::new);
        }
        return displayer;
    }

    public HelpTopic getRootTopic() {
        return helpSet.getRootTopic();
    }

    /**
     * Returns a menu item that displays the contents of the help set.
     */
    @SuppressWarnings("unused")
    public JMenuItem createMenuItem() {
        JMenuItem menuItem = Icons.help.applyTo(new JMenuItem("Help topics"));
        menuItem.setMnemonic(KeyEvent.VK_H);
        getRootTopic().bindToMenuItem(menuItem);
        return menuItem;
    }

}
