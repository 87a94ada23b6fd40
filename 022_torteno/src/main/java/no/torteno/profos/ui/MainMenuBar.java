/*
 * Builds the standalone window's menu bar from a MainFrame, taking its workspace panel and that
 * panel's model once at construction. File items open files, edit the transducer and calibration,
 * and exit through MainFrame.shutdown. View items set observable flags on the model and on
 * MainFrame.verticalLayout, and the Preprocessing menu delegates to MenuFactory for the omni and
 * vertical beams. A developer menu is added only in developer mode.
 */
package no.torteno.profos.ui;

import java.awt.event.KeyEvent;
import java.util.List;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;

import no.torteno.korona.data.sonar.calibration.ui.CalibrationEditor;
import no.torteno.playback.MenuFactory;
import no.torteno.playback.PlaybackModel;
import no.torteno.playback.PlaybackPanel;
import no.torteno.profos.model.BeamType;
import no.torteno.profos.model.DataEntry;
import no.torteno.profos.model.EchoType;
import no.torteno.tools.Environment;
import no.torteno.tools.common.developer.DeveloperMenu;
import no.torteno.tools.observable.ObservableValue;
import no.torteno.tools.swing.icons.MenuIcons;
import no.torteno.tools.ui.Dialogs;

final class MainMenuBar {

    private final MainFrame mainFrame;
    private final JMenuBar menuBar = new JMenuBar();
    private final PlaybackPanel plugin;
    private final PlaybackModel service;

    MainMenuBar(MainFrame mainFrame) {
        this.mainFrame = mainFrame;

        // The workspace must already exist on mainFrame, because its model is captured here and
        // used by every menu action.
        this.plugin = mainFrame.getWorkspace();
        this.service = plugin.getModel();

        menuBar.add(createFileMenu());
        menuBar.add(createViewMenu());
        menuBar.add(createPreprocessingMenu());

        if (Environment.isDeveloperMode()) {
            JMenu developerMenu = menuBar.add(DeveloperMenu.create(MainFrame.session));
            developerMenu.setMnemonic(KeyEvent.VK_D);
        }
    }

    JMenuBar getMenuBar() {
        return menuBar;
    }

    // File menu

    private JMenu createFileMenu() {
        JMenu fileMenu = new JMenu("File");
        fileMenu.setMnemonic(KeyEvent.VK_F);

        JMenuItem openFiles = MenuIcons.OPEN.apply(fileMenu.add("Open Files..."));
        openFiles.setMnemonic(KeyEvent.VK_O);
        openFiles.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_O, java.awt.event.KeyEvent.CTRL_DOWN_MASK));
        openFiles.addActionListener(_ -> mainFrame.openFiles());

        fileMenu.addSeparator();

        JMenuItem editParameters = MenuIcons.EDIT.apply(fileMenu.add("Edit PROFOS transducer..."));
        editParameters.setMnemonic(KeyEvent.VK_E);
        editParameters
                .addActionListener(_ -> MenuFactory.showParameters(this.service, this.mainFrame.getFrame()));

        JMenuItem editCalibration = fileMenu.add("Edit calibration...");
        editCalibration.setMnemonic(KeyEvent.VK_C);
        // Calibration is edited only for the folder of the first loaded file. With no files, a
        // message is shown instead; for example, files /d/a.raw and /e/b.raw open the editor for
        // /d.
        editCalibration.addActionListener(_ -> {
            List<DataEntry> selectedData = service.getSceneData()
                    .getFiles();
            if (selectedData.isEmpty()) {
                JOptionPane.showMessageDialog(plugin.getComponent(), "No data selected.");
                return;
            }
            var source = selectedData.getFirst().getPath();
            CalibrationEditor.edit(source.getParent(), plugin.getComponent());
        });

        fileMenu.addSeparator();

        JMenuItem exit = MenuIcons.EXIT.apply(fileMenu.add("Exit"));
        exit.setMnemonic(KeyEvent.VK_X);
        // Exit uses the same shutdown path that stops playback, closes files, disposes the frame
        // and stops the session.
        exit.addActionListener(_ -> mainFrame.shutdown());
        return fileMenu;
    }

    // View menu

    private JMenu createViewMenu() {
        JMenu viewMenu = new JMenu("View");
        viewMenu.setMnemonic(KeyEvent.VK_V);
        // The View entries are not created here but in the supplier handed to Dialogs.populateOnOpen.
        // Each checkmark is computed from its property's value at the moment the item is created.
        Dialogs.populateOnOpen(viewMenu, () -> {
            // display options
            viewMenu.add(
                    createToggleItem("Fix", KeyEvent.VK_X, this.service.getOmniScene().trackingEnabled));
            viewMenu.add(createToggleItem("Bow up", KeyEvent.VK_B,
                    this.service.getOmniScene().headingLocked));

            viewMenu.addSeparator();

            // Sample values
            viewMenu.add(createChoiceItem("Sv", KeyEvent.VK_S, this.service.getLoader().getEchoType(),
                    EchoType.Sv));
            viewMenu.add(createChoiceItem("TS", KeyEvent.VK_T, this.service.getLoader().getEchoType(),
                    EchoType.TS));

            viewMenu.addSeparator();

            // Vertical layout
            viewMenu.add(createToggleItem("Vertical", KeyEvent.VK_V, this.mainFrame.verticalLayout));
        });
        return viewMenu;
    }

    /**
     * The checkmark is fixed from the value when the item is made; clicking flips the value, e.g.
     * true becomes false, but does not update this item's icon.
     */
    private static JMenuItem createToggleItem(String text, int mnemonic, ObservableValue<Boolean> value) {
        JMenuItem item = MenuIcons.checkmark(value.getValue()).apply(new JMenuItem(text));
        item.setMnemonic(mnemonic);
        item.addActionListener(_ -> value.setValue(!value.getValue()));
        return item;
    }

    /**
     * Selecting always writes the fixed choice, so choosing Sv twice leaves Sv. The current value
     * must be non-null, because equals is called on it for the checkmark.
     */
    private static <T> JMenuItem createChoiceItem(String text, int mnemonic, ObservableValue<T> value,
                                                  T choice) {
        JMenuItem item = MenuIcons.checkmark(value.getValue().equals(choice)).apply(new JMenuItem(text));
        item.setMnemonic(mnemonic);
        item.addActionListener(_ -> value.setValue(choice));
        return item;
    }

    // Preprocessing menu

    private JMenu createPreprocessingMenu() {
        JMenu preprocessingMenu = new JMenu("Preprocessing");
        preprocessingMenu.setMnemonic(KeyEvent.VK_P);
        // Both submenus share the same model and parent component, and are told apart only by
        // BeamType.
        preprocessingMenu
                .add(MenuFactory.createMenu("Omni", KeyEvent.VK_O, this.service, BeamType.OMNI,
                        this.plugin.getComponent()));
        preprocessingMenu
                .add(MenuFactory.createMenu("Vertical", KeyEvent.VK_V, this.service, BeamType.VERTICAL,
                        this.plugin.getComponent()));
        return preprocessingMenu;
    }

}
