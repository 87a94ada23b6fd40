/*
 * Swing action that runs the interactive license update of the LicenseManager singleton and, when
 * that reports success, tells the user the dongle was updated and takes effect after restart.
 * Whether the action is enabled depends on whether the manager uses a dongle.
 */
package no.torteno.tools.crypto;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;

/**
 * When invoked, shows the input dialog for a new dongle key (see {@link LicenseManager#updateLicenseInteractively(String)}).
 */
public class UpdateDongleAction extends AbstractAction {

    public UpdateDongleAction() {
        super("Update dongle");
        // Checked once at construction, so the enabled state does not follow later changes.
        boolean usesDongle = LicenseManager.getInstance().usesDongle();
        setEnabled(usesDongle);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        boolean success = LicenseManager.getInstance().updateLicenseInteractively("Cancel");
        if (success) {
            JOptionPane.showMessageDialog(null, """
                                    Dongle successfully updated.
                                    
                                    Changes take effect on restart.""",
                    "Updated",
                    JOptionPane.INFORMATION_MESSAGE);
        }
    }
}
