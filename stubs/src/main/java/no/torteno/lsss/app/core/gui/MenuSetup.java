// Stand-in for the desktop host's menu set-up: the menus a plug-in may add entries to.
package no.torteno.lsss.app.core.gui;

import java.util.ArrayList;
import java.util.List;

import no.torteno.lsss.app.core.gui.settings.SettingsPanel;

public class MenuSetup {
    private final List<SettingsPanel> settingsMenu = new ArrayList<>();

    /**
     * The settings pages, one menu entry each.
     */
    public List<SettingsPanel> getSettingsMenu() {
        return settingsMenu;
    }
}
