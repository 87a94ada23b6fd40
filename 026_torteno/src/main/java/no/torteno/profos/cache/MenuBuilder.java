/*
 * Builds the standalone window's menu bar from File, View and Preprocessing menus, reading the
 * playback panel and its viewer from the owning frame once, at construction. File items call back
 * into the frame to open files or shut down, and pass the viewer to shared editor actions. View
 * items toggle or pick values of shared properties, and Preprocessing items come ready-made from
 * the viewer actions. The owner's module must therefore exist before this is built.
 */
package no.torteno.profos.cache;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.List;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;

import no.torteno.korona.data.io.calibration.editor.CalibrationDialog;
import no.torteno.profos.core.model.Attribute;
import no.torteno.profos.core.model.MenuItemKind;
import no.torteno.profos.core.model.SampleKind;
import no.torteno.profos.playback.PlaybackPanel;
import no.torteno.profos.playback.Viewer;
import no.torteno.profos.playback.ViewerActions;
import no.torteno.tools.event.Property;
import no.torteno.tools.swing.MenuPopulator;
import no.torteno.tools.swing.menu.MenuItemStyle;

class MenuBuilder {

    private final MainFrame owner;
    private final JMenuBar menuBar = new JMenuBar();
    private final PlaybackPanel plugin;
    private final Viewer session;

    MenuBuilder(MainFrame owner) {
        this.owner = owner;
        this.plugin = owner.getModule();
        this.session = plugin.getViewer();
        menuBar.add(createFileMenu());
        menuBar.add(createViewMenu());
        menuBar.add(createPreprocessingMenu());
    }

    JMenuBar getMenuBar() {
        return menuBar;
    }

    private JMenu createFileMenu() {
        JMenu menu = new JMenu("File");
        menu.setMnemonic(KeyEvent.VK_F);
        // Ctrl+O opens the file dialog, which stops playback before showing.
        JMenuItem item = MenuItemStyle.OPEN.applyTo(menu.add("Open Files..."));
        item.setMnemonic(KeyEvent.VK_O);
        item.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_O, InputEvent.CTRL_DOWN_MASK));
        item.addActionListener(ignored -> owner.openFiles());
        menu.addSeparator();
        item = MenuItemStyle.EDIT.applyTo(menu.add("Edit PROFOS transducer..."));
        item.setMnemonic(KeyEvent.VK_E);
        item.addActionListener(ignored -> ViewerActions.editTransducer(session, owner.getFrame()));
        item = menu.add("Edit calibration...");
        item.setMnemonic(KeyEvent.VK_C);
        // Calibration is edited for the folder of the first selected attribute's file; with files
        // from two folders selected, only the first one's folder is used. With nothing selected a
        // message is shown instead.
        item.addActionListener(ignored -> {
            List<Attribute> atts = session.getGrid().getSelection();
            if (atts.isEmpty()) {
                JOptionPane.showMessageDialog(plugin.getComponent(), "No data selected.");
                return;
            }
            CalibrationDialog.show(atts.get(0).getFile().getParent(), plugin.getComponent());
        });
        menu.addSeparator();
        item = MenuItemStyle.EXIT.applyTo(menu.add("Exit"));
        item.setMnemonic(KeyEvent.VK_X);
        // Runs the frame's shutdown: playback stops, the frame is disposed and the instance guard
        // is released.
        item.addActionListener(ignored -> owner.shutdown());
        return menu;
    }

    private JMenu createViewMenu() {
        JMenu menu = new JMenu("View");
        menu.setMnemonic(KeyEvent.VK_V);
        // The items are created inside the block given to the populator, so their check marks and
        // the Text item's captured visibility reflect state read when the block runs.
        MenuPopulator.bind(menu, () -> {
            menu.add(createToggleItem("Fix", KeyEvent.VK_X, session.getNavigator().fix));
            menu.add(createToggleItem("Bow up", KeyEvent.VK_B, session.getNavigator().bowUp));
            menu.addSeparator();
            boolean visible = plugin.getInfoPanel().getComponent().isVisible();
            JMenuItem item = MenuItemStyle.checked(visible).applyTo(menu.add("Text"));
            item.setMnemonic(KeyEvent.VK_E);
            // Sets the opposite of the visibility captured when the item was made; an item built
            // while the panel was visible hides it on click.
            item.addActionListener(ignored -> plugin.getInfoPanel().getComponent().setVisible(!visible));
            menu.addSeparator();
            // Sv and TS write the same property, so at most one of them is checked at a time.
            menu.add(createChoiceItem("Sv", KeyEvent.VK_S, session.getCollection().getSampleKind(), SampleKind.SV));
            menu.add(createChoiceItem("TS", KeyEvent.VK_T, session.getCollection().getSampleKind(), SampleKind.TS));
            menu.addSeparator();
            // Drives the frame's split property, whose change handler shows or hides the tracker
            // pane.
            menu.add(createToggleItem("Vertical", KeyEvent.VK_V, owner.splitVisible));
        });
        return menu;
    }

    private static JMenuItem createToggleItem(String text, int mnemonic, Property<Boolean> setting) {
        JMenuItem item = MenuItemStyle.checked(setting.get()).applyTo(new JMenuItem(text));
        item.setMnemonic(mnemonic);
        // Flips the property's current value rather than the check mark shown, so a click still
        // toggles correctly if the mark is out of date.
        item.addActionListener(ignored -> setting.set(!setting.get()));
        return item;
    }

    private static <T> JMenuItem createChoiceItem(String text, int mnemonic, Property<T> setting, T value) {
        // Checked only when the current value equals the choice; the property must not hold null,
        // or equals is called on null and throws.
        JMenuItem item = MenuItemStyle.checked(setting.get().equals(value)).applyTo(new JMenuItem(text));
        item.setMnemonic(mnemonic);
        item.addActionListener(ignored -> setting.set(value));
        return item;
    }

    /**
     * Omni and Vertical differ only in the item kind passed along with the shared viewer and panel
     * component.
     */
    private JMenu createPreprocessingMenu() {
        JMenu menu = new JMenu("Preprocessing");
        menu.setMnemonic(KeyEvent.VK_P);
        menu.add(ViewerActions.createPreprocessingItem("Omni", KeyEvent.VK_O, session, MenuItemKind.OMNI, plugin.getComponent()));
        menu.add(ViewerActions.createPreprocessingItem("Vertical", KeyEvent.VK_V, session, MenuItemKind.VERTICAL, plugin.getComponent()));
        return menu;
    }
}
