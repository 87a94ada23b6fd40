/*
 * Builds the stand-alone window's menu bar from the app, its GUI module and that module's session,
 * all captured once in the constructor. The File menu calls the app's open and exit actions and
 * opens the transducer and calibration dialogs. The View menu flips or selects session display
 * properties and the app's vertical-panel flag, and the Preprocessing menu holds one dialog item
 * per sonar type. A Debug menu is appended only when the launcher runs in debug mode.
 */
package no.torteno.profos.gui;

import java.awt.event.KeyEvent;
import java.util.List;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;

import no.torteno.korona.data.echosounder.calibration.ui.CalibrationEditor;
import no.torteno.profos.core.data.DataSource;
import no.torteno.profos.core.data.SonarType;
import no.torteno.profos.core.data.ValueType;
import no.torteno.profos.gui.ProfosDialogs;
import no.torteno.profos.gui.ProfosGui;
import no.torteno.profos.gui.ProfosSession;
import no.torteno.tools.Launcher;
import no.torteno.tools.observable.Property;
import no.torteno.tools.swing.LazyMenus;
import no.torteno.tools.swing.icons.MenuIcon;
import no.torteno.tools.util.debug.DebugMenu;

final class MenuBuilder {

    private final ProfosApp app;
    private final JMenuBar menuBar = new JMenuBar();
    private final ProfosGui profosFeature;
    private final ProfosSession session;

    /**
     * Menus are appended in the order File, View, Preprocessing, then the optional Debug menu,
     * which is their left-to-right order on the bar.
     */
    MenuBuilder(ProfosApp app) {
        this.app = app;
        this.profosFeature = app.getPlugin();
        this.session = profosFeature.getSession();
        menuBar.add(createFileMenu());
        menuBar.add(createViewMenu());
        menuBar.add(createPreprocessingMenu());
        if (Launcher.isDebug()) {
            menuBar.add(DebugMenu.create(ProfosApp.settings))
                    .setMnemonic(KeyEvent.VK_D);
        }
    }

    JMenuBar getMenuBar() {
        return menuBar;
    }

    private JMenu createFileMenu() {
        JMenu menu = new JMenu("File");
        menu.setMnemonic(KeyEvent.VK_F);
        {
            JMenuItem item = menu.add("Open Files...");
            MenuIcon.OPEN.apply(item);
            item.setMnemonic(KeyEvent.VK_O);
            item.setAccelerator(
                    KeyStroke.getKeyStroke(
                            KeyEvent.VK_O,
                            KeyEvent.CTRL_DOWN_MASK
                    ));
            item.addActionListener(e -> app.openFiles());
        }
        menu.addSeparator();
        {
            JMenuItem item = menu.add("Edit PROFOS transducer...");
            MenuIcon.EDIT.apply(item);
            item.setMnemonic(KeyEvent.VK_E);
            item.addActionListener(e -> {
                ProfosDialogs.editTransducer(session, app.getFrame());
            });
        }
        {
            JMenuItem item = menu.add("Edit calibration...");
            item.setMnemonic(KeyEvent.VK_C);
            item.addActionListener(e -> {
                // The calibration editor opens on the parent directory of the first selected
                // source's file; with no selection a message is shown instead and nothing is
                // edited.
                List<DataSource> ts = session.getSelection().getSources();
                if (ts.isEmpty()) {
                    JOptionPane.showMessageDialog(profosFeature.getComponent(),
                            "No data selected.");
                    return;
                }
                CalibrationEditor.edit(ts.getFirst().getPath().getParent(), profosFeature.getComponent());
            });
        }
        menu.addSeparator();
        {
            JMenuItem item = menu.add("Exit");
            MenuIcon.EXIT.apply(item);
            item.setMnemonic(KeyEvent.VK_X);
            item.addActionListener(e -> {
                app.exit();
            });
        }
        return menu;
    }

    private JMenu createViewMenu() {
        JMenu menu = new JMenu("View");
        menu.setMnemonic(KeyEvent.VK_V);
        // Item creation is handed to LazyMenus.onShow instead of running here, so the check marks
        // come from the property values at the time that callback runs.
        LazyMenus.onShow(menu, () -> {
            menu.add(createToggleItem("Fix", KeyEvent.VK_X, session.getDisplaySettings().fix));
            menu.add(createToggleItem("Bow up", KeyEvent.VK_B, session.getDisplaySettings().bowUp));

            menu.addSeparator();

            // Sv and TS share one value-type property, so picking one replaces the other; each
            // item is checked only if the property equals its own value.
            menu.add(createSelectItem("Sv", KeyEvent.VK_S, session.getDisplayOptions().valueType(), ValueType.SV));
            menu.add(createSelectItem("TS", KeyEvent.VK_T, session.getDisplayOptions().valueType(), ValueType.TS));

            menu.addSeparator();

            menu.add(createToggleItem("Vertical", KeyEvent.VK_V, app.verticalVisible));
        });

        return menu;
    }

    /**
     * The check icon reflects the property only at creation. Clicking negates the current value,
     * so true becomes false, and this listener does not touch the icon itself.
     */
    private static JMenuItem createToggleItem(
            String label,
            int mnemonic,
            Property<Boolean> setting) {
        JMenuItem item = new JMenuItem(label);
        MenuIcon.check(setting.get())
                .apply(item);
        item.setMnemonic(mnemonic);
        item.addActionListener(e -> {
            setting.set(!setting.get());
        });
        return item;
    }

    /**
     * Checked when setting.get().equals(value), so the property must hold a non-null value when
     * the item is built; clicking stores value as given.
     */
    private static <T> JMenuItem createSelectItem(
            String label,
            int mnemonic,
            Property<T> setting,
            T value) {
        JMenuItem item = new JMenuItem(label);
        MenuIcon.check(setting.get().equals(value))
                .apply(item);
        item.setMnemonic(mnemonic);
        item.addActionListener(e -> setting.set(value));
        return item;
    }

    /**
     * Both items come from the shared preprocessing-item factory and differ only in label,
     * mnemonic and sonar type.
     */
    private JMenu createPreprocessingMenu() {
        JMenu menu = new JMenu("Preprocessing");
        menu.setMnemonic(KeyEvent.VK_P);
        menu.add(ProfosDialogs.preprocessingItem(
                "Omni",
                KeyEvent.VK_O,
                session,
                SonarType.OMNI,
                profosFeature.getComponent()));
        menu.add(ProfosDialogs.preprocessingItem(
                "Vertical",
                KeyEvent.VK_V,
                session,
                SonarType.VERTICAL,
                profosFeature.getComponent()));
        return menu;
    }
}
