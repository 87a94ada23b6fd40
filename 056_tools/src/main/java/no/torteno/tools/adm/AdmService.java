package no.torteno.tools.adm;

import java.awt.Component;
import java.nio.file.Path;
import java.util.List;
import java.util.function.Consumer;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JMenu;

import no.torteno.tools.crypto.AppInfo;
import no.torteno.tools.error.Bootstrap;
import no.torteno.tools.events.EventHandler;

import org.jetbrains.annotations.Nullable;

/**
 * The admin layer a program calls: licence, update check, error reports and usage events.
 */
public interface AdmService {

    /** Adds "Update license..." to the menu. */
    void addUpdateLicenseMenuItem(JMenu mnInfo);

    /** Adds "Check for update..." to the menu. */
    void addCheckForUpdateMenuItem(JMenu mnInfo, AppInfo info);

    /** Buttons for the error window, such as one that submits an error report with the log. */
    List<JComponent> errorHandlerButtons(Bootstrap loggingManager, JFrame frame);

    /** Lets the admin layer show its notices (licence expiry, update) through the consumer. */
    void addToInfoPanel(Consumer<Component> consumer, AppInfo info);

    /** A handler that sends the program's usage events to the server, keeping the unsent ones in the file. */
    EventHandler sendToServerAppEventHandler(Path path);

    /** The current licence, or null. */
    @Nullable
    LicenseInfo getLicenseInfo();

    /** Runs the admin layer's smoke tests. */
    void smokeTest();
}
