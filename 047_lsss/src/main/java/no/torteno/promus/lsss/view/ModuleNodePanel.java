/*
 * Settings node for the module that edits the school aspect settings read from the module state at
 * construction. createComponent shows them in a scrollable SettingEditor. buildNode places the
 * base node and those settings under a "module" key.
 */
package no.torteno.promus.lsss.view;

import java.util.Arrays;

import javax.swing.JComponent;
import javax.swing.JScrollPane;

import no.torteno.lsss.ui.ModuleNode;
import no.torteno.lsss.ui.UiContext;
import no.torteno.promus.lsss.PromusModule;
import no.torteno.promus.lsss.aspects.SchoolAspects;
import no.torteno.tools.settings.SettingGroup;
import no.torteno.tools.settings.SettingKey;
import no.torteno.tools.settings.SettingNode;
import no.torteno.tools.settings.editor.SettingEditor;

/**
 * Display available configuration options
 */
public class ModuleNodePanel extends ModuleNode {

    private final SchoolAspects modelSettings;

    public ModuleNodePanel(UiContext parent) {
        super(parent);
        modelSettings = ((PromusModule)getModule(PromusModule.class)).getState().getSchools().getReferenceHolder();
    }

    @Override
    public boolean isLeaf() {
        // Reports itself as a leaf whatever settings it holds.
        return true;
    }

    @Override
    public JComponent createComponent() {
        // Each call builds a new group from the settings' key and children and wraps its editor in
        // a scroll pane.
        return new JScrollPane(new SettingEditor(
                new SettingGroup(modelSettings.getKey() ,modelSettings.getChildren())).getComponent());
    }

    @Override
    public SettingNode buildNode() {
        return new SettingGroup(
                new SettingKey("module"),
                Arrays.asList(
                        super.buildNode(),
                        modelSettings
                ));
    }
}
