// Stand-in for the desktop host's settings page: one page of the settings dialog, offered by a plug-in.
package no.torteno.lsss.app.core.gui.settings;

import java.awt.BorderLayout;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import no.torteno.lsss.app.core.SettingsStore;
import no.torteno.lsss.app.core.UserRights;
import no.torteno.lsss.app.core.gui.DirectorySetting;
import no.torteno.lsss.plugins.Plugin;
import no.torteno.tools.config.form.Form;
import no.torteno.tools.config.form.fields.FieldFactory;
import no.torteno.tools.config.form.fields.FieldStyle;
import no.torteno.tools.param.ParameterName;

/**
 * The host shows the page under its title in the settings dialog, and builds its contents with {@link #createPanel}.
 */
public abstract class SettingsPanel {
    private final Plugin plugin;

    /**
     * @param name the page's name and the title it is shown under
     */
    protected SettingsPanel(Plugin plugin, ParameterName name) {
        this.plugin = plugin;
    }

    protected SettingsStore getStore() {
        return plugin.getLsssContext().getStore();
    }

    protected UserRights getUserRights() {
        return plugin.getLsssContext().getUserRights();
    }

    /**
     * The data directories set on this page.
     */
    public abstract List<DirectorySetting> getDirectories();

    public abstract JComponent createPanel();

    /**
     * A form with the directory's label and its field, with a chooser for the directory.
     */
    protected Form createSettingsForm(DirectorySetting directory) {
        JPanel panel = new JPanel(new BorderLayout(10, 0));
        FieldFactory fieldFactory = new FieldFactory(new FieldStyle());
        fieldFactory.setDirectories(this::getDirectories);
        Form form = new Form(panel, fieldFactory, List.of(directory));
        panel.add(new JLabel("Directory"), BorderLayout.WEST);
        panel.add(form.createField(directory), BorderLayout.CENTER);
        return form;
    }

    /**
     * Keeps the page at the top left of the dialog, and scrolls it when the dialog is smaller.
     */
    protected JComponent wrap(JComponent page) {
        JPanel top = new JPanel(new BorderLayout());
        top.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        top.add(page, BorderLayout.NORTH);
        JScrollPane scroll = new JScrollPane(top);
        scroll.setBorder(null);
        return scroll;
    }
}
